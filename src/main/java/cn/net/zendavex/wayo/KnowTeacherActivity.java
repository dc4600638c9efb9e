/*
 * Shows a teacher-information page with three tabs (bringup, pro, teach) in one WebView, and the
 * page URLs come from a server call. onCreate wires the back button and marks the bringup tab
 * selected. If the network check passes, it opens a loading dialog and starts ShowKnowTask with
 * GlobalValues.g_user_id. The task posts that id, and onPostExecute closes the dialog, reads the
 * three URLs from the reply, loads the bringup page and only then attaches the tab listeners. A
 * failed request or a server error ends in a message dialog instead of a page.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowTeacherActivity extends Activity
{
	private final String TAG = getClass().getSimpleName();

	Context mContext;
	ShowAlertDialog mShowAlertDialog;

	SharedPreferences mSharedPreferences;

	WebView	webView;

	ImageView btback;
	
	ImageView bringup;
	ImageView pro;
	ImageView teach;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_know_teacher);
		mContext = this;

		webView = (WebView) findViewById(R.id.webview);

		btback = (ImageView) findViewById(R.id.ivBack);
		bringup = (ImageView) findViewById(R.id.bringup);
		pro = (ImageView) findViewById(R.id.pro);
		teach = (ImageView) findViewById(R.id.teach);
		
		btback.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				onBackPressed();

			}
		});
		// The bringup tab starts in its selected image because that is the page loaded first on
		// success.
		bringup.setImageResource(R.drawable.know_teacher_bringup_ok);
        // Without a network the task never starts, so the tabs get no click listeners and the
        // WebView stays blank.
        if (AppNetworkStatus.isNetworkAvailable(mContext))
        {
        	mShowAlertDialog = new ShowAlertDialog(mContext);
    		mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "取得资料中");
        	new ShowKnowTask(GlobalValues.g_user_id).execute();
        }
        else
        {
        	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
        }

	}

	/**
	 * Returning the superclass result keeps the default link handling, and installing any client
	 * at all keeps clicked links inside this WebView rather than handing them to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	
	
	
	private class ShowKnowTask extends AsyncTask<String, Integer, String>
	{

		String id;

		

		public ShowKnowTask(String id)
		{
			this.id = id;
			
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Stays empty unless the server answers 200, and onPostExecute treats an empty string
			// as a failed fetch.
			String retSrc = "";
			// 生成一個請求物件

			HttpPost httpRequest = new HttpPost(WebAPI.KnowTAPI);

			// 添加數據
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			

			// 發出http請求
			try
			{
				// 設置請求參數
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				// 取的HttpClient物件
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 請求http並取得HttpResponse物件
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any other status, and any exception caught below, leaves the result empty.
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					// 取得string
					retSrc = EntityUtils.toString(httpResponse.getEntity(),
							HTTP.UTF_8);
					Log.i(TAG, retSrc);
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return retSrc;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
		}

		@SuppressLint("SetJavaScriptEnabled") @Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed first on every path, and the field is cleared so the catch
			// branch below does not close it a second time.
			mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			
			if (!result.isEmpty())
			{

				try
				{

					JSONObject jsonObject = new JSONObject(result);
					// getBoolean throws when isSuccess is missing or not a boolean, which lands in
					// the JSONException branch, while message is optional.
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					String message = jsonObject.optString("message");
			     
					if(isSuccess)
					{
						String url = jsonObject.getString("url");
						
						// The url field holds a JSON object encoded as a string, so it is parsed a
						// second time, and a missing bringup, pro or teach key aborts the setup
						// before any listener is attached.
						JSONObject jsonObject1 = new JSONObject(url);
						final String bringupUrl = jsonObject1.getString("bringup");
						final String proUrl = jsonObject1.getString("pro");
						final String teachUrl = jsonObject1.getString("teach");
						
						webView.getSettings().setJavaScriptEnabled(true);
						webView.requestFocus();
						
						webView.setWebViewClient(new MyWebViewClient());
					    webView.loadUrl(bringupUrl);
					    
						// Each tab listener loads its own URL and resets all three images so only
						// the clicked tab shows its _ok variant, and adding a tab means updating
						// every listener.
						pro.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{				 
								webView.loadUrl(proUrl);
								bringup.setImageResource(R.drawable.know_teacher_bringup);
								teach.setImageResource(R.drawable.know_teacher_teach);
								pro.setImageResource(R.drawable.know_teacher_pro_ok);
							}
						});


						teach.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								webView.loadUrl(teachUrl);
								bringup.setImageResource(R.drawable.know_teacher_bringup);
								teach.setImageResource(R.drawable.know_teacher_teach_ok);
								pro.setImageResource(R.drawable.know_teacher_pro);
								
							}
						});
  
					    
						bringup.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								webView.loadUrl(bringupUrl);
								bringup.setImageResource(R.drawable.know_teacher_bringup_ok);
								teach.setImageResource(R.drawable.know_teacher_teach);
								pro.setImageResource(R.drawable.know_teacher_pro);
							}
						});

					}
					
					
					else
					{
							new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
						
					}
				
				}		
				catch (JSONException e)
				{
					// mShowAlertDialog was already cleared above, so this check skips the close
					// and the parse error is only logged.
					if (mShowAlertDialog != null)
					{
						mShowAlertDialog.closeLoadingDialog();
					}
					mShowAlertDialog = null;
					e.printStackTrace();
				}
			
			} else {
				new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "取得资料失败");
			}

			super.onPostExecute(result);
		}

	}
	
	
}
