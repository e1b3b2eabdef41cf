/*
 * connect runs one request in an AsyncTask. onPreExecute reports the URL; doInBackground opens the
 * connection, records the status in a ConnectInfo and reads the body; onPostExecute hands the
 * status, response and body to the listener. The ConnectInfo and HttpResponse are made per call
 * and shared between the background step and the main-thread callback. Each Net holds one URL and
 * method, and every connect call sends the request again.
 */
package ua.com.ralberex.tools.http;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;

import ua.com.ralberex.tools.interfaces.ConnectionListener;
import ua.com.ralberex.tools.models.ConnectInfo;

/**
 * One GET or POST request, run off the main thread; the listener hears about it on the main
 * thread. On a failure, an HTTP error status included, the body passed on is null.
 */
public class Net {

    private Context context;
    private String method;
    private String url;
    /**
     * Every caller passes false; nothing here depends on it.
     */
    private boolean flag;

    public Net(Context context, String method, String url, boolean flag) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.flag = flag;
    }

    /**
     * Parses the URL at once, so one that cannot be requested throws IllegalArgumentException
     * here. The AsyncTask runs on the serial executor, after any task queued before it. The
     * transport is HttpURLConnection: HttpClient's SSL classes clash with the org.apache.http
     * classes that the Android runtime itself carries.
     */
    public void connect(final ConnectionListener listener) {
        final URI uri = URI.create(url);
        final ConnectInfo info = new ConnectInfo();
        new AsyncTask<Void, Void, String>() {

            private HttpResponse response;

            @Override
            protected void onPreExecute() {
                listener.onStartConnection(url);
            }

            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) uri.toURL().openConnection();
                    connection.setRequestMethod(method);
                    // getResponseCode sends the request. If it throws, the status stays 0 and the
                    // response stays null, so the listener gets nothing but the empty info.
                    info.setStatusCode(connection.getResponseCode());
                    // The response carries only the status line; no headers or body are copied
                    // into it.
                    response = new BasicHttpResponse(HttpVersion.HTTP_1_1, info.getStatusCode(), connection.getResponseMessage());
                    // The body is always decoded as UTF-8, whatever charset the server names. For
                    // a status of 400 or above getInputStream throws, so the status and response
                    // are already set when the null body arrives.
                    Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    StringBuilder body = new StringBuilder();
                    char[] buffer = new char[4096];
                    int length;
                    while ((length = reader.read(buffer)) != -1) {
                        body.append(buffer, 0, length);
                    }
                    reader.close();
                    return body.toString();
                } catch (IOException e) {
                    return null;
                } finally {
                    if (connection != null) {
                        // disconnect runs on every path, after success and after failure.
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String body) {
                listener.onFinishConnection(info, response, body);
            }
        }.execute();
    }
}
