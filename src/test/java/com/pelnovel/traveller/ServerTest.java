package com.pelnovel.traveller;

import standin.server.Server;

/**
 * Base of the tests that talk to the app's server: starts the stand-in server once for the whole run,
 * before ApiUrls and Constants read the "traveller.server" setting.
 */
public abstract class ServerTest {
    static {
        Server.start();
    }
}
