/*
 * Fetches a list of items from a web endpoint, shows them under two tabs, and opens a tapped item
 * in ShowContentActivity. onCreate wires the views and starts a first NewsTask for the first tab,
 * and each tab button restarts the task with its own flag. NewsTask posts the stored id in the
 * background. On the UI thread it hands the chosen JSON array to setNewsContent, which refills
 * mNewsDatas, the same list object the adapter reads. The task also sets type, which later item
 * taps pass on, and closes the loading dialog held in mShowAlertDialog.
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

public class NewsActivity extends Activity {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Holds only the loading dialog of the most recent request: it is replaced before each task
	 * starts and is closed and cleared in onPostExecute.
	 */
	ShowAlertDialog mShowAlertDialog;
	Context mContext;
	ImageView btnBack;
	ListView news_list;
	TextView btn_news0, btn_news1;
	ProgressDialog pDialog;
	NewsAdapter mNewsAdapter;
	/**
	 * Shared with mNewsAdapter by reference, so refilling it in setNewsContent changes what the
	 * adapter shows and what the item click listener reads by position.
	 */
	List<NewsData> mNewsDatas;
	SharedPreferences mSharedPreferences;
	String id;
	TextView tvTitle;
	int type = 0;// 0 有新鲜事,1可通知

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		mContext = this;
		btnBack = (ImageView) findViewById(R.id.ivBack);
		btn_news0 = (TextView) findViewById(R.id.btn_nerws0);
		btn_news1 = (TextView) findViewById(R.id.btn_nerws1);
		news_list = (ListView) findViewById(R.id.news_list);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// getExtras() is used directly, so the Activity expects to be started with an Intent that
		// carries extras.
		id = getIntent().getExtras().getString("id");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mNewsDatas = new ArrayList<NewsData>();
		mSharedPreferences = getSharedPreferences(AppConstants.PREF,
				Context.MODE_PRIVATE);
		mNewsAdapter = new NewsAdapter(mContext, mNewsDatas, true);
		if (news_list != null)
			news_list.setAdapter(mNewsAdapter);

		// Reads the tapped row from mNewsDatas by position, and passes type so ShowContentActivity
		// knows which tab the row came from.
		news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String content = mNewsDatas.get(position).getNewsContent();
				String date = mNewsDatas.get(position).getNewsDate();
				String thumb = mNewsDatas.get(position).getNewsPic();
				String text = mNewsDatas.get(position).getNewsText();
				String url = mNewsDatas.get(position).getNewsUrl();

				Intent myIntent = new Intent(mContext,
						ShowContentActivity.class);
				myIntent.putExtra("type", type);
				myIntent.putExtra("content", content);
				myIntent.putExtra("date", date);
				myIntent.putExtra("text", text);
				myIntent.putExtra("url", url);
				myIntent.putExtra("thumb", thumb);
				startActivity(myIntent);
			}
		});
		btn_news0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlights this tab with news1 and dims the other with news2; the second button
				// does the reverse.
				btn_news0.setBackgroundColor(getResources().getColor(
						R.color.news1));
				btn_news1.setBackgroundColor(getResources().getColor(
						R.color.news2));
				tvTitle.setText("最新消息");
				if (AppNetworkStatus.isNetworkAvailable(mContext)) {
					// The request id is read from preferences at tap time, defaulting to the empty
					// string; the id extra from the Intent is not what gets sent.
					String id = mSharedPreferences.getString(AppConstants.PREF_ID, "");
					mShowAlertDialog = new ShowAlertDialog(mContext);
					mShowAlertDialog.setLoadingDialog(
							getString(R.string.app_name), "取得资料中");
					// true makes onPostExecute read the "news" array and set type 0.
					new NewsTask(id, true).execute();
				} else {
					new ShowAlertDialog(mContext).showCustomMessage(
							getString(R.string.app_name), "您网路未开启");
				}
			}
		});

		btn_news1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_news1.setBackgroundColor(getResources().getColor(
						R.color.news1));
				btn_news0.setBackgroundColor(getResources().getColor(
						R.color.news2));
				tvTitle.setText("校园通知");
				if (AppNetworkStatus.isNetworkAvailable(mContext)) {
					String id = mSharedPreferences.getString(AppConstants.PREF_ID, "");
					mShowAlertDialog = new ShowAlertDialog(mContext);
					mShowAlertDialog.setLoadingDialog(
							getString(R.string.app_name), "取得资料中");
					// false makes onPostExecute read the "push" array and set type 1.
					new NewsTask(id, false).execute();
				} else {
					new ShowAlertDialog(mContext).showCustomMessage(
							getString(R.string.app_name), "您网路未开启");
				}
			}
		});

		// The first load on open fetches the news tab, which matches the adapter's initial isNews
		// value of true.
		if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			String id = mSharedPreferences.getString(AppConstants.PREF_ID, "");
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(
					getString(R.string.app_name), "取得资料中");
			new NewsTask(id, true).execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(
					getString(R.string.app_name), "您网路未开启");
		}
	}

	public void setNewsContent(String contents, boolean isNews) {
		Log.i(TAG, "contents=" + contents);
		// optString yields an empty string for a missing key, so that case returns here before the
		// list is cleared and the previous rows stay on screen.
		if (contents == null || contents.isEmpty()) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(contents);
			// The list is cleared only after the array text parses. If a later element lacks date,
			// content, thumb or text, getString throws, and the list keeps just the elements read
			// before it.
			mNewsDatas.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NewsData newsData = new NewsData();
				String date = jsonObject.getString("date");
				String content = jsonObject.getString("content");
				String thumb = jsonObject.getString("thumb");
				String text = jsonObject.getString("text");
				// url is optional: optString gives an empty string when it is missing instead of
				// throwing.
				String url = jsonObject.optString("url");
				newsData.setNewsDate(date);
				newsData.setNewsContent(content);
				newsData.setNewsPic(thumb);
				newsData.setNewsText(text);
				newsData.setNewsUrl(url);
				mNewsDatas.add(newsData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the view is redrawn from whatever mNewsDatas now
		// holds; isNews picks the adapter's row colours.
		if (mNewsAdapter != null) {
			mNewsAdapter.setDatas(mNewsDatas, isNews);
			mNewsAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Posts the id to WebAPI.NewsAPI off the UI thread and returns the body text; bNews decides
	 * which array of the reply is shown.
	 */
	private class NewsTask extends AsyncTask<String, Integer, String> {
		String id;
		boolean bNews;

		public NewsTask(String id, boolean bNews) {
			this.id = id;
			this.bNews = bNews;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty on a non-200 status or a caught exception, and onPostExecute treats an
			// empty result as a failed fetch.
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(
					WebAPI.NewsAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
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
			Log.i(TAG, "result=" + result);
			// A non-empty reply must be a JSON object. If isSuccess is missing or not true
			// (optBoolean defaults to false), the list and type stay unchanged and no message is
			// shown.
			if (!result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					if (isSuccess) {
						if (bNews) {
							NewsActivity.this.setNewsContent(
									jsonObject.optString("news"), true);
							type = 0;
						} else {
							NewsActivity.this.setNewsContent(
									jsonObject.optString("push"), false);
							type = 1;
						}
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
			// The success, unsuccessful and empty-reply paths all reach this point, so the loading
			// dialog is closed here for them.
			if (mShowAlertDialog != null)
				mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			super.onPostExecute(result);
		}
	}

}
