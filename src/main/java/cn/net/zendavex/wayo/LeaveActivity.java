/*
 * Collects an absence type and a free-text reason and uploads them to WebAPI.LeaveAPI. onCreate
 * fills the header from GlobalValues: g_type 0 shows an age band and week, and any other value
 * shows month and day. It also tracks the radio choice as an absence code. The upload button asks
 * for confirmation, and on confirm with a working network it opens a loading dialog. The same
 * g_type test then picks UploadLeave0 (age and week fields) or UploadLeave1 (year, month and day
 * fields). Both tasks close the dialog in onPostExecute, and on success UploadLeave0 restarts
 * BabySelectActivity in a fresh task while UploadLeave1 only finishes.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends Activity
{
	private final String TAG = getClass().getSimpleName();

	Context mContext;
	ShowAlertDialog mShowAlertDialog;

	SharedPreferences mSharedPreferences;

	ImageView btback;
	ImageView btUpload;
	
	TextView name;
	TextView v1;
	TextView v2;
	
	RadioGroup rg;
	RadioButton r1;
	RadioButton r2;
	RadioButton r3;
	
	EditText leave_reason;
	
	/**
	 * Absence code sent as the absent field: 1, 2 or 3 for r1, r2 and r3. It is read when the
	 * upload is confirmed, so it reflects the latest radio change.
	 */
	String  absent_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave);
		mContext = this;

		btback = (ImageView) findViewById(R.id.btn_back);
		btUpload = (ImageView) findViewById(R.id.btn_upload);
		
		name = (TextView) findViewById(R.id.name);
		v1 = (TextView) findViewById(R.id.value1);
		v2 = (TextView) findViewById(R.id.value2);
		
		
		r1 = (RadioButton) findViewById(R.id.r1);
		r2 = (RadioButton) findViewById(R.id.r2);
		r3 = (RadioButton) findViewById(R.id.r3);

		name.setText(GlobalValues.g_b_name);
        if (GlobalValues.g_type == 0) {
            v1.setText("月龄段: " + GlobalValues.g_age);
            v2.setText("周次: " + GlobalValues.g_week);
        } else {
            v1.setText(GlobalValues.g_month + "月");
            v2.setText(GlobalValues.g_day + "日");
        }
		
		
		rg = (RadioGroup) findViewById(R.id.rg);
		leave_reason = (EditText)findViewById(R.id.reason);
		
		// Preset to 1 so an upload sent before any radio change still carries a code, and a
		// checked id matching none of the three buttons keeps the previous code.
		absent_type = "1";
	    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	   	 {            
	   	 	public void onCheckedChanged(RadioGroup group, int checkedId)
	   	 	{                
	   	 		if (checkedId == r1.getId())
	   	 		{
	   	 			absent_type = "1";
	   	 		}
	   	 		else if (checkedId == r2.getId())
	   	 		{
	   	 			absent_type = "2";
	   	 		}
	   	 		else if (checkedId == r3.getId())
	   	 		{
	   	 			absent_type = "3";
	   	 		}
	   	 		
	   	 	}
	   	 });
	   
		 btback.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					onBackPressed();

				}
			});
		 
		 
		 
		 
		 btUpload.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					 // Nothing is sent until the user confirms in this dialog.
					 AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				     dialog.setTitle("上传请假资料");
				     dialog.setMessage("是否碉认上传请假资料?");
				     
				     // Here the positive button only dismisses the dialog, and the upload runs
				     // from the negative button below.
				     dialog.setPositiveButton("取消",
				       new Dialog.OnClickListener() {
				        public void onClick(DialogInterface dialog,
				          int which) {
				         dialog.cancel();
				        }
				       });
				     
				     dialog.setNegativeButton("碉定",
			    		       new Dialog.OnClickListener() {
					        public void onClick(DialogInterface dialog,
					          int which) {
					        	// The network is checked at confirm time, and without it no task
					        	// starts and no loading dialog is created.
					        	if (AppNetworkStatus.isNetworkAvailable(mContext))
								{
									mShowAlertDialog = new ShowAlertDialog(mContext);
									mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "上传资料中");
									
									// The reason is read at confirm time and may be empty, and it
									// is sent as absent_ps.
									String reason = leave_reason.getText().toString();
									
									
									// Uses the same g_type test as the header in onCreate, so the
									// posted fields match what the screen displayed.
									if(GlobalValues.g_type ==0)
									{
										// String concatenation turns these globals into text for
										// the form fields, and a new task instance is built per
										// upload because an AsyncTask can execute only once.
										new UploadLeave0(GlobalValues.g_t_no+"",GlobalValues.g_b_no+"",GlobalValues.g_age,GlobalValues.g_week,
												             absent_type, reason).execute();
									}
									else
									{
										new UploadLeave1(GlobalValues.g_t_no+"",GlobalValues.g_b_no+"",GlobalValues.g_year+"",GlobalValues.g_month+"",
									    		     GlobalValues.g_day+"",   absent_type, reason).execute();
									}
									

								}
								else
								{
									new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
								}
					        	
					        }
					       });
				     
				     dialog.show();
				}
			});
		 
	}

	/**
	 * Posts one absence keyed by age band (sage) and week (sweek), together with t_no, b_no, the
	 * absence code and the reason.
	 */
	private class UploadLeave0 extends AsyncTask<String, Integer, String>
	{
	
		String t_no;
		String b_no;	
		String sage;
		String sweek;
		String absent;
		String 	absent_ps;
		
		String json;

		public UploadLeave0(String t_no,String b_no,String sage,String sweek,String  absent,String absent_ps)
		{
			this.t_no =t_no;
			this.b_no =b_no;
			this.sage = sage;
			this.sweek = sweek;
			this.absent = absent;
			this.absent_ps = absent_ps;
		
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Stays empty on a non-200 status or any exception, and those are only logged.
			String retSrc = "";
			// 生成一個請求物件

			HttpPost httpRequest = new HttpPost(WebAPI.LeaveAPI);

			// 添加數據
			List<NameValuePair> values = new ArrayList<NameValuePair>();
		
			values.add(new BasicNameValuePair("t_no", t_no));
			values.add(new BasicNameValuePair("b_no", b_no));
			values.add(new BasicNameValuePair("sage", sage));
			values.add(new BasicNameValuePair("sweek", sweek));
			values.add(new BasicNameValuePair("absent", absent));
			values.add(new BasicNameValuePair("absent_ps", absent_ps));

			// 發出http請求
			try
			{
				// 設置請求參數
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				// 取的HttpClient物件
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 請求http並取得HttpResponse物件
				HttpResponse httpResponse = httpClient.execute(httpRequest);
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

		@SuppressLint("CommitPrefEdits") @Override
		protected void onPostExecute(String result)
		{
			// An empty body skips parsing and shows the failure dialog directly.
			if (!result.isEmpty())
			{

				try
				{
					JSONObject jsonObject = new JSONObject(result);
					
					// optBoolean yields false when isSuccess is missing or not a boolean, so such
					// a reply counts as a failed upload instead of throwing.
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					
					if(isSuccess)
					{
						
						Intent intent = new Intent(mContext, BabySelectActivity.class);
						// NEW_TASK with CLEAR_TASK drops this screen and everything beneath it, so
						// Back from the selection screen cannot return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("task", AppConstants.BABYCLASS_TASK);
						intent.putExtra("isBaby",false);
						startActivity(intent);
						finish();
					}
					else
					{
						new ShowAlertDialog(mContext).showCustomMessage("失败", "上传请假资料失败");
					}
				}
				catch (JSONException e)
				{
					// After this close and reset, the shared check below finds null and does not
					// close again.
					mShowAlertDialog.closeLoadingDialog();
					mShowAlertDialog = null;
					e.printStackTrace();
				}
				
			} else {
				new ShowAlertDialog(mContext).showCustomMessage("失败", "上传请假资料失败");
			}
			
			// Shared cleanup after every branch, so the loading dialog is dismissed exactly once
			// whether the upload succeeded, failed or returned bad JSON.
			if (mShowAlertDialog != null)
			{
				mShowAlertDialog.closeLoadingDialog();
			}
			mShowAlertDialog = null;
			super.onPostExecute(result);
		}
		
		
		
	}

	/**
	 * Same request as UploadLeave0 but keyed by year, month and day instead of age band and week.
	 */
	private class UploadLeave1 extends AsyncTask<String, Integer, String>
	{
	
		String t_no;
		String b_no;	
		String year;
		String month;
		String day;
		String absent;
		String 	absent_ps;
		
		String json;

		public UploadLeave1(String t_no,String b_no,String year,String month,String day,String  absent,String absent_ps)
		{
			this.t_no =t_no;
			this.b_no =b_no;
			this.year = year;
			this.month = month;
			this.day = day;
			this.absent = absent;
			this.absent_ps = absent_ps;
		
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Empty unless the server answers 200, and the exceptions caught below leave it empty.
			String retSrc = "";
			// 生成一個請求物件

			HttpPost httpRequest = new HttpPost(WebAPI.LeaveAPI);

			// 添加數據
			List<NameValuePair> values = new ArrayList<NameValuePair>();
		
			values.add(new BasicNameValuePair("t_no", t_no));
			values.add(new BasicNameValuePair("b_no", b_no));
			values.add(new BasicNameValuePair("year", year));
			values.add(new BasicNameValuePair("month", month));
			values.add(new BasicNameValuePair("day", day));
			values.add(new BasicNameValuePair("absent", absent));
			values.add(new BasicNameValuePair("absent_ps", absent_ps));

			// 發出http請求
			try
			{
				// 設置請求參數
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				// 取的HttpClient物件
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 請求http並取得HttpResponse物件
				HttpResponse httpResponse = httpClient.execute(httpRequest);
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

		@SuppressLint("CommitPrefEdits") @Override
		protected void onPostExecute(String result)
		{
			if (!result.isEmpty())
			{

				try
				{
					JSONObject jsonObject = new JSONObject(result);
					
					// A missing isSuccess reads as false and shows the failure dialog.
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					
					if(isSuccess)
					{
						// Unlike UploadLeave0, no screen is started, so the previous screen in the
						// back stack shows again.
						finish();
					}
					else
					{
						new ShowAlertDialog(mContext).showCustomMessage("失败", "上传请假资料失败");
					}
				}
				catch (JSONException e)
				{
					mShowAlertDialog.closeLoadingDialog();
					mShowAlertDialog = null;
					e.printStackTrace();
				}
				
			} else {
				new ShowAlertDialog(mContext).showCustomMessage("失败", "上传请假资料失败");
			}
			
			// Runs after every branch and closes the dialog unless the JSON catch already did.
			if (mShowAlertDialog != null)
			{
				mShowAlertDialog.closeLoadingDialog();
			}
			mShowAlertDialog = null;
			super.onPostExecute(result);
		}
		
		
		
	}
	
	
}
