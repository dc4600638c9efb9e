/*
 * Fetches three web page addresses for the current user and shows them in a WebView with three
 * image tabs. onCreate starts ShowKnowTask, which POSTs the user id and, on success, reads the
 * bringup, health and parents URLs. It opens the health page first and only then attaches the tab
 * listeners. Each tab click loads its URL and swaps the three images so that just the chosen tab
 * shows its _ok drawable.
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

public class KnowBabyActivity extends Activity {

	private final String TAG = getClass().getSimpleName();
	Context mContext;
	SharedPreferences mSharedPreferences;
	ImageView btback;
	ImageView bringup;
	ImageView health;
	ImageView parents;
	WebView webView;
	
	ShowAlertDialog mShowAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_know_baby);

		mContext = this;

		webView = (WebView) findViewById(R.id.webview);
		btback = (ImageView) findViewById(R.id.ivBack);
		bringup = (ImageView) findViewById(R.id.bringup);
		health = (ImageView) findViewById(R.id.health);
		parents = (ImageView) findViewById(R.id.parents);
		
		// Health starts marked as active, matching the page the task opens first.
		bringup.setImageResource(R.drawable.know_baby_bringup);
		health.setImageResource(R.drawable.know_baby_health_ok);
		parents.setImageResource(R.drawable.know_baby_parents);

		// 返回主画面
		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KnowBabyActivity.this.onBackPressed();
			}

		});

		// Without a network only a message is shown and no task runs, so the tabs never get
		// listeners.
		if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "取得资料中");
			new ShowKnowTask(GlobalValues.g_user_id).execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(
					getString(R.string.app_name), "您网路未开启");
		}
	}
	
	private class ShowKnowTask extends AsyncTask<String, Integer, String> {

		String id;

		public ShowKnowTask(String id) {
			this.id = id;
		}

		@Override
		protected String doInBackground(String... params) {
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(
					WebAPI.KnowBAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200 leaves retSrc empty, which onPostExecute reports as a
				// load failure.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(
							httpResponse.getEntity(), HTTP.UTF_8);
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

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(String result) {
			mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			// An empty result comes from a non-200 status or a failed request in doInBackground.
			if (!result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					String message = jsonObject.optString("message");
					if (isSuccess) {
						String url = jsonObject.getString("url");
						// url holds a nested object (or its text form) whose three keys must all
						// be present; a missing one throws before anything is loaded or wired.
						JSONObject jsonObject_url = new JSONObject(url);
						final String bringupUrl = jsonObject_url.getString("bringup");
						final String healthUrl = jsonObject_url.getString("health");
						final String parentsUrl = jsonObject_url.getString("parents");
						
						// Enabled so the loaded pages can run their scripts.
						webView.getSettings().setJavaScriptEnabled(true);
						webView.requestFocus();
						webView.setWebViewClient(new MyWebViewClient());
						webView.loadUrl(healthUrl);
						
						// Listeners are attached only after a successful response, so tab taps
						// before then do nothing; each one captures its own final URL.
						KnowBabyActivity.this.bringup.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								webView.loadUrl(bringupUrl);
								KnowBabyActivity.this.bringup.setImageResource(R.drawable.know_baby_bringup_ok);
								KnowBabyActivity.this.health.setImageResource(R.drawable.know_baby_health);
								parents.setImageResource(R.drawable.know_baby_parents);
							}
						});
						
						KnowBabyActivity.this.parents.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								webView.loadUrl(parentsUrl);
								bringup.setImageResource(R.drawable.know_baby_bringup);
								health.setImageResource(R.drawable.know_baby_health);
								parents.setImageResource(R.drawable.know_baby_parents_ok);
							}
						});
						
						KnowBabyActivity.this.health.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								webView.loadUrl(healthUrl);
								bringup.setImageResource(R.drawable.know_baby_bringup);
								KnowBabyActivity.this.health.setImageResource(R.drawable.know_baby_health_ok);
								parents.setImageResource(R.drawable.know_baby_parents);
							}
						});

					} else {
						new ShowAlertDialog(mContext).showCustomMessage(
								getString(R.string.app_name), message);
					}
				} catch (JSONException e) {
					if (mShowAlertDialog != null) {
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

	/**
	 * Returning super's result lets the WebView load clicked links itself instead of passing them
	 * to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
}
