/*
 * Downloads a picture for a given number in the current building and returns it as an Android
 * Bitmap, or null after logging if any step fails. GetImageSender requests a fixed path built from
 * the server base, the building number held in LocalData and the number passed in.
 * GetImageSenderOld first asks the server's request endpoint for JSON naming a "pictureurl", then
 * downloads that address. Both methods overwrite the shared static NetworkService.URL_SERVER from
 * the "intercom.server" system property, or the built-in default when it is unset.
 */
package Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.NetworkService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader {

    /**
     * Builds the address directly with no lookup. For example, building 12 and apartment 3 give
     * base + "/uploads/entrances/ent_12_3.jpg". BitmapFactory.decodeStream returns null when the
     * bytes are not a decodable image, so a null result can mean either a failed request or
     * unreadable data.
     */
    public static Bitmap GetImageSender(int apartment) {
        Log.d("post_send_to_server_", "LoadImageTest LGetImageSender start ");
        try {
            // Writing this static on every call means other request code that reads
            // NetworkService.URL_SERVER afterwards uses the current property value.
            NetworkService.URL_SERVER = System.getProperty("intercom.server", "http://api.intercom-server.example")+"//capp.php?Request=";
            try {
                String urlStr = System.getProperty("intercom.server", "http://api.intercom-server.example") + "/uploads/entrances/ent_"+ LocalData.GetBuildingNumber()  + "_" +apartment +".jpg";
                URL url = new URL(urlStr);
                Log.d("post_send_to", "LoadImageTest GetImageSender  urlStr:  " + urlStr);
                // The request blocks until data arrives. Android forbids network access on the
                // main thread, so a call from there throws and this method returns null.
                InputStream inputStream = url.openConnection().getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                Log.e("post_send_to", "LoadImageTest GetImageSender  error 3: ", ex);
                return null;
            }

        } catch (Exception ex) {
            Log.e("post_send_to", "LoadImageTest GetImageSender  error 3: ", ex);
            return null;
        }

    }



    /**
     * Two-step lookup. For building 12 and entrance 3 the first request goes to URL_SERVER +
     * "newTentrancepic&buildingid=12&entrance=3". Its JSON reply must hold a "pictureurl" with an
     * absolute address, which is then downloaded and decoded.
     */
    public static Bitmap GetImageSenderOld(int apartment)
    {

        Log.d("post_send_to_server_","LoadImageTest LGetImageSender start ");
        URL url=null;
        InputStream inputStream=null;
        BufferedReader bufferedReader=null;
        HttpURLConnection connection = null;
        InputStreamReader in = null;
        try {
            NetworkService.URL_SERVER = System.getProperty("intercom.server", "http://api.intercom-server.example")+"//capp.php?Request=";
            // This is a process-wide setting, so it also turns off keep-alive for every later
            // HttpURLConnection in the app.
            System.setProperty("http.keepAlive", "false");
            url = new URL(NetworkService.URL_SERVER + "newTentrancepic"  +"&buildingid=" + LocalData.GetBuildingNumber() + "&entrance=" + apartment);
            Log.d("post_send_to","LoadImageTest GetImageSender url: " +url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json ; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // HttpURLConnection throws IOException here for error statuses of 400 and above, so
            // those end in the IOException handler rather than in the non-200 branch below.
            inputStream = connection.getInputStream();
            in = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(in);
            String res="";
            String line;

            if (connection.getResponseCode() == 200)
            {
                while ((line = bufferedReader.readLine()) != null)
                {
                    // Lines are joined without separators, which leaves JSON content intact.
                    res += line;
                }

                // This is only a substring test. A body that mentions the word but is not a JSON
                // object with a string "pictureurl" still throws JSONException on the next line
                // and returns null.
                if (res.contains("pictureurl"))
                {
                    url = new URL(new JSONObject(res).getString("pictureurl"));
                    Log.d("post_send_to","LoadImageTest GetImageSender  res:  " +res+ " newurl: " + url.toString());
                    return BitmapFactory.decodeStream(url.openConnection().getInputStream());
                } else {
                    Log.e("post_send_to","LoadImageTest res.contains(pictureurl) = false GetImageSender  res:  " +res );

                    return null;

                }
            }
            else
            {
                return null;
            }

        } catch (IOException ex) {
            Log.e("post_send_to", "LoadImageTest GetImageSender  error 1: ", ex);

            return null;
        }
        catch (JSONException ex) {
            Log.e("post_send_to", "LoadImageTest GetImageSender  error 2: ", ex);
            return null;
        }
        catch (Exception ex) {
            Log.e("post_send_to", "LoadImageTest GetImageSender  error 3: ", ex);
            return null;
        }
        finally {
            // This runs after any of the returns above. A close failure is only logged and does
            // not change the value already being returned.
            try {
                if (connection != null)
                    connection.disconnect();
                if (in != null)
                    in.close();
                if (bufferedReader != null)
                    bufferedReader.close();
                if (inputStream != null)
                    inputStream.close();
            }
            catch (IOException ex) {
                Log.e("post_send_to", "LoadImageTest GetImageSender  error 4: ", ex);
            }

        }
    }


}
