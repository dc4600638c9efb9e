/*
 * Uploads one picture together with three identifiers as a multipart POST to the upload endpoint.
 * Creating the object starts UploadImageTask at once, so callers only construct it. The task logs
 * its inputs, builds a name/value list and passes it to doMultiPost, which sends the pair named
 * pic as a file part and the others as UTF-8 text parts. The reply is parsed only to read
 * isSuccess, and no result reaches the caller.
 */
package cn.net.zendavex.wayo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadImage
  {
  private final String TAG = this.getClass().getSimpleName();
  private Context mContext;

  /**
   * AsyncTask.execute is called from here, so the object must be constructed on the main thread.
   */
  public UpLoadImage(String id, String b_no, String p_no, String pic)
    {
    new UploadImageTask(id, b_no, p_no, pic).execute();
    }

  // =============================================
  // upload data
  // =============================================
  private String doMultiPost(String url, List<NameValuePair> nameValuePairs)
    {
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url);
    try
      {
      // Uses the browser-compatible multipart mode; the parts are added in list order.
      MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
      for (int index = 0; index < nameValuePairs.size(); index++)
        {
        // The match is on the exact name pic, and its value is taken as a file path:
        // pic="/sdcard/a.jpg" becomes a FileBody read from that file.
        if (nameValuePairs.get(index).getName().equals("pic"))
          {
          File f = new File(nameValuePairs.get(index).getValue());
          FileBody fileBody = new FileBody(f);
          entity.addPart("pic", fileBody);
          } 
        else
          {
          entity.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue(), Charset.forName("UTF-8")));
          }
        }
      httpPost.setEntity(entity);
      ResponseHandler<String> responseHandler = new BasicResponseHandler();
      String response = httpClient.execute(httpPost, responseHandler);
      // Turns the handler's string into bytes in the platform default charset, then decodes those
      // bytes as UTF-8 before returning.
      return new String (response.getBytes(), "UTF-8");
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    return null;
    }

  class UploadImageTask extends AsyncTask<Void, Void, Void> {
    String id, pic, p_no, b_no;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes the value written in
     * doInBackground visible on the main thread.
     */
    String ret;
    public UploadImageTask(String id, String b_no, String p_no, String pic)
      {
      this.id = id;
      this.pic = pic;
      this.p_no = p_no;
      this.b_no = b_no;
      }

    protected Void doInBackground(Void... params)
      {
        Log.i(TAG, "upload id=" + id);
        Log.i(TAG, "upload b_no=" + b_no);
        Log.i(TAG, "upload p_no=" + p_no);
        Log.i(TAG, "upload pic=" + pic);
        List<NameValuePair> para = new ArrayList<NameValuePair>();
        para.add(new BasicNameValuePair("id", id));
        para.add(new BasicNameValuePair("b_no", b_no));
        para.add(new BasicNameValuePair("p_no", p_no));
        para.add(new BasicNameValuePair("pic", pic));
        // A blocking network call, which is why it runs here on the worker thread.
        ret = doMultiPost(WebAPI.UploadPicAPI, para);
        return null;
      }

    @Override
    protected void onPostExecute(Void result) {
      Log.i(TAG, "ret=" + ret);
      // Null means doMultiPost failed, so there is nothing to parse.
      if (ret != null)
        {
        try {
          JSONObject jsonObject = new JSONObject(ret);
          // The flag is read and thrown away; a missing key or malformed JSON is only logged.
          jsonObject.getBoolean("isSuccess");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      super.onPostExecute(result);
    }
  }
}
