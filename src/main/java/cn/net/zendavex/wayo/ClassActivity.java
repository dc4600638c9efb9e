/*
 * Lists a baby's scheduled class records and lets the user pick a teaching month-age range and
 * week, then fetches course entries for that choice and opens LessonCourseActivity. Each onResume
 * looks up the views again, reads the baby number, name and area from the intent, and starts
 * SelectLessonTask, which fills the list and copies the first record's age and week into the
 * pickers. The area value decides which string arrays feed the age and week pickers. The next
 * button starts GetCourseTask with the chosen age and week; on success it stores the parsed
 * courses and the selection in GlobalValues before starting the lesson screen. Both tasks use
 * mShowAlertDialog, the loading dialog that each closes and clears when it finishes.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class ClassActivity extends Activity {
	
	private final String TAG = this.getClass().getSimpleName();
	
	Context mContext;
	ImageView btnBack,btnNext;

	SharedPreferences mSharedPreferences;
	ProgressDialog pDialog;
    /**
     * Loading dialog shown while a task runs; each task's onPostExecute closes it and sets the
     * field back to null.
     */
    ShowAlertDialog mShowAlertDialog;
    
    /**
     * id comes from GlobalValues and b_no and b_name from the intent extras; both tasks send id
     * and b_no as form fields.
     */
    String b_no,b_name,id,auth;
    /**
     * Read from the extras with a default of 0; 1 and 2 pick different age and week arrays, and
     * any other value assigns no ages array in onResume.
     */
    int area;
    /**
     * weeks is reloaded from resources on each age choice and on each week tap, so it always
     * matches the age text currently shown.
     */
    String[] ages,weeks;
    TextView bName,sel_age,sel_week;
    
    ListView lstbaby;
    /**
     * SelectLessonTask clears and refills this instance, then notifies babyClassAdapter, which was
     * built on the same list.
     */
    List<Baby_Class> baby_Classes;
    BabyClassAdapter babyClassAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_class);
		
		mContext = this;
		btnBack = (ImageView) findViewById(R.id.ivBack);
		
		//返回上一页
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The views, listeners, list and adapter are set up again on every resume, so coming back
		// from the lesson screen reloads the class records.
		lstbaby = (ListView)findViewById(R.id.list);
		
		btnBack = (ImageView) findViewById(R.id.ivBack);
		btnNext = (ImageView) findViewById(R.id.ivNext);
		sel_age = (TextView) findViewById(R.id.sel_age);
        sel_week = (TextView) findViewById(R.id.sel_week);
        bName = (TextView)findViewById(R.id.b_name);
		
		/** 取得登入帐号及宝宝资料 **/
		Bundle bundle = getIntent().getExtras();
		
		// With no extras, id, b_no, b_name and area keep their earlier values (null and 0 on first
		// start), and the tasks send those.
		if (bundle!=null) {
			id = GlobalValues.g_user_id;
			b_no = bundle.getString("b_no","");
			b_name = bundle.getString("b_name","");
			bName.setText(b_name);
			area = bundle.getInt("area",0);
			Log.i(TAG, "area="+area);
		}

		/** 下一页**/
		GlobalValues.g_type = 0;
		// The age and week text is read at click time, so the request uses whatever
		// SelectLessonTask or the pickers last put there.
		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(AppNetworkStatus.isNetworkAvailable(mContext)){
					mShowAlertDialog = new ShowAlertDialog(mContext);
					mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "取得课程资料中");
				
					String sage = sel_age.getText().toString();
					String sweek = sel_week.getText().toString();
					new GetCourseTask(id,b_no,sage,sweek).execute();
				}else{
					new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
				}
			}
		});
		
		// A fresh list and adapter are created on each resume; SelectLessonTask then fills this
		// list.
		baby_Classes = new ArrayList<Baby_Class>();
		babyClassAdapter = new BabyClassAdapter(mContext,baby_Classes);
		lstbaby.setAdapter(babyClassAdapter);
		
		/* 判断网路是否开启 */
		if(AppNetworkStatus.isNetworkAvailable(mContext)){
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "取得资料中");
			
			// Runs asynchronously, so the default age set below is written first and later
			// replaced by the first record's age and week when the response arrives on the UI
			// thread.
			new SelectLessonTask(id,b_no).execute();
			
		}else{
			new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
		}
		
		// 月龄段预设为07-09
		if (area==1) {
			// Only the age gets a default here; sel_week is not reset until an age is picked or
			// the records arrive.
			sel_age.setText("07-09");
			ages = getResources().getStringArray(R.array.month0);
		}
		// 月龄段预设为3
		else if (area==2) {
			sel_age.setText("3");
			ages = getResources().getStringArray(R.array.month00);
		}
		// 选择教学月龄段
		sel_age.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 建立新的AlertDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("请选择授课月龄段")
						// 设定取消
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setItems(ages,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// which is the tapped row's index into ages.
										String selMonth = ages[which];
										sel_age.setText(selMonth);
				
										if (area==1) {
											// For area 1, the ranges 25-30 and 31-36 use week1 and
											// every other range uses week0. Picking an age also
											// resets the week to the first entry of the new array,
											// so choosing 25-30 shows week1[0].
											if (selMonth.equals("25-30") || selMonth.equals("31-36") ) {
												// 25-36个月
												weeks = getResources().getStringArray(R.array.week1);
												sel_week.setText(weeks[0]);
											}
											else{
												// 其他月龄段
												weeks = getResources().getStringArray(R.array.week0);
												sel_week.setText(weeks[0]);
											}
										}else {
											// Any area other than 1, including 0, uses week00.
											weeks = getResources().getStringArray(R.array.week00);
											sel_week.setText(weeks[0]);
										}
									}
								});
				builder.show();
			}
		});
		
		// 选择教学周次
		sel_week.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Recomputes weeks from the age text, so the list also matches an age set by
				// SelectLessonTask rather than by the age picker.
				String selMonth = sel_age.getText().toString();
				
				if (area==1) {
					if (selMonth.equals("25-30") || selMonth.equals("31-36") ) {
						// 25-36个月
						weeks = getResources().getStringArray(R.array.week1);
					}
					else{
						// 其他月龄段
						weeks = getResources().getStringArray(R.array.week0);
					}
				} else {
					weeks = getResources().getStringArray(R.array.week00);
				}
				
				// 建立新的AlertDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("请选择授课周次")
						// 设定取消
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setItems(weeks,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String selWeek = weeks[which];
										sel_week.setText(selWeek);
									}
								});
				builder.show();
			}
		});
	}
	
	/******************************************************************
	 * 取得课程资料
	 ******************************************************************/
	private class GetCourseTask extends AsyncTask<String, Integer, String> {

		/**
		 * Values captured when the task is built on the UI thread, so picker changes made later do
		 * not alter a request that is already running.
		 */
		String id,b_no,sage,sweek;
		
		/* 建構子 */
        public GetCourseTask(String id, String b_no, String sage, String sweek){
            this.id = id;
            this.b_no = b_no;
            this.sage = sage;
            this.sweek = sweek;
        }
        
		/**
		 * Posts id, b_no, sage and sweek as a UTF-8 form to BabyCourseAPI and returns the body
		 * only on HTTP 200. Any other status or any exception returns an empty string, which
		 * onPostExecute treats as failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			String retSrc = "";
	        HttpPost httpRequest = new HttpPost(WebAPI.BabyCourseAPI);
	        
	        List<NameValuePair> values = new ArrayList<NameValuePair>();
	        values.add(new BasicNameValuePair("id", id));
	        values.add(new BasicNameValuePair("b_no", b_no));
	        values.add(new BasicNameValuePair("sage", sage));
	        values.add(new BasicNameValuePair("sweek", sweek));
	        
	        try {
	            // 設定字元編碼
	            httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));

	            // 建構HttpClient物件
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            // 接收回應物件
	            HttpResponse httpResponse = httpClient.execute(httpRequest);
	            
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                retSrc = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);	// 取得回應結果
	                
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
		
		protected void onPreExecute() {
            super.onPreExecute();
        }

	
		@SuppressLint("CommitPrefEdits")
		@Override
		protected void onPostExecute(String result) {
			
			// An empty result means a non-200 reply or an exception, and shows the failure
			// message. A reply whose isSuccess is false shows nothing and only closes the dialog.
			if (!result.isEmpty()) {
				
				try {
	                JSONObject jsonObject = new JSONObject(result);
	                // optBoolean yields false when isSuccess is missing or is not a boolean.
	                boolean isSuccess = jsonObject.optBoolean("isSuccess");
	                                
	                if (isSuccess) {
	                	
	                	// optString returns an empty string when course is absent; new JSONArray
	                	// then throws JSONException, which the catch below handles.
	                	String courses = jsonObject.optString("course");
	                	JSONArray jsonArray = new JSONArray(courses);
	                	
	                	// Replaces the global list on each success, giving entries ids 0 to n-1 in
	                	// response order and an empty answer. getString throws when any field is
	                	// missing, so the loop stops with only the earlier entries added.
	                	GlobalValues.g_Baby_Courses = new ArrayList<Baby_Course>();
		            	for (int i=0; i<jsonArray.length(); i++){
		            		JSONObject jsonObject1 = jsonArray.getJSONObject(i);
		            		
		            		Baby_Course baby_Course = new Baby_Course();
		            		baby_Course.setId(i);
		            		baby_Course.setZone(jsonObject1.getString("zone"));
		            		baby_Course.setSn(jsonObject1.getString("sn"));
		            		baby_Course.setName(jsonObject1.getString("name"));
		            		baby_Course.setAct(jsonObject1.getString("act"));
		            		baby_Course.setQ(jsonObject1.getString("q"));
		            		baby_Course.setGoal(jsonObject1.getString("goal"));
		            		baby_Course.setA(jsonObject1.getString("a"));
		            		baby_Course.setB(jsonObject1.getString("b"));
		            		baby_Course.setC(jsonObject1.getString("c"));
		            		baby_Course.setAns("");
		            		
		            		GlobalValues.g_Baby_Courses.add(baby_Course);
		            	}// }End for
		            	
		            	// Only a non-empty list opens the lesson screen; an empty course array
		            	// just closes the dialog without a message.
		            	if (GlobalValues.g_Baby_Courses!=null && GlobalValues.g_Baby_Courses.size()>0){	
							Intent intent = new Intent(mContext, LessonCourseActivity.class);
							GlobalValues.g_age = sel_age.getText().toString();
	        	            GlobalValues.g_week = sel_week.getText().toString();
		            		
	        	            // Both the global index and the c_id extra start the lesson screen at
	        	            // the first course, and g_course_size records how many were parsed.
	        	            GlobalValues.g_c_id = 0;
	        	            GlobalValues.g_course_size = GlobalValues.g_Baby_Courses.size();
	        	            intent.putExtra("c_id", 0);
	        	            startActivity(intent);
		            	}// }End if
	                }// }End if (isSuccess) 

	            } catch (JSONException e) {
	            	if (mShowAlertDialog!=null)
	            		mShowAlertDialog.closeLoadingDialog();
	            	
	            	mShowAlertDialog = null;
	                e.printStackTrace();
	            }
	        } else {
	        	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "取得资料失败");
	        }	// }End if (!result.isEmpty())

	        // Runs on every path, so the loading dialog is closed whether the request succeeded,
	        // failed, or could not be parsed.
	        if (mShowAlertDialog!=null)
	        	mShowAlertDialog.closeLoadingDialog();
	        
	        mShowAlertDialog = null;
	        
	        super.onPostExecute(result);
		}
	}
	
	
	/**
	 * 读取宝宝课程记录 并判断是否有排课记录
	 */
	private class SelectLessonTask extends AsyncTask<String, Integer, String> {

		String id,b_no;
		
		/** 建構子 */
        public SelectLessonTask(String id,String b_no){
            this.id = id;
            this.b_no = b_no;
        }
        
		/**
		 * Posts id and b_no as a UTF-8 form to BabyClassAPI and returns the body only on HTTP 200;
		 * any other status or any exception returns an empty string.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			String retSrc = "";
	        HttpPost httpRequest = new HttpPost(WebAPI.BabyClassAPI);
	        
	        List<NameValuePair> values = new ArrayList<NameValuePair>();
	        values.add(new BasicNameValuePair("id", id));
	        values.add(new BasicNameValuePair("b_no", b_no));
	        
	        try {
	            // 設定字元編碼
	            httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));

	            // 建構HttpClient物件
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            // 接收回應物件
	            HttpResponse httpResponse = httpClient.execute(httpRequest);
	            
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                retSrc = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);	// 取得回應結果
	                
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
		
		protected void onPreExecute() {
            super.onPreExecute();
        }

	
		@SuppressLint("CommitPrefEdits")
		@Override
		protected void onPostExecute(String result) {
			
			if (!result.isEmpty()) {
	            try {
	                JSONObject jsonObject = new JSONObject(result);
	                boolean isSuccess = jsonObject.optBoolean("isSuccess");
	                                
	                if (isSuccess) {
	                	
	                	String list = jsonObject.optString("list");
		            	
	                	// optString returns an empty string rather than null when list is absent,
	                	// so that case reaches new JSONArray and throws JSONException.
	                	if (list!=null){
	                		JSONArray jsonArray = new JSONArray(list);
			            	if (baby_Classes!=null)
			            	baby_Classes.clear();
			            	
			            	for (int i=0; i<jsonArray.length(); i++){
			            		Baby_Class baby_Class = new Baby_Class();
			            		JSONObject jsonObject1 = jsonArray.getJSONObject(i);
			            		
			            		// Class ids are 1-based (i+1), while course ids in GetCourseTask
			            		// start at 0.
			            		baby_Class.setId(i+1);
			            		baby_Class.setAge(jsonObject1.getString("sage"));
			            		baby_Class.setWeek(jsonObject1.getString("sweek"));
			            		baby_Class.setAbsent(jsonObject1.getString("absent"));
			            		baby_Class.setDate(jsonObject1.getString("date"));
			            		baby_Class.setL_no(jsonObject1.getString("l_no"));
			            		baby_Class.setArea(area);
			            		
			            		// Only the first record in response order sets the picker text,
			            		// overriding the default age chosen in onResume; an empty list
			            		// leaves the pickers unchanged.
			            		if (i==0){		
			            			// 有排课记录 同时更改月龄段跟周次
			            			sel_age.setText(jsonObject1.getString("sage"));
			                        sel_week.setText(jsonObject1.getString("sweek"));
				            	}
			            		baby_Classes.add(baby_Class);
			            	}
			            	
			            	// Called once after the whole list is rebuilt, so the ListView redraws
			            	// with the new records.
			            	if (babyClassAdapter!=null)
		            		babyClassAdapter.notifyDataSetChanged();
	                	}
		            	
	                }// }End if (isSuccess) 

	            } catch (JSONException e) {
	            	if (mShowAlertDialog!=null)
	            		mShowAlertDialog.closeLoadingDialog();
	            	mShowAlertDialog = null;
	                e.printStackTrace();
	            }
	        } else {
	        	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "取得资料失败");
	        }	// }End if (!result.isEmpty())

	        // Closes the loading dialog on every path, including an empty result or a parse error.
	        if (mShowAlertDialog!=null)
	        	mShowAlertDialog.closeLoadingDialog();
	        
	        mShowAlertDialog = null;
	        
	        super.onPostExecute(result);
		}
	}
}
