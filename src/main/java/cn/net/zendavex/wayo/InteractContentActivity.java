/*
 * Shows a message thread for one b_no and area and lets the user post to it. Every exchange goes
 * through InterActTask, which POSTs id, b_no, area and message to one endpoint. On success it
 * rebuilds mInterDatas from the returned list and refreshes the adapter. Plain fetches send an
 * empty message, and the send button reuses the same task with the typed text. One fetch runs at
 * creation; after that, a Timer started in onResume posts to the main-thread handler every minute
 * until onPause cancels it.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractContentActivity extends Activity {

	private final String TAG = getClass().getSimpleName();
	Context mContext;
	SharedPreferences mSharedPreferences;
	ImageView btback;
	TextView tvTitle;
	ImageView btnSend;
	EditText message;
	ListView lstMessage;
	Timer timer;
	List<InterData> mInterDatas;
	InteractAdapter mInteractAdapter;
	/**
	 * Read from the launching intent's extras in onCreate and sent with every request, together
	 * with area.
	 */
	String b_no;
	int area;
	/**
	 * Decides which side each row is put on; see the talk mapping in onPostExecute.
	 */
	boolean isBaby;

	ShowAlertDialog mShowAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interact_content);

		mContext = this;

		btback = (ImageView) findViewById(R.id.ivBack);
		btnSend = (ImageView) findViewById(R.id.send);
		message = (EditText) findViewById(R.id.input_message);
		lstMessage = (ListView) findViewById(R.id.inter_list);

		// getExtras() is expected to be non-null, so whoever starts this screen must supply the
		// extras; getInt and getBoolean fall back to 0 and false when a key is absent.
		Bundle bundle = this.getIntent().getExtras();

		b_no = bundle.getString("b_no");
		area = bundle.getInt("area");
		isBaby = bundle.getBoolean("isBaby");

		mInterDatas = new ArrayList<InterData>();
		mInteractAdapter = new InteractAdapter(mContext, mInterDatas);
		lstMessage.setAdapter(mInteractAdapter);
		// Together with stack-from-bottom, the rows fill from the bottom and the list jumps to the
		// last row on every adapter change.
		lstMessage.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lstMessage.setStackFromBottom(true);

		// 返回主画面
		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				InteractContentActivity.this.onBackPressed();
			}

		});
		
		hideKeyboard();

		// 提交改变后内容
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				if (AppNetworkStatus.isNetworkAvailable(mContext)) {
					String msg = message.getText().toString();
					// Blank input sends nothing, because an empty message is what the plain
					// fetches use.
					if (!msg.isEmpty()) {
						new InterActTask(GlobalValues.g_user_id, b_no, area,
								msg).execute();
					}
				} else {
					new ShowAlertDialog(mContext).showCustomMessage(
							getString(R.string.app_name), "您网路未开启");
				}

			}
		});

		// 输入框改变时背景变亮
		message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Fires on any edit; afterTextChanged then settles the final background from the
				// remaining length.
				message.setBackgroundResource(R.drawable.interact_blank_ok);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs after onTextChanged, so deleting the last character ends on the plain
				// background, while any remaining text keeps the highlighted one.
				if (message.getText().length() > 0) {
					message.setBackgroundResource(R.drawable.interact_blank_ok);
				} else {
					message.setBackgroundResource(R.drawable.interact_blank);
				}
			}
		});

		// Only this first load gets a loading dialog; the timed and send tasks leave
		// mShowAlertDialog null, so their onPostExecute has nothing to close.
		if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(getString(R.string.app_name),
					"取得资料中");
			new InterActTask(GlobalValues.g_user_id, b_no, area, "").execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(
					getString(R.string.app_name), "您网路未开启");
		}
	}

	@Override
	protected void onResume() {
		// 设定定时取资料间距
		if (timer == null) {
			timer = new Timer();
		}
		// The first timed fetch comes 60 s after resuming, then another every 60 s.
		timer.schedule(createTask(), 60 * 1000, 60 * 1000);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (timer != null) {
			// A cancelled Timer cannot take new tasks, so it is dropped here and onResume builds a
			// fresh one.
			timer.cancel();
			timer = null;
		}
	}

	// 定时取资料
	private TimerTask createTask() {
		return new TimerTask() {
			public void run() {
				// run() executes on the timer's own thread; the message hands the work to the
				// handler, which was created on the main thread, so the AsyncTask is started
				// there.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	// 定时触发取资料
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				new InterActTask(GlobalValues.g_user_id, b_no, area, "")
						.execute();
				break;
			}
		}
	};

	private class InterActTask extends AsyncTask<String, Integer, String> {

		String id;
		String b_no;
		int area;
		String message;

		public InterActTask(String id, String b_no, int area, String message) {
			this.id = id;
			this.b_no = b_no;
			this.area = area;
			this.message = message;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty on a non-200 status or on any exception; onPostExecute treats an empty
			// result as nothing to show.
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(
					WebAPI.InteractAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			values.add(new BasicNameValuePair("b_no", b_no));
			// Sent as decimal text, e.g. area 3 becomes "3".
			values.add(new BasicNameValuePair("area", area + ""));
			values.add(new BasicNameValuePair("message", message));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(httpResponse.getEntity(),
							HTTP.UTF_8);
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
			if (mShowAlertDialog != null) {
				mShowAlertDialog.closeLoadingDialog();
			}
			mShowAlertDialog = null;
			if (!result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getBoolean throws JSONException when isSuccess is missing or not a boolean,
					// landing in the catch below; optString returns an empty string for a missing
					// key.
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					String error = jsonObject.optString("message");
					if (isSuccess) {
						// 取得最新记录
						InteractContentActivity.this.message.setText("");
						String show = jsonObject.optString("show");
						if (show != null && !show.isEmpty()) {
							// show is read as text and parsed again, so it works whether the
							// server sends a nested array or a string holding one.
							JSONArray jsonArray = new JSONArray(show);
							// The list is replaced rather than appended, so each response must
							// carry the whole thread.
							mInterDatas.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject_data = jsonArray
										.getJSONObject(i);
								String name = jsonObject_data.optString("name");
								String pic = jsonObject_data.optString("pic");
								String time = jsonObject_data.optString("time");
								String talk = jsonObject_data.optString("talk");
								String msg = jsonObject_data.optString("message");

								InterData interData = new InterData();
								interData.setMessage(msg);
								interData.setName(name);
								interData.setPic(pic);
								interData.setTime(time);

								// 设定谁是谁
								if (talk.equals("b") && isBaby) {
									interData.setB(false);
								} else if (talk.equals("t") && isBaby) {
									interData.setB(true);
								} else if (talk.equals("b") && !isBaby) {
									interData.setB(true);
								} else if (talk.equals("t") && !isBaby) {
									interData.setB(false);
								}

								mInterDatas.add(interData);
							}
						}
						// The rows were added in server order, so reversing puts the first server
						// item last; e.g. [A, B, C] becomes [C, B, A] and A shows at the bottom.
						Collections.reverse(mInterDatas);
						mInteractAdapter.notifyDataSetChanged();
					} else {
						new ShowAlertDialog(mContext).showCustomMessage(
								getString(R.string.app_name), error);
					}
				} catch (JSONException e) {
					if (mShowAlertDialog != null) {
						mShowAlertDialog.closeLoadingDialog();
					}
					mShowAlertDialog = null;
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	// 隐藏键盘
	private void hideKeyboard() {
		// With nothing focused there is no window token to use, so the keyboard is left as it is.
		View view = InteractContentActivity.this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
