// Stand-in for xUtils 3's entry point x: annotation view injection and HTTP GET requests.
package org.xutils;

import android.app.Application;

public final class x {

    private static final ViewInjector viewInjector = new ViewInjector();
    private static final HttpManager httpManager = new HttpManager();

    public static ViewInjector view() {
        return viewInjector;
    }

    public static HttpManager http() {
        return httpManager;
    }

    public static class Ext {

        private static Application app;

        public static void init(Application application) {
            app = application;
        }
    }
}
