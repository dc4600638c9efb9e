/*
 * Summarises a finished lesson from the shared GlobalValues course list. It shows up to nine
 * stored answers and, for non-zero types, height and weight, then lets the user add a note and
 * upload everything. The upload click builds one of two request objects depending on g_type, turns
 * it into JSON with Gson and asks for confirmation. Confirming while the network is up shows a
 * loading dialog and starts UploadCourse, which posts the JSON in the background. Back on the UI
 * thread, UploadCourse either clears the task and opens BabySelectActivity or shows a failure
 * message, and it closes the loading dialog kept in mShowAlertDialog.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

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
import org.json.JSONException;
import org.json.JSONObject;

public class LessonLastCourseActivity extends Activity {

	private final String TAG = this.getClass().getSimpleName();

	Context mContext;
	SharedPreferences mSharedPreferences;
	Baby_Course baby_Course = null;
	/**
	 * Loading dialog for the upload in progress; it is set just before UploadCourse starts and is
	 * closed and cleared in its onPostExecute.
	 */
	ShowAlertDialog mShowAlertDialog;

	TextView name, tvAge, tvWeek, tvh, tvw, tv1, tv2, tv3, tv4,tv5,tv6,tv7,tv8,tv9;
	ImageView btback, btUpload;
	EditText light;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course_last);

		mContext = this;

		btback = (ImageView) findViewById(R.id.btn_back);
		btUpload = (ImageView) findViewById(R.id.btn_upload);

		tv1 = (TextView) findViewById(R.id.ans1);
		tv2 = (TextView) findViewById(R.id.ans2);
		tv3 = (TextView) findViewById(R.id.ans3);
		tv4 = (TextView) findViewById(R.id.ans4);
		tv5 = (TextView) findViewById(R.id.ans5);
		tv6 = (TextView) findViewById(R.id.ans6);
		tv7 = (TextView) findViewById(R.id.ans7);
		tv8 = (TextView) findViewById(R.id.ans8);
		tv9 = (TextView) findViewById(R.id.ans9);

		tvh = (TextView) findViewById(R.id.height);
		tvw = (TextView) findViewById(R.id.weight);

		light = (EditText) findViewById(R.id.ed_light);

		name = (TextView) findViewById(R.id.b_name);
		tvAge = (TextView) findViewById(R.id.age);
		tvWeek = (TextView) findViewById(R.id.week);

		name.setText(GlobalValues.g_b_name);
		tvAge.setText("月龄段:" + GlobalValues.g_age);
		tvWeek.setText(" 周次:" + GlobalValues.g_week);

		// This count decides both which rows get filled and which rows stay visible further down.
		int count = GlobalValues.g_Baby_Courses.size();

		// Row i+1 shows course i's answer. A null entry leaves its row as laid out, and courses
		// past the ninth have no row, so the default case skips them.
		for (int i = 0; i < count; i++) {
			Baby_Course baby_Course = GlobalValues.g_Baby_Courses.get(i);
			if (baby_Course != null) {

				switch (i) {
				case 0:
					tv1.setText("评测1: " + baby_Course.getAns());
					break;
				case 1:
					tv2.setText("评测2: " + baby_Course.getAns());
					break;
				case 2:
					tv3.setText("评测3: " + baby_Course.getAns());
					break;
				case 3:
					tv4.setText("评测4: " + baby_Course.getAns());
					break;
				case 4:
					tv5.setText("评测5: " + baby_Course.getAns());
					break;
				case 5:
					tv6.setText("评测6: " + baby_Course.getAns());
					break;
				case 6:
					tv7.setText("评测7: " + baby_Course.getAns());
					break;
				case 7:
					tv8.setText("评测8: " + baby_Course.getAns());
					break;
				case 8:
					tv9.setText("评测9: " + baby_Course.getAns());
					break;
				default:
					break;
				}

			}
		}

		// Rows 1 to 3 always stay visible. Each of rows 4 to 9 stays only when a course fills it:
		// fewer than 4 courses hides rows 4 to 9, exactly 4 hides rows 5 to 9, and so on.
		if (count < 4) {
			tv4.setVisibility(View.GONE);
			tv5.setVisibility(View.GONE);
			tv6.setVisibility(View.GONE);
			tv7.setVisibility(View.GONE);
			tv8.setVisibility(View.GONE);
			tv9.setVisibility(View.GONE);
		} else if (count < 5) {
			tv5.setVisibility(View.GONE);
			tv6.setVisibility(View.GONE);
			tv7.setVisibility(View.GONE);
			tv8.setVisibility(View.GONE);
			tv9.setVisibility(View.GONE);
		}
		// These checks also run after the branches above. So count 5 keeps rows 1 to 5 and hides 6
		// to 9, and 9 or more keeps all nine.
		if (count < 6) tv6.setVisibility(View.GONE);
		if (count < 7) tv7.setVisibility(View.GONE);
		if (count < 8) tv8.setVisibility(View.GONE);
		if (count < 9) tv9.setVisibility(View.GONE);

		// Height and weight belong only to non-zero types; type 0 hides both rows.
		if (GlobalValues.g_type == 0) {
			tvh.setVisibility(View.GONE);
			tvw.setVisibility(View.GONE);
		} else {
			tvh.setText("身高: " + GlobalValues.g_height + "cm");
			tvw.setText("体重: " + GlobalValues.g_weight + "kg");
		}

		btback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Type 0 sends age range and week, while other types send height, weight, month
				// and day instead. Both carry the baby number, t_no, type, the note typed into
				// light, and one entry per course with zone, sn and answer.
				if (GlobalValues.g_type == 0) {
					final Baby_Course_0 baby_Course_0 = new Baby_Course_0();
					baby_Course_0.setB_no(GlobalValues.g_b_no);
					baby_Course_0.setSage(GlobalValues.g_age);
					baby_Course_0.setSweek(GlobalValues.g_week);
					baby_Course_0.setT_no(GlobalValues.g_t_no);
					baby_Course_0.setType(GlobalValues.g_type);
					baby_Course_0.setPs(light.getText().toString());

					// Clearing first means the course list holds only the entries added below, in
					// the same order as g_Baby_Courses.
					baby_Course_0.getCourse().clear();

					if (GlobalValues.g_Baby_Courses != null
							&& GlobalValues.g_Baby_Courses.size() > 0) {

						for (int i = 0; i < GlobalValues.g_Baby_Courses.size(); i++) {

							Baby_Course baby_Course = GlobalValues.g_Baby_Courses
									.get(i);

							Baby_Course_Sub baby_Course_Sub = new Baby_Course_Sub();
							baby_Course_Sub.setZone(baby_Course.getZone());
							baby_Course_Sub.setSn(baby_Course.getSn());
							baby_Course_Sub.setAns(baby_Course.getAns());
							baby_Course_0.getCourse().add(baby_Course_Sub);

						}

					}

					Gson gson = new Gson();
					// The JSON is fixed here at click time and captured by the dialog listener, so
					// edits to the note made after the dialog opens are not sent.
					final String json = gson.toJson(baby_Course_0);
					Log.i(TAG, "JSON =" + json);

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							LessonLastCourseActivity.this.mContext);

					dialog.setTitle("上传资料");
					dialog.setMessage("是否\u7889认上传课程资料?");
					dialog.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					// This button's listener starts the upload; the other button only cancels the
					// dialog.
					dialog.setNegativeButton("\u7889定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Without a network, only a message is shown: mShowAlertDialog
									// is not set and no task starts.
									if (AppNetworkStatus
											.isNetworkAvailable(mContext)) {
										// Kept in the field so onPostExecute can close it when the
										// request ends.
										mShowAlertDialog = new ShowAlertDialog(
												mContext);
										mShowAlertDialog.setLoadingDialog(
												getString(R.string.app_name),
												"上传资料中");

										new UploadCourse(json).execute();
									} else {
										new ShowAlertDialog(mContext)
												.showCustomMessage(
														getString(R.string.app_name),
														"您网路未开启");
									}

								}
							});

					dialog.show();

				} else {
					final Baby_Course_1 baby_Course_1 = new Baby_Course_1();
					baby_Course_1.setHeight(GlobalValues.g_height);
					baby_Course_1.setWeight(GlobalValues.g_weight);

					baby_Course_1.setB_no(GlobalValues.g_b_no);
					baby_Course_1.setPs(light.getText().toString());
					baby_Course_1.setMonth(GlobalValues.g_month);
					baby_Course_1.setDay(GlobalValues.g_day);

					baby_Course_1.setT_no(GlobalValues.g_t_no);
					baby_Course_1.setType(GlobalValues.g_type);

					// Same clearing as in the type 0 branch, so only the entries added below are
					// sent.
					baby_Course_1.getCourse().clear();

					if (GlobalValues.g_Baby_Courses != null
							&& GlobalValues.g_Baby_Courses.size() > 0) {

						for (int i = 0; i < GlobalValues.g_Baby_Courses.size(); i++) {

							Baby_Course baby_Course = GlobalValues.g_Baby_Courses
									.get(i);

							Baby_Course_Sub baby_Course_Sub = new Baby_Course_Sub();
							baby_Course_Sub.setZone(baby_Course.getZone());
							baby_Course_Sub.setSn(baby_Course.getSn());
							baby_Course_Sub.setAns(baby_Course.getAns());
							baby_Course_1.getCourse().add(baby_Course_Sub);

						}

					}

					Gson gson = new Gson();
					final String json = gson.toJson(baby_Course_1);
					Log.i(TAG, "JSON =" + json);

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							LessonLastCourseActivity.this.mContext);

					dialog.setTitle("上传资料");
					dialog.setMessage("是否\u7889认上传课程资料?");
					dialog.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					dialog.setNegativeButton("\u7889定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									if (AppNetworkStatus
											.isNetworkAvailable(mContext)) {
										mShowAlertDialog = new ShowAlertDialog(
												mContext);
										mShowAlertDialog.setLoadingDialog(
												getString(R.string.app_name),
												"上传资料中");

										new UploadCourse(json).execute();
									} else {
										new ShowAlertDialog(mContext)
												.showCustomMessage(
														getString(R.string.app_name),
														"您网路未开启");
									}

								}
							});

					dialog.show();

				}

			}
		});
	}

	/**
	 * Posts the prepared JSON off the UI thread and handles the reply on it. execute() is called
	 * with no arguments because the JSON comes in through the constructor and the urls parameter
	 * is not read.
	 */
	private class UploadCourse extends AsyncTask<String, Integer, String> {
		String json;

		public UploadCourse(String json) {
			this.json = json;
		}

		@Override
		protected String doInBackground(String... urls) {

			// Stays empty on any non-200 status or any exception, and onPostExecute then says the
			// upload failed.
			String retSrc = "";

			HttpPost httpRequest = new HttpPost(WebAPI.UploadCourseAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The whole JSON travels as a single form field named result, URL-encoded as UTF-8.
			params.add(new BasicNameValuePair("result", this.json));

			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						"UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();

				// 取得HttpResponse
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only status 200 reads the response body; any other status returns the empty
				// string.
				int statuscode = httpResponse.getStatusLine().getStatusCode();
				// 若状态码为200 ok
				if (statuscode == 200) {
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

		// 當背景工作執行完後,系统會自動呼叫此方法
		@Override
		@SuppressLint("CommitPrefEdits")
		protected void onPostExecute(String result) {
			if (!result.isEmpty()) {
				try {

					// Navigation happens only when the server reports isSuccess. A body that
					// fails to parse goes to the catch below instead.
					JSONObject o = new JSONObject(result);
					if (o.optBoolean("isSuccess")) {
					Intent intent = new Intent(
							LessonLastCourseActivity.this.mContext,
							BabySelectActivity.class);

					// NEW_TASK together with CLEAR_TASK finishes every screen of the current task,
					// including the question chain and this one, so pressing back cannot return to
					// the lesson.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

					// Prefixing an empty string sends t_no as a String extra, so the receiving
					// screen has to read it as a string.
					intent.putExtra("t_no", "" + GlobalValues.g_t_no);
					intent.putExtra("task", AppConstants.BABYCLASS_TASK);

					LessonLastCourseActivity.this.startActivity(intent);
					} else {
						new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "上传失败");
					}

				} catch (JSONException e) {
					// Closed and cleared here on a parse error, so the null check below skips
					// closing it a second time.
					mShowAlertDialog.closeLoadingDialog();
					mShowAlertDialog = null;

					e.printStackTrace();
				}
			} else {
				new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "上传失败");
			}

			// Every path reaches this check, so the loading dialog ends whether the upload
			// succeeded, was refused or failed.
			if (mShowAlertDialog != null)
				mShowAlertDialog.closeLoadingDialog();

			mShowAlertDialog = null;

			super.onPostExecute(result);
		}

	}

}
