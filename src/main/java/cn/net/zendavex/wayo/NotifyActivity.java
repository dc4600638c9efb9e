/*
 * Fetches one list of notices from a web endpoint and opens a tapped notice in
 * ShowContentActivity. When the network is up, onCreate wires the views and starts a NotifyTask
 * with the id stored in preferences. The task posts that id off the UI thread, then on the UI
 * thread passes the reply's "notify" array to setNewsContent. That method refills mNotifysDatas in
 * place, the same list the adapter already holds, and the task then closes the loading dialog kept
 * in mShowAlertDialog.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends Activity {
	private final String TAG = getClass().getSimpleName();
	ShowAlertDialog mShowAlertDialog;
	Context mContext;
	ImageView btnBack;
	ListView news_list;
	TextView btn_news0, btn_news1;
	ProgressDialog pDialog;
	NotifyAdapter mNotifyAdapter;
	/**
	 * The same list object as the adapter's, so clearing and adding here is what the adapter shows
	 * after notifyDataSetChanged.
	 */
	List<NotifysData> mNotifysDatas;
	SharedPreferences mSharedPreferences;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify);
		mContext = this;
		btnBack = (ImageView) findViewById(R.id.ivBack);
		btn_news0 = (TextView) findViewById(R.id.btn_nerws0);
		btn_news1 = (TextView) findViewById(R.id.btn_nerws1);
		news_list = (ListView) findViewById(R.id.news_list);

		// getExtras() is used directly, so the Activity expects to be started with an Intent that
		// carries extras.
		id = getIntent().getExtras().getString("id");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mNotifysDatas = new ArrayList<NotifysData>();
		mSharedPreferences = getSharedPreferences(AppConstants.PREF,
				Context.MODE_PRIVATE);
		mNotifyAdapter = new NotifyAdapter(mContext, mNotifysDatas);
		if (news_list != null)
			news_list.setAdapter(mNotifyAdapter);

		news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The fixed type 2 marks the item as a notice for ShowContentActivity, and unlike
				// the news screen no url extra is sent.
				String content = mNotifysDatas.get(position).getNewsContent();
				String date = mNotifysDatas.get(position).getNewsDate();
				String thumb = mNotifysDatas.get(position).getNewsPic();
				String text = mNotifysDatas.get(position).getNewsText();
				Intent myIntent = new Intent(mContext,
						ShowContentActivity.class);
				myIntent.putExtra("type", 2);
				myIntent.putExtra("content", content);
				myIntent.putExtra("date", date);
				myIntent.putExtra("text", text);
				myIntent.putExtra("thumb", thumb);
				startActivity(myIntent);
			}
		});
		if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			// The request id is read from preferences, defaulting to the empty string.
			String id = mSharedPreferences.getString(AppConstants.PREF_ID, "");
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(
					getString(R.string.app_name), "取得资料中");
			new NotifyTask(id).execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(
					getString(R.string.app_name), "您网路未开启");
		}
	}

	public void setNewsContent(String contents) {
		Log.i(TAG, "contents=" + contents);
		// A null or empty input returns before the list is cleared, so the old rows stay.
		if (contents == null || contents.isEmpty()) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(contents);
			// The list is cleared only after the array text parses. If an element lacks date,
			// content, thumb or text, getString throws and only the earlier elements are kept.
			mNotifysDatas.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NotifysData notifysData = new NotifysData();
				String date = jsonObject.getString("date");
				String content = jsonObject.getString("content");
				String thumb = jsonObject.getString("thumb");
				String text = jsonObject.getString("text");
				notifysData.setNewsDate(date);
				notifysData.setNewsContent(content);
				notifysData.setNewsPic(thumb);
				notifysData.setNewsText(text);
				mNotifysDatas.add(notifysData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No setDatas call is needed, since the adapter already holds this list.
		if (mNotifyAdapter != null) {
			mNotifyAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Posts the id to WebAPI.NotifyAPI off the UI thread and hands the body text to onPostExecute.
	 */
	private class NotifyTask extends AsyncTask<String, Integer, String> {
		String id;

		public NotifyTask(String id) {
			this.id = id;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty on a non-200 status or a caught exception, which onPostExecute reports
			// as a failed fetch.
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(
					WebAPI.NotifyAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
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
		protected void onPostExecute(String result) {
			// If isSuccess is missing or not true, optBoolean returns false and the list is left
			// unchanged without a message.
			if (!result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					if (isSuccess) {

						NotifyActivity.this.setNewsContent(jsonObject
								.optString("notify"));
					}
				} catch (JSONException e) {
					// Closing and nulling the dialog here makes the null check below skip a second
					// close.
					mShowAlertDialog.closeLoadingDialog();
					mShowAlertDialog = null;
					e.printStackTrace();
				}
			} else {
				new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "取得资料失败");
			}
			// The success, unsuccessful and empty-reply paths all end here, so the loading dialog
			// is closed.
			if (mShowAlertDialog != null)
				mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			super.onPostExecute(result);
		}
	}
}
