// Stand-in for the app's backend server, which can't be had: a call refused with a status and a message.
package standin.server;

class Fail extends RuntimeException {
    final int status;

    Fail(int status, String message) {
        super(message);
        this.status = status;
    }
}
