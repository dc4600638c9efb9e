/*
 * Shows a profile page for the id and numeric type passed in the launching intent's extras. On
 * creation it POSTs the id to the intro endpoint with Volley. It then takes the JSON sub-object
 * that matches the type (0 to 3) and fills the title, three text fields and the intro text from
 * it. The picture is loaded with Picasso, using a rounded-border transform, or a fallback drawable
 * when no URL is given. For type 2 and above a logout button appears; confirming it opens a
 * loading dialog and runs LogoutTask, which POSTs the id off the main thread and, on success,
 * restarts at the login screen.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;
import cn.net.zendavex.wayo.utils.RoundedTransformationBuilder;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

public class ProfileActivity extends Activity {
	// LogCat tag
	private final String TAG = getClass().getSimpleName();

	/**
	 * Shown before the intro request is queued; both the success and the error listener dismiss
	 * it.
	 */
	ProgressDialog pDialog;

	ImageView profile_pic;
	TextView et01, et02, et03, text, txtTitle;
	ImageView btnBack, btnLogout;

	Context mContext;
	/**
	 * Filled from the matching sub-object and then copied into the views; if the type is outside 0
	 * to 3, no case matches and they stay null.
	 */
	String name, pic, wechat, tel, email, intro;

	SharedPreferences mSharedPreferences;
	/**
	 * Created when logout is confirmed and closed in LogoutTask.onPostExecute; the intro JSON
	 * error path also closes and clears it.
	 */
	ShowAlertDialog mShowAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);
		mContext = this;

		Bundle bundle = this.getIntent().getExtras();
		// Missing extras give id "" and type 0; both are final because the anonymous listeners and
		// getParams capture them.
		final String id = bundle.getString("id", "");
		final int type = bundle.getInt("type", 0);

		mSharedPreferences = this.getSharedPreferences(AppConstants.PREF,
				Context.MODE_PRIVATE);
		profile_pic = (ImageView) findViewById(R.id.profile_pic);
		et01 = (TextView) findViewById(R.id.et01);
		et02 = (TextView) findViewById(R.id.et02);
		et03 = (TextView) findViewById(R.id.et03);
		text = (TextView) findViewById(R.id.text);
		txtTitle = (TextView) findViewById(R.id.profile_title);
		btnBack = (ImageView) findViewById(R.id.ivBack);
		btnLogout = (ImageView) findViewById(R.id.ivLogout);

		// Only types 2 and 3 (any value of 2 or more) get a visible logout button.
		if (type < 2) {
			btnLogout.setVisibility(View.GONE);
		} else {
			btnLogout.setVisibility(View.VISIBLE);
		}

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("登出" + getString(R.string.app_name));
				builder.setMessage("是否要登出?");
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// The negative button carries the confirm action, while the positive one only
				// dismisses. The loading dialog is created before the task starts so that
				// onPostExecute has it to close.
				builder.setNegativeButton("碉认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mShowAlertDialog = new ShowAlertDialog(mContext);
								mShowAlertDialog.setLoadingDialog(
										getString(R.string.app_name), "登出中");
								new LogoutTask(id).execute();
								dialog.dismiss();
							}
						});
				builder.show();
			}
		});

		String tag_string_req = "get_intro";
		String url = WebAPI.IntroAPI;

		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("读取中...");
		pDialog.show();

		// Volley delivers both listeners on the main thread, so they can update the views
		// directly.
		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						pDialog.dismiss();

						// An empty body, or one whose isSuccess is false or absent, leaves the
						// page unfilled; the progress dialog is already dismissed either way.
						if (!response.isEmpty()) {
							try {
								JSONObject jObj = new JSONObject(response);
								boolean isSuccess = jObj
										.optBoolean("isSuccess");

								if (isSuccess) {

									switch (type) {
									case 0:
										// optString returns the nested object as JSON text, which
										// is parsed again. A missing key yields "", and new
										// JSONObject("") throws JSONException, as does getString
										// for any missing field; the catch below handles both.
										String school = jObj
												.optString("school");
										JSONObject school_Msg = new JSONObject(
												school);
										name = school_Msg.getString("name");
										pic = school_Msg.getString("pic");
										wechat = school_Msg.getString("wechat");
										tel = school_Msg.getString("tel");
										email = school_Msg.getString("email");
										intro = school_Msg.getString("text");
										break;
									case 1:
										String cee = jObj.optString("cee");
										JSONObject cee_Msg = new JSONObject(
												cee);
										name = cee_Msg.getString("name");
										pic = cee_Msg.getString("pic");
										wechat = cee_Msg.getString("wechat");
										tel = cee_Msg.getString("tel");
										email = cee_Msg.getString("email");
										intro = cee_Msg.getString("text");
										break;
									case 2:
										String teacher = jObj
												.optString("teacher");
										JSONObject teacher_Msg = new JSONObject(
												teacher);
										name = teacher_Msg.getString("name");
										pic = teacher_Msg.getString("pic");
										wechat = teacher_Msg.getString("wechat");
										tel = teacher_Msg.getString("tel");
										email = teacher_Msg.getString("email");
										intro = teacher_Msg.getString("text");
										break;
									case 3:
										String baby = jObj.optString("baby");
										JSONObject baby_Msg = new JSONObject(
												baby);
										name = baby_Msg.getString("name");
										pic = baby_Msg.getString("pic");
										wechat = baby_Msg.getString("wechat");
										tel = baby_Msg.getString("tel");
										email = baby_Msg.getString("email");
										intro = baby_Msg.getString("text");
										break;
									}

									txtTitle.setText(name);

									et01.setText(wechat);
									et02.setText(tel);
									et03.setText(email);
									text.setText(intro);

									// Gives a white 5dp border with 30dp corner radius,
									// rectangular rather than oval; it is used only for remote
									// pictures.
									Transformation profile_trans = new RoundedTransformationBuilder()
											.borderColor(Color.WHITE)
											.borderWidthDp(5)
											.cornerRadiusDp(30).oval(false)
											.build();

									// A null or empty pic URL falls back to the bundled frame
									// drawable, cropped to the same size but without the rounded
									// transform.
									if (pic != null && !pic.isEmpty()) {
										Picasso.with(mContext)
												.load(pic)
												.resizeDimen(R.dimen.image_dim,
														R.dimen.image_dim)
												.centerCrop()
												.transform(profile_trans)
												.into(profile_pic);
									} else {
										Picasso.with(mContext)
												.load(R.drawable.intro_frame)
												.resizeDimen(R.dimen.image_dim,
														R.dimen.image_dim)
												.centerCrop().into(profile_pic);
									}
								}
							} catch (JSONException e) {
								// JSON error
								if (mShowAlertDialog != null) {
									// After a JSON error some fields may already be set, but no
									// view is updated because the exception skips the setText
									// calls.
									mShowAlertDialog.closeLoadingDialog();
								}
								mShowAlertDialog = null;
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						pDialog.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to intro url
				Map<String, String> params = new HashMap<String, String>();
				// The id is the only POST parameter, sent form-encoded by Volley.
				params.put("id", id);
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {

				String parsed;
				Response<String> rp = null;
				try {
					// The body is decoded as UTF-8 whatever charset the response declares; the
					// cache headers are still parsed so Volley's caching keeps working.
					parsed = new String(response.data, "UTF-8");
					rp = Response.success(parsed,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					// Turns the encoding failure into a ParseError, which Volley hands to the
					// error listener, so the progress dialog still closes.
					rp = Response.error(new ParseError(e));
				}
				return rp;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Runs the logout POST on a background thread and handles the reply on the main thread. Its
	 * TagAliasCallback side only logs a successful alias result.
	 */
	private class LogoutTask extends AsyncTask<String, Integer, String>
			implements TagAliasCallback {

		String id;

		public LogoutTask(String id) {
			this.id = id;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Stays "" unless a 200 response is read; onPostExecute treats "" as a failed logout.
			String retSrc = "";

			HttpPost httpRequest = new HttpPost(
					WebAPI.LogoutAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			Log.i(TAG, "logout id=" + id);

			try {
				// The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException,
				// which the IOException catch below absorbs.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				// Bodies of non-200 responses are never read, so any server error message in them
				// is dropped.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					/* 取出回應字串 */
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

		@SuppressLint("CommitPrefEdits")
		@Override
		protected void onPostExecute(String result) {
			if (!result.isEmpty()) {
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
					// getBoolean throws if isSuccess is missing, which sends control to the catch
					// instead of either branch.
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					String message = jsonObject.optString("message");

					if (isSuccess) {
						Toast toast = Toast.makeText(mContext, message,
								Toast.LENGTH_LONG);
						toast.show();

						Intent intent = new Intent(ProfileActivity.this,
								LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every existing activity in the
						// task, so pressing back on the login screen cannot return to this
						// profile.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} else {
						ShowAlertDialog showAlertDialog = new ShowAlertDialog(
								mContext);
						showAlertDialog.showCustomMessage(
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
				new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "登出失败");
			}
			// Runs after every outcome so the loading dialog never outlives the task; after the
			// catch has already cleared it, this check just sees null.
			if (mShowAlertDialog != null) {
				mShowAlertDialog.closeLoadingDialog();
			}
			mShowAlertDialog = null;
			super.onPostExecute(result);
		}

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only code 0 is logged; every other code is ignored silently.
			if (code == 0)
				Log.i(TAG, "set alias success");
		}

	}

}
