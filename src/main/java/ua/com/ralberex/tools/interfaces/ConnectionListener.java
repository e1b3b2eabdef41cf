/*
 * Callback pair for one HTTP request: the URL before it starts, then connection info, the Apache
 * response and the body text.
 */
package ua.com.ralberex.tools.interfaces;

import org.apache.http.HttpResponse;

import ua.com.ralberex.tools.models.ConnectInfo;

public interface ConnectionListener {

    public void onStartConnection(String url);

    public void onFinishConnection(ConnectInfo info, HttpResponse response, String body);

}
