/*
 * Shows and edits one baby's development entries, season by season: on start it posts the user id
 * and b_no to the perform endpoint, and the response fills three shared collections: season
 * labels, per-season question rows, and saved answers keyed by season. Choosing a season from the
 * label dialog calls setBaby and setCheck, which redraw the table. setBaby writes the saved
 * answers into the answer cells. setCheck writes each question into its row label and its five
 * choices into that row's option list. Tapping an answer cell opens those options. The upload
 * button posts the six answers and the selected season, then closes the screen if the server
 * reports success.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发育信息
public class PerformContentActivity extends Activity {
	/**
	 * Log tag for every Log.i call here, including the raw server replies.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Context for the dialogs, toasts and network check; it is this activity itself.
	 */
	Context mContext;

	ImageView select;
	TextView season,week;//周数
	/**
	 * Row labels; setCheck fills them with the "sub" text of up to six perform entries for the
	 * shown season.
	 */
	TextView t1,t2,t3,t4,t5,t6;
	/**
	 * Answer cells for the same six rows; setBaby fills them, a choice dialog changes them, and
	 * upload sends their text as a to f.
	 */
	TextView tt1,tt2,tt3,tt4,tt5,tt6;
	TextView baby;
	/**
	 * Question table, visible only while the shown season has at least one perform entry.
	 */
	TableLayout tb0;
	RelativeLayout sel_season;
	/**
	 * Season sent on upload; the load task sets it from b_season and the picker sets it to the
	 * chosen list index.
	 */
	String select_season;//当前选择的是第几周
	/**
	 * Choices for row 1 (and likewise sel2 to sel6 for rows 2 to 6), each the a to e strings of
	 * that row's perform entry.
	 */
	List<String> sel1;
	List<String> sel2;
	List<String> sel3;
	List<String> sel4;
	List<String> sel5;
	List<String> sel6;



	ImageView btback,upload;
	TextView tvTitle;//标题

	/**
	 * Loading dialog shared by the click handler or onCreate that opens it and the task's
	 * onPostExecute that closes it and sets it to null.
	 */
	ShowAlertDialog mShowAlertDialog;
	SharedPreferences mSharedPreferences;

	/**
	 * Season labels in server order; a label's index is treated as its season number.
	 */
	List<String> seasonsList=new ArrayList<String>();//周数列表
	/**
	 * Saved answers keyed by season; a repeated season in the reply keeps the last object put.
	 */
	Map<Integer,JSONObject> mapBaby=new HashMap<Integer, JSONObject>();//宝宝的数据，并非每周都有，只有我们填写了才有数据
	/**
	 * Every perform entry from the reply, all seasons mixed; setT and setCheck scan it for one
	 * season.
	 */
	List<JSONObject> performList=new ArrayList<JSONObject>();//所有周数的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除窗口标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_perform_content);
		mContext = this;
		Bundle mBundle=getIntent().getExtras();
		// b_no is sent with both the load and the upload request.
		final String b_no=mBundle.getString("b_no");

		sel_season=(RelativeLayout)this.findViewById(R.id.sel_season);
		btback = (ImageView)findViewById(R.id.ivBack);
		season=(TextView)this.findViewById(R.id.season);
		week=(TextView)this.findViewById(R.id.week);
		t1=(TextView)this.findViewById(R.id.t1);
		t2=(TextView)this.findViewById(R.id.t2);
		t3=(TextView)this.findViewById(R.id.t3);
		t4=(TextView)this.findViewById(R.id.t4);
		t5=(TextView)this.findViewById(R.id.t5);
		t6=(TextView)this.findViewById(R.id.t6);
		tt1=(TextView)this.findViewById(R.id.tt1);
		tt2=(TextView)this.findViewById(R.id.tt2);
		tt3=(TextView)this.findViewById(R.id.tt3);
		tt4=(TextView)this.findViewById(R.id.tt4);
		tt5=(TextView)this.findViewById(R.id.tt5);
		tt6=(TextView)this.findViewById(R.id.tt6);
		baby=(TextView)this.findViewById(R.id.baby);
		select=(ImageView)this.findViewById(R.id.image);
		tb0=(TableLayout)this.findViewById(R.id.tb01);
		upload=(ImageView)this.findViewById(R.id.btn_upload);
		
		// Starts hidden; setCheck shows it once entries exist for the shown season.
		tb0.setVisibility(View.GONE);


		sel1=new ArrayList<String>();
		sel2=new ArrayList<String>();
		sel3=new ArrayList<String>();
		sel4=new ArrayList<String>();
		sel5=new ArrayList<String>();
		sel6=new ArrayList<String>();



		// Season picker: the chosen index becomes the displayed season, the upload season, and the
		// key for setBaby and setCheck.
		sel_season.setOnClickListener(new View.OnClickListener() {

			@Override  
			public void onClick(View v) {
				String[] items = null;
				int selected=0;
				if(seasonsList != null){
					items = new String[seasonsList.size()];
					items =seasonsList.toArray(items);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Item 0 is drawn as checked, but nothing changes until an item is tapped, since
				// only onClick updates the screen.
				builder.setSingleChoiceItems(items, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(seasonsList != null ){
									if(seasonsList.size() > 0){
										String sel=seasonsList.get(item);
										Log.i(TAG, "sel="+sel);
										// The list index, not the label text, becomes
										// select_season, so index 2 uploads "2" and looks up
										// season 2.
										select_season=""+item;
										// A label such as "X(Y)" becomes "X,Y" and splits into
										// ["X","Y"], giving season text X and week Y; a label
										// without parentheses yields one part, so the week is
										// blanked.
										String[] ay=sel.replace("(", ",").replace(")", "").split(",");
										Log.i(TAG, "ay="+ay);
										if(ay.length > 0){
											Log.i(TAG, "ay[0]="+ay[0]);
											Log.i(TAG, "ay[1]="+(ay.length > 1 ? ay[1] : ""));
											season.setText(ay[0]);
											week.setText(ay.length > 1 ? ay[1].replace(")", "") : "");
										}

										// Cleared first because setBaby leaves the cells untouched
										// when no saved answers exist for the chosen season.
										tt1.setText("");
										tt2.setText("");
										tt3.setText("");
										tt4.setText("");
										tt5.setText("");
										tt6.setText("");
										setBaby(item);
										
										// Rebuilds row labels and option lists so the answer
										// dialogs offer this season's choices.
										setCheck(item);

									}
								}

								dialog.cancel();
								
							}
						});
				builder.show();
			}
		});

		// Row 1 answer picker; rows 2 to 6 below repeat it with their own list and cell. If the
		// season has fewer rows, the list is empty and the dialog shows no items.
		tt1.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				String[] items = null;
				int selected=0;

				if(sel1 != null){
					items = new String[sel1.size()];
					items =sel1.toArray(items);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(items, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(sel1 != null ){
									if(sel1.size() > 0){
										// The tapped choice text is copied into the cell and will
										// be sent on upload.
										String s=sel1.get(item);
										tt1.setText(s);
									}
								}
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		tt2.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				String[] items = null;
				int selected=0;
				if(sel2 != null){
					items = new String[sel2.size()];
					items =sel2.toArray(items);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(items, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(sel2 != null ){
									if(sel2.size() > 0){
										String s=sel2.get(item);
										tt2.setText(s);
									}
								}
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		tt3.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				String[] items = null;
				int selected=0;
				if(sel3 != null){
					items = new String[sel3.size()];
					items =sel3.toArray(items);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(items, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(sel3 != null ){
									if(sel3.size() > 0){
										String s=sel3.get(item);
										tt3.setText(s);
									}
								}
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		tt4.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				String[] items = null;
				int selected=0;
				if(sel4 != null){
					items = new String[sel4.size()];
					items =sel4.toArray(items);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(items, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(sel4 != null ){
									if(sel4.size() > 0){
										String s=sel4.get(item);
										tt4.setText(s);
									}
								}
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		tt5.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				String[] items = null;
				int selected=0;
				if(sel5 != null){
					items = new String[sel5.size()];
					items =sel5.toArray(items);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(items, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(sel5 != null ){
									if(sel5.size() > 0){
										String s=sel5.get(item);
										tt5.setText(s);
									}
								}
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		tt6.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				String[] items = null;
				int selected=0;
				if(sel6 != null){
					items = new String[sel6.size()];
					items =sel6.toArray(items);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(items, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(sel6 != null ){
									if(sel6.size() > 0){
										String s=sel6.get(item);
										tt6.setText(s);
									}
								}
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Sends the six answer cells; the loading dialog opened here is closed by
		// SetPerformTask.onPostExecute.
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppNetworkStatus.isNetworkAvailable(mContext) == true) {
					mShowAlertDialog = new ShowAlertDialog(mContext);
					mShowAlertDialog.setLoadingDialog(getString(R.string.app_name),"上传资料中");
					String a,b,c,d,e,f;
					a="";b="";c="";d="";e="";f="";
					// An empty cell stays "" so every field is still sent, blank when unanswered.
					if(!tt1.getText().toString().isEmpty()){
						a=tt1.getText().toString();
					}
					if(!tt2.getText().toString().isEmpty()){
						b=tt2.getText().toString();
					}
					if(!tt3.getText().toString().isEmpty()){
						c=tt3.getText().toString();
					}
					if(!tt4.getText().toString().isEmpty()){
						d=tt4.getText().toString();
					}
					if(!tt5.getText().toString().isEmpty()){
						e=tt5.getText().toString();
					}
					if(!tt6.getText().toString().isEmpty()){
						f=tt6.getText().toString();
					}
					
					// Sends select_season as last set by the load task or the picker, not a value
					// read from the season text view.
					new SetPerformTask(GlobalValues.g_user_id, 
							b_no, 
							select_season,
							a,
							b,
							c,
							d,
							e,
							f)
					.execute();
					
				}else{
					new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name),"您网路未开启"); 
				}
				
			}
			
		});
		
		// Initial load; without network only a message is shown and all lists stay empty.
		if (AppNetworkStatus.isNetworkAvailable(mContext) == true) {
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(getString(R.string.app_name),"取得资料中");
			new ShowPerformTask(GlobalValues.g_user_id,b_no).execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name),"您网路未开启"); 
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Writes the "sub" text of the first six perform entries whose "season" equals the argument
	 * into t1 to t6, in list order. A JSONException stops the scan, keeping rows already written.
	 * setCheck, called after it, clears and rewrites the same labels.
	 */
	private void setT(int season){
		int row=0;
		try {
			if(performList !=null){
				int size=performList.size();
				for (int xx=0;xx<size;xx++) {
					JSONObject jRet=performList.get(xx);
					int ss=jRet.getInt("season");
					if(ss ==season){
						String sub=jRet.getString("sub");

						// row counts matches written so far; at 6 the next match ends the loop.
						if(row ==0){
							t1.setText(sub);
							row++;
						}else if(row ==1){
							t2.setText(sub);
							row++;
						}else if(row ==2){
							t3.setText(sub);
							row++;
						}else if(row ==3){
							t4.setText(sub);
							row++;
						}else if(row ==4){
							t5.setText(sub);
							row++;
						}else if(row ==5){
							t6.setText(sub);
							row++;
						}else if(row ==6){
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears all six labels and option lists, then for the first six perform entries of the
	 * season, in list order, sets the row label to "sub" and the option list to the five strings a
	 * to e. For example, three matches fill rows 1 to 3 and leave rows 4 to 6 blank with empty
	 * lists. Shows the table if any entry matched, hides it otherwise, and returns true. A
	 * JSONException returns false and leaves visibility unchanged.
	 */
	private boolean setCheck(int season){
		boolean ok=false;//判断本周是否有数据
		int row=0;
		// rows past this season's items keep nothing of another season's
		for (TextView t : new TextView[] { t1, t2, t3, t4, t5, t6 }) t.setText("");
		// Emptied so a row with no entry for this season opens an empty dialog rather than an
		// earlier season's choices.
		for (List<String> sel : Arrays.asList(sel1, sel2, sel3, sel4, sel5, sel6)) sel.clear();
		try {
			if(performList !=null){
				int size=performList.size();
				for (int xx=0;xx<size;xx++) {
					JSONObject jRet=performList.get(xx);
					int ss=jRet.getInt("season");
					if(ss ==season){
						// Any single match is enough to make the table visible.
						ok=true;
						// getString throws JSONException if any of these keys is missing, which
						// aborts the rest of the scan.
						String sub=jRet.getString("sub");
						String a=jRet.getString("a");
						String b=jRet.getString("b");
						String c=jRet.getString("c");
						String d=jRet.getString("d");
						String e=jRet.getString("e");
						if(row ==0){
							t1.setText(sub);
							if(sel1 != null){
								sel1.clear();
								sel1.add(a);
								sel1.add(b);
								sel1.add(c);
								sel1.add(d);
								sel1.add(e);
							}
							row++;
						}else if(row ==1){
							t2.setText(sub);
							if(sel2 != null){
								sel2.clear();
								sel2.add(a);
								sel2.add(b);
								sel2.add(c);
								sel2.add(d);
								sel2.add(e);
							}
							row++;
						}else if(row ==2){
							t3.setText(sub);
							if(sel3 != null){
								sel3.clear();
								sel3.add(a);
								sel3.add(b);
								sel3.add(c);
								sel3.add(d);
								sel3.add(e);
							}
							row++;
						}else if(row ==3){
							t4.setText(sub);
							if(sel4 != null){
								sel4.clear();
								sel4.add(a);
								sel4.add(b);
								sel4.add(c);
								sel4.add(d);
								sel4.add(e);
							}
							row++;
						}else if(row ==4){
							t5.setText(sub);
							if(sel5 != null){
								sel5.clear();
								sel5.add(a);
								sel5.add(b);
								sel5.add(c);
								sel5.add(d);
								sel5.add(e);
							}
							row++;
						}else if(row ==5){
							t6.setText(sub);
							if(sel6 != null){
								sel6.clear();
								sel6.add(a);
								sel6.add(b);
								sel6.add(c);
								sel6.add(d);
								sel6.add(e);
							}
							row++;
						}else if(row ==6){
							ok=true;
							break;
						}
					}
				}
				// Reached only when the loop finishes without an exception.
				if(ok){
					tb0.setVisibility(View.VISIBLE);
				}else{
					tb0.setVisibility(View.GONE);
				}
				// Reports that the scan finished, whether or not anything matched; ok only decides
				// visibility.
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//=================================================================
	//宝宝同周的体态信息
	private boolean setBaby(int season){
		// Copies the saved answers a to f for the given season into tt1 to tt6 and returns whether
		// an entry was found. With no entry the cells keep their current text, so the picker
		// clears them first. A missing key throws partway, leaving earlier cells set and returning
		// false.
		if(mapBaby!=null){
			Set<Integer> keys=mapBaby.keySet();
			Iterator<Integer> it=keys.iterator();
			boolean found=false;
			while (it.hasNext()) {
				// Keys are compared one by one; the first equal key is the only entry used, and
				// the loop then stops.
				int ss=it.next();
				if(ss ==season){
					try {
						JSONObject jRet=mapBaby.get(ss);
						String a=jRet.getString("a");
						String b=jRet.getString("b");
						String c=jRet.getString("c");
						String d=jRet.getString("d");
						String e=jRet.getString("e");
						String f=jRet.getString("f");
						
						// Both branches store the string as read; an empty value yields an empty
						// cell.
						if(!a.isEmpty()){
							tt1.setText(a);
						}else{
							tt1.setText("");
						}
						if(!b.isEmpty()){
							tt2.setText(b);
						}else{
							tt2.setText("");
						}
						if(!c.isEmpty()){
							tt3.setText(c);
						}else{
							tt3.setText("");
						}
						if(!d.isEmpty()){
							tt4.setText(d);
						}else{
							tt4.setText("");
						}
						if(!e.isEmpty()){
							tt5.setText(e);
						}else{
							tt5.setText("");
						}
						
						if(!f.isEmpty()){
							tt6.setText(f);
						}else{
							tt6.setText("");
						}
						// Set only when all six keys were read, so a partial read returns false.
						found=true;
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Stops after the matching key even if reading it failed.
					break;
				}
			}
			return found;
		}
		return false;
	}



	// ****************************************************************
	// 上传孕期信息保存数据
	private class SetPerformTask extends AsyncTask<String, Integer, String> {
		/**
		 * Form values for one upload, captured when the upload button is tapped so later edits do
		 * not affect this request.
		 */
		String id; 
		String b_no;
		String season;//第几周
		String a ; 
		String b ; 
		String c ; 
		String d ; 
		String e ; 
		String f ; 

		/**
		 * Values are stored as given; blank answers arrive as "" from the upload handler.
		 */
		public SetPerformTask(String id,
				String b_no,
				String season,//第几周
				String a,
				String b,
				String c,
				String d,
				String e,
				String f) {
			this.id = id;
			this.b_no = b_no;
			this.season = season;
			this.a =a ; 
			this.b =b ; 
			this.c =c ; 
			this.d =d ; 
			this.e =e ; 
			this.f =f ; 
		}

		/**
		 * Posts id, b_no, season and a to f as a UTF-8 form to the save endpoint and returns the
		 * body only on HTTP 200. Any other status or any exception gives "", which onPostExecute
		 * treats as failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(WebAPI.PerformOKAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", this.id));
			values.add(new BasicNameValuePair("b_no", this.b_no));
			
			values.add(new BasicNameValuePair("season", this.season));
			values.add(new BasicNameValuePair("a", this.a));
			values.add(new BasicNameValuePair("b", this.b));
			values.add(new BasicNameValuePair("c", this.c));
			values.add(new BasicNameValuePair("d", this.d));
			values.add(new BasicNameValuePair("e", this.e));
			values.add(new BasicNameValuePair("f", this.f));
			
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values,
						"UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = null;
				httpResponse = httpClient.execute(httpRequest);
				// A non-200 reply is treated like a network error, and its body is not read.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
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
		@SuppressLint("SetJavaScriptEnabled")
		protected void onPostExecute(String result) {
			// Runs on the UI thread and always closes the loading dialog before looking at the
			// result.
			mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			// Empty means no 200 body was obtained, so a generic upload-failed message is shown.
			if (result.isEmpty()) {
				new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "上传失败");
			} else {
				try {
					JSONObject jsonRet = new JSONObject(result);
					boolean isSuccess = jsonRet.getBoolean("isSuccess");
					String message=jsonRet.optString("message");
					// On success the activity finishes after a toast; otherwise the server's
					// "message" is shown, or "" if absent.
					if (isSuccess) {
						Toast.makeText(mContext, "上传成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name),message); 
					}
				} catch (JSONException e1) {
					if (mShowAlertDialog != null) {
						mShowAlertDialog.closeLoadingDialog();
					}
					mShowAlertDialog = null;
					e1.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}//=================================================
	
	
	// ****************************************************************
	// 显示发育信息数据
	private class ShowPerformTask extends AsyncTask<String, Integer, String> {
		/**
		 * Request fields for the single load made from onCreate.
		 */
		String id; 
		String b_no;
		

		public ShowPerformTask(String id,String b_no) {
			this.id = id;
			this.b_no = b_no;
		}

		/**
		 * Same request pattern as the upload task, sent to the perform endpoint with only id and
		 * b_no; returns "" unless HTTP 200 arrives without an exception.
		 */
		@Override
		protected String doInBackground(String... params) {
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(WebAPI.PerformAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", this.id));
			values.add(new BasicNameValuePair("b_no", this.b_no));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values,
						"UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = null;
				httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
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
		@SuppressLint("SetJavaScriptEnabled")
		protected void onPostExecute(String result) {
			// Closes the loading dialog from onCreate; an empty result then ends silently with all
			// lists still empty.
			mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			if (result.isEmpty()) {
			} else {
				try {
					JSONObject jsonRet = new JSONObject(result);
					boolean isSuccess = jsonRet.getBoolean("isSuccess");
					String message=jsonRet.optString("message");
					if (isSuccess) {
						// b_season is the server's current season; it is both the upload season
						// and a zero-based index into the label list.
						int b_season=jsonRet.getInt("b_season");
						select_season=""+b_season;
						// optString gives a JSON array's text form, which is parsed again below; a
						// missing key gives "" and that parse throws, ending the update.
						String list=jsonRet.optString("list");//周数列表
						String perform=jsonRet.optString("perform");
						String baby=jsonRet.optString("baby");
						
						// Labels are appended, which relies on this task running once per
						// activity.
						JSONArray list_array=new JSONArray(list);
						for(int jj=0;jj<list_array.length();jj++){
							String s=list_array.getString(jj);
							seasonsList.add(s);
						}
						
						//显示当前周
						if(seasonsList !=null && seasonsList.size() >0){
							// For example, b_season 3 shows label 3 and later selects perform
							// entries whose season is 3.
							String currentSeason=seasonsList.get(b_season);
							Log.i(TAG, "currentSeason="+currentSeason);
							String[] ay=currentSeason.replace("(", ",").replace(")", "").split(",");
							Log.i(TAG, "ay="+ay);
							if(ay.length > 0){
								Log.i(TAG, "ay[0]="+ay[0]);
								Log.i(TAG, "ay[1]="+(ay.length > 1 ? ay[1] : ""));
								season.setText(ay[0]);
								week.setText(ay.length > 1 ? ay[1].replace(")", "") : "");
							}
						}
						
						
						// All entries are kept; filtering by season happens in setT and setCheck.
						JSONArray perform_array=new JSONArray(perform);
						for(int jj=0;jj<perform_array.length();jj++){
							JSONObject jper=perform_array.getJSONObject(jj);
							performList.add(jper);
						}
						
						// Row labels for the current season are drawn before the saved answers are
						// loaded.
						setT(b_season);
						
						//宝宝同周的体态信息
						if(baby!=null && !baby.isEmpty()){
							// Only parsed when the reply has non-empty "baby" data; each object
							// must carry an int "season" key.
							JSONArray baby_array=new JSONArray(baby);
							for(int jj=0;jj<baby_array.length();jj++){
								JSONObject jbaby=baby_array.getJSONObject(jj);
								int ss=jbaby.getInt("season");
								// Keyed by season so setBaby can find a season's answers without
								// rescanning the array.
								mapBaby.put(ss, jbaby);
							}
						}

						//显示当前选择周的数据
						setBaby(b_season);
						// Fills the current season's answers and options and shows the table,
						// exactly as a picker choice would.
						setCheck(b_season);
						
					} else {
						new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name),message); 
					}
				} catch (JSONException e1) {
					if (mShowAlertDialog != null) {
						mShowAlertDialog.closeLoadingDialog();
					}
					mShowAlertDialog = null;
					e1.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}//=================================================
}
