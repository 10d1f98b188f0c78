/*
 * Runs each HTTP fetch on a new background thread, either reading a text body or decoding a
 * bitmap. Results come back through Handlers that call the stored listener: message what 0 carries
 * the payload, and any other value carries an error text. Each Request overload stores its
 * listener in an instance field that the handler reads only at delivery, so a later call on the
 * same instance changes where an earlier pending reply goes.
 */
package Net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Network {
	public static final String RESULT_OK = "8200";
	public static final String RESULT_INVALID_PARAMETER = "8404";
	public static final String RESULT_USER_ALREADY_EXIST = "8405";


	/**
	 * A Handler made with the no-arg constructor is bound to the looper of the thread that creates
	 * this Network, so listeners run there rather than on the worker thread.
	 */
	private Handler handlerJsonCallbackToView = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what!=0)
			jsonCallback.OnResponse(null, true,msg.obj.toString());
			else
			jsonCallback.OnResponse(msg.obj.toString(), false,null);
		}
	};

	private Handler handlerImageCallbackToView = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what!=0)
				imageCallback.OnResponse(null, true,msg.obj.toString());
			else
				imageCallback.OnResponse((Bitmap)msg.obj, false,null);
		}
	};


	

	private RequestJsonListiner jsonCallback;
	private RequestImageListiner imageCallback;
	
	/**
	 * Uses HttpURLConnection's default GET; the body's lines are joined with no separator, so "{"
	 * and "\"a\":1}" become "{\"a\":1}".
	 */
	public void Request(Context ctx, final String surl,
			RequestJsonListiner callback) {
		jsonCallback = callback;
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;

				try {
					setPriority(Thread.MAX_PRIORITY);
				
					StringBuilder response = new StringBuilder();
					URL url = new URL(surl);
					conn = (HttpURLConnection) url.openConnection();

					// getResponseCode sends the request; any status but 200, other 2xx included,
					// is reported, for example 204 as "Error code 204".
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						handlerJsonCallbackToView.obtainMessage(1,
								"Error code " + conn.getResponseCode()).sendToTarget();
						return;
					}

				   BufferedInputStream is=new BufferedInputStream(conn.getInputStream());
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					String line;
					// readLine strips line terminators, which is why the joined body has no
					// newlines.
					while ((line = rd.readLine()) != null) {
						response.append(line);
					}

					handlerJsonCallbackToView.obtainMessage(0, response.toString()).sendToTarget();
					  				
				} catch (MalformedURLException ex) {
					handlerJsonCallbackToView.obtainMessage(1, "Url not valid").sendToTarget();
				} catch (IOException ex) {
					// I/O failures get the same "Url not valid" text as a malformed URL, so
					// listeners cannot tell the two apart.
					handlerJsonCallbackToView.obtainMessage(1, "Url not valid").sendToTarget();
				} finally {
					// This runs on every path, including the early return after a non-200 status,
					// so the connection is always released.
					if (conn != null)
						conn.disconnect();
				}



			
			}
		}.start();

	}
	
	/**
	 * Fetches through Apache HttpClient without checking the status code, buffers the whole
	 * entity, then decodes it as a bitmap.
	 */
	public void Request(Context ctx, final String surl,
			RequestImageListiner callback) {
		imageCallback = callback;
		new Thread() {
			public void run() {
				
				  InputStream in = null;
				  HttpResponse response = null;
				  HttpGet httpGet;
				  HttpClient httpClient;
				  
				  

			

				try {
					URL url = new URL(surl);
					 // toURI can throw URISyntaxException for text that URL accepts but URI
					 // rejects, such as a raw space.
					 httpGet = new HttpGet(url.toURI()); 
					 httpClient = new DefaultHttpClient(); 
					  response = httpClient.execute(httpGet);
					  HttpEntity entity = response.getEntity();
					  BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity); 
					  in = bufHttpEntity.getContent();
					  // A body of any status is decoded, so an error page that is not an image
					  // gives a null bitmap.
					  Bitmap bm = BitmapFactory.decodeStream(in);
					  // If decoding gives null, the callback gets an error.
					  if(bm!=null)
						  handlerImageCallbackToView.obtainMessage(0, bm).sendToTarget();
					  else
						  handlerImageCallbackToView.obtainMessage(1, "error").sendToTarget();
					
					

                  
				} catch (MalformedURLException ex) {
					handlerImageCallbackToView.obtainMessage(1, "error").sendToTarget();
				} catch (IOException ex) {
					handlerImageCallbackToView.obtainMessage(1, "error").sendToTarget();
				}catch (URISyntaxException e) {
					e.printStackTrace();
					handlerImageCallbackToView.obtainMessage(1, "error").sendToTarget();
				}
			}
		}.start();

	}

}
