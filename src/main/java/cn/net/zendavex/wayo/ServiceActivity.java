/*
 * Builds a six-tile service menu in which the back tile and the first tile work at once. The other
 * five tiles get click handlers only after a background POST returns a JSON map of links, one per
 * tile. onCreate wires the fixed tiles, then either shows a loading dialog and starts
 * ShowServiceTask or shows a no-network message. The task sends the global user id and hands the
 * raw body, or an empty string on failure, to onPostExecute. onPostExecute closes the shared
 * dialog, parses the reply and binds tiles two to six to ServiceContentActivity, each with a URL
 * and a title.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends Activity
  {
  /**
   * Log tag taken from the runtime class name; ShowServiceTask uses it to log the response body.
   */
  private final String TAG = this.getClass().getSimpleName();
  Context mContext;
  SharedPreferences mSharedPreferences;
  /**
   * Set only in the network branch of onCreate, the same branch that starts the task, so
   * onPostExecute can close it without a null check; onPostExecute then clears it.
   */
  ShowAlertDialog mShowAlertDialog;
  
  ImageView btback,
            btn1, btn2, btn3,
            btn4, btn5, btn6;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    // Removing the title bar has to happen before setContentView, because Android rejects window
    // feature requests once content has been added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.activity_service);

    // Kept so the anonymous listeners and the task can build intents and dialogs without referring
    // to the outer class each time.
    mContext = this;
    
    btback = (ImageView) findViewById(R.id.ivBack);
    btn1 = (ImageView) findViewById(R.id.pic);
    btn2 = (ImageView) findViewById(R.id.audio);
    btn3 = (ImageView) findViewById(R.id.video);
    btn4 = (ImageView) findViewById(R.id.game);
    btn5 = (ImageView) findViewById(R.id.store);
    btn6 = (ImageView) findViewById(R.id.other);

    btback.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
    });
    
    btn1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(mContext, PicServiceActivity.class);
          // This tile needs nothing from the server reply; it only tells PicServiceActivity that
          // isBaby is true.
          intent.putExtra("isBaby", true);
          ServiceActivity.this.startActivity(intent);
        }
    });
    
    // When there is no network no fetch happens, so tiles two to six never get handlers set by
    // this class.
    if (AppNetworkStatus.isNetworkAvailable(mContext))
      {
      mShowAlertDialog = new ShowAlertDialog(mContext);
      mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "取得资料中");
      // execute() is called with no arguments because the id travels through the constructor;
      // doInBackground reads the field, not its varargs.
      new ShowServiceTask(GlobalValues.g_user_id).execute();
      } else {
      new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
      }
    
    }

  private class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * Progress values are never published, so the Integer type parameter carries nothing.
   */
  private class ShowServiceTask extends AsyncTask<String, Integer, String> {
    String id = "";
    public ShowServiceTask(String id) {
      this.id = id;
    }
    @Override
    protected String doInBackground(String... params) {
      // Starts empty so that any exception or non-200 status returns "", which onPostExecute
      // treats as a failed fetch.
      String retSrc = "";
      HttpPost httpRequest = new HttpPost(WebAPI.ServiceAPI);
      List<NameValuePair> values = new ArrayList<NameValuePair>();
      values.add(new BasicNameValuePair("id", this.id));
      try {
        // The request body is a UTF-8 form-encoded body with a single id field.
        httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        // Only status 200 is accepted; for example, a 500 reply with a JSON body still yields ""
        // and the user sees the generic failure message, not the server's message.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
          retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
          Log.i(TAG, retSrc);
        }
      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return retSrc;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onPostExecute(String result) {

      // The loading dialog is closed first, whatever the outcome of the request.
      mShowAlertDialog.closeLoadingDialog();
      mShowAlertDialog = null;

      if (!result.isEmpty())
        {
        try
          {
          JSONObject jsonObject = new JSONObject(result);
          // getBoolean throws if isSuccess is missing or not a boolean, which sends control to the
          // catch block. optString gives "" when message is absent.
          boolean isSuccess = jsonObject.getBoolean("isSuccess");
          String message= jsonObject.optString("message");
          
          if(isSuccess)
            {
            // The url value is read as text and then parsed a second time as its own JSON object
            // that holds the per-tile links.
            String strurl = jsonObject.getString("url");
            JSONObject jsonObjectSrc = new JSONObject(strurl);
            // "pic" must be present even though btn1 does not use it
            jsonObjectSrc.getString("pic");
            // All six keys are read before any listener is set, so one missing key throws and
            // leaves every tile from two to six unbound.
            final String url_audio = jsonObjectSrc.getString("audio");
            final String url_video = jsonObjectSrc.getString("video");
            final String url_game = jsonObjectSrc.getString("game");
            final String url_store = jsonObjectSrc.getString("store");
            final String url_other = jsonObjectSrc.getString("other");

            // The final locals above are captured by these listeners, so each tile keeps the link
            // from this reply.
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, ServiceContentActivity.class);
                  intent.putExtra("url", url_audio);
                  intent.putExtra("title", "音频");
                  ServiceActivity.this.startActivity(intent);
                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, ServiceContentActivity.class);
                  intent.putExtra("url", url_video);
                  intent.putExtra("title", "视频");
                  ServiceActivity.this.startActivity(intent);
                }
            });
            
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, ServiceContentActivity.class);
                  intent.putExtra("url", url_game);
                  intent.putExtra("title", "家庭游战/课程");
                  ServiceActivity.this.startActivity(intent);
                }
            });
            
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, ServiceContentActivity.class);
                  intent.putExtra("url", url_store);
                  intent.putExtra("title", "商场");
                  ServiceActivity.this.startActivity(intent);
                }
            });
            
            btn6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, ServiceContentActivity.class);
                  intent.putExtra("url", url_other);
                  intent.putExtra("title", "其它");
                  ServiceActivity.this.startActivity(intent);
                }
            });
            
            } else {
            // The server reported failure, and its message is shown as given, which may be empty.
            new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
            }
          } catch (JSONException e) {
          if (mShowAlertDialog != null)
            mShowAlertDialog.closeLoadingDialog();
          mShowAlertDialog = null;
          // A malformed reply is only logged, and the user sees no dialog for it.
          e.printStackTrace();
          }
        } else {
        // An empty result means a network error or a non-200 status, so a generic failure dialog
        // is shown.
        new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "取得资料失败");
        } //if (!result.isEmpty())
      super.onPostExecute(result);
    }
  }

}
