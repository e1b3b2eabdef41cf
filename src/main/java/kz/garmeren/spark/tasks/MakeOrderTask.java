/*
 * Posts a form-encoded order string to a URL on a background thread and reports the outcome
 * through a listener on the UI thread. doInBackground returns the response body and sets the
 * success flag. onPostExecute hands both values to the listener.
 */
package kz.garmeren.spark.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kz.garmeren.spark.helpers.Connectivity;

public class MakeOrderTask extends AsyncTask<Void, Void, String> {
	private String parameters;
	private String sendQuery;
	private Activity activity;
	/**
	 * Written in doInBackground and read in onPostExecute. It stays false on every path except a
	 * non-empty response.
	 */
	private boolean success = false;
	private Listener listener;

	public MakeOrderTask(Activity activity, String parameters, String sendQuery){
		this.parameters = parameters;
		this.sendQuery = sendQuery;
		this.activity = activity;
	}

	/**
	 * Must be called before the task finishes, because onPostExecute calls the listener without a
	 * null check.
	 */
	public void setListener(Listener listener){
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response ="";
		// Without a fast connection, no request is made: the result is "" and success stays false.
		if(Connectivity.isConnectedFast(activity)) {
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sendQuery);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
				bw.write(parameters);
				bw.flush();
				bw.close();

				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder stringBuffer = new StringBuilder();
				String line;
				// readLine drops line breaks, so a multi-line body comes back as one joined
				// string.
				while ((line = reader.readLine()) != null) {
					stringBuffer.append(line);
				}
				reader.close();

				response = stringBuffer.toString();

				// Success means only that the body was non-empty. The HTTP status code is never
				// checked.
				if (!response.equals("") && response.length() > 0) {
					success = true;
				}
			}  catch (MalformedURLException e) {
				// request failed; the response stays as it is
			} catch (IOException e) {
				// request failed; the response stays as it is
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return response;


	}
	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		listener.onSuccess(success, s);
	}

	public static interface Listener{
		void onSuccess(boolean success, String response);
	}
}
