/*
 * Performs one GET on a background thread and passes either the full body text or an error text to
 * a RequestJsonListiner. A Handler bound to the creating thread's looper runs the listener, using
 * message what 0 for data and any other value for errors.
 */
package Net;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkRequest {

	private RequestJsonListiner jsonCallback;

	/**
	 * what 0 carries the body text; any other value carries an error text, and data is passed as
	 * null.
	 */
	private Handler handlerJsonCallbackToView = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what!=0)
			jsonCallback.OnResponse(null, true,msg.obj.toString());
			else
			jsonCallback.OnResponse(msg.obj.toString(), false,null);
		}
	};

	
	/**
	 * Each call replaces the stored listener, and the handler reads that field only when a reply
	 * arrives.
	 */
	public void Get(final String url,RequestJsonListiner callback) {
		  jsonCallback = callback;
		new Thread() {
			public void run() {

				HttpURLConnection conn = null;

				try {
				
					StringBuilder response = new StringBuilder();
					URL u = new URL(url);
					conn = (HttpURLConnection) u.openConnection();
					conn.setRequestMethod("GET");			
					// Any status other than 200 is reported as "Error code N", and the body is not
					// read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						handlerJsonCallbackToView.obtainMessage(1,
								"Error code " + conn.getResponseCode()).sendToTarget();
						return;
					}

				   BufferedInputStream is=new BufferedInputStream(conn.getInputStream());
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					String line;
					while ((line = rd.readLine()) != null) {
						response.append(line);
					}

					handlerJsonCallbackToView.obtainMessage(0, response.toString()).sendToTarget();
					  				
				} catch (MalformedURLException ex) {
					handlerJsonCallbackToView.obtainMessage(1, "Url not valid").sendToTarget();
				} catch (IOException ex) {
					// Read and connect failures are reported with the same "Url not valid" text as
					// a malformed URL.
					handlerJsonCallbackToView.obtainMessage(1, "Url not valid").sendToTarget();
				} finally {
					if (conn != null)
						conn.disconnect();
				}



			
			}
		}.start();

	}
}
