/*
 * Shows the pages of one book as a swipeable image gallery. onCreate reads the book number from
 * the launching Intent and, when the network is up, shows a loading dialog and starts
 * ShowBookTask. The task posts the book number and volume to the e-book API off the main thread.
 * onPostExecute then closes the dialog, gathers each page's image URL and hands the list to a
 * UrlPagerAdapter on the GalleryViewPager. mShowAlertDialog is shared by onCreate and the task, so
 * the task must start only after the dialog is created.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;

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

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class EbookActivity extends Activity {

	private final String TAG = this.getClass().getSimpleName();
	
	Context mContext;
	ShowAlertDialog mShowAlertDialog;
	SharedPreferences mSharedPreferences;
	ProgressDialog pDialog;
	
	ImageView btnBack;
	String b_no;
	List<String> bookPages;
	
	private GalleryViewPager mViewPager;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ebook);

		/* 宣告mContext為目前Activity */
		mContext = this;
		btnBack = (ImageView) findViewById(R.id.ivBack);
		// The launching Intent must carry extras with "b_no", as IEPActivity's e-book button does;
		// getExtras() returns null without them and this line would throw.
		b_no = getIntent().getExtras().getString("b_no");

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The loading dialog is created only on this branch, and the task closes it without a null
		// check, so the task must stay inside this branch.
		if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(getString(R.string.app_name),
					"取得资料中");
			// The volume is fixed at "1", so only the first volume is ever requested.
			new ShowBookTask(b_no, "1").execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(
					getString(R.string.app_name), "您网路未开启");
		}
	}

	/**
	 * Takes its inputs through the constructor rather than execute() params, so execute() is
	 * called with no arguments.
	 */
	private class ShowBookTask extends AsyncTask<String, Integer, String> {
		String b_no, vol;

		public ShowBookTask(String b_no, String vol) {
			this.b_no = b_no;
			this.vol = vol;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty on a non-200 status or any exception, and onPostExecute then says so.
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(WebAPI.ShowEBookAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("b_no", b_no));
			values.add(new BasicNameValuePair("vol", vol));

			try {
				// The form body is encoded as UTF-8 so the server receives the values in that
				// charset.
				httpRequest.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// The body is read only on HTTP 200; any other status leaves retSrc as set above.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils
							.toString(httpResponse.getEntity(), "UTF-8");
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
			// The dialog is closed before parsing, so it is gone on every outcome, including the
			// failure branches below.
			mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;

			if (!(result.isEmpty())) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getBoolean throws JSONException if "isSuccess" is missing or not a boolean;
					// the catch below only logs it.
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					String message = jsonObject.optString("message");

					if (isSuccess) {
						jsonObject.optString("book");
						// "page" holds a JSON array of objects, each with a "url". For example,
						// [{"url":"a"},{"url":"b"}] fills bookPages with "a" and "b", which gives
						// two pages. A missing "page" yields an empty string, which JSONArray
						// rejects with a JSONException.
						String strPage = jsonObject.optString("page");
						JSONArray jsonPage;
						
						if (strPage != null) {
							jsonPage = new JSONArray(strPage);
							bookPages = new ArrayList<String>();
							bookPages.clear();
							for (int i = 0; i < jsonPage.length(); i++) {
				           		JSONObject jsonObj = jsonPage.getJSONObject(i);
								bookPages.add(jsonObj.optString("url"));
				            }
						}

						UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(mContext, bookPages);
						mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
						// A single-entry table. Index 0 picks RotateDownTransformer.
						final TransformerItem[] items = new TransformerItem[] {
								new TransformerItem(RotateDownTransformer.class)
						};
						
						// newInstance needs a public no-argument constructor; any reflection
						// failure is rethrown unchecked.
						try {
							mViewPager
									.setPageTransformer(true, items[0].clazz.newInstance());
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						
						// The adapter is set only after the transformer, so the first page is laid
						// out with the animation already attached.
						mViewPager.setAdapter(pagerAdapter);
					} else {
						new ShowAlertDialog(mContext).showCustomMessage(
								getString(R.string.app_name), message);
					}
				} catch (JSONException e) {
					if (mShowAlertDialog != null)
						mShowAlertDialog.closeLoadingDialog();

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
	 * Pairs a page-transformer class with its simple name, which toString returns as a display
	 * label.
	 */
	private static final class TransformerItem {

		final Class<? extends ViewPager.PageTransformer> clazz;
		final String title;

		public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
			this.clazz = clazz;
			title = clazz.getSimpleName();
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
