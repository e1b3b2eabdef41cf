package ua.com.ralberex.tools.models;

/**
 * What is known about one finished request: its method, URL and HTTP status (0 when no answer came).
 */
public class ConnectInfo {

    private String method;
    private String url;
    private int statusCode;

    public ConnectInfo(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
