/*
 * A mutable holder that Net fills on the background thread and the listener reads on the main
 * thread.
 */
package ua.com.ralberex.tools.models;

/**
 * What is known about one finished request: its HTTP status (0 when no answer came).
 */
public class ConnectInfo {

    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
