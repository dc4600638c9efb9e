/*
 * Shows one child's profile form and keeps it in step with a web service through form-encoded HTTP
 * POSTs that answer in JSON. onCreate reads the launch extras and picks one of two flows. In add
 * mode it shows a blank form and a placeholder photo with no delete icon. Otherwise it loads the
 * record through BabyInfoTask. isBaby decides which fields can be edited, and most fields are
 * filled from pick-lists or date pickers. The edit icon uploads the whole form through
 * AddOKBabyInfoTask or SetBabyInfoTask, and the delete icon runs DelBabyInfoTask. Each task
 * returns the response body or an empty string, then reports the result and closes the shared
 * loading dialog.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.zendavex.wayo.utils.RoundedTransformationBuilder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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

/**
 * Fields here are shared between onCreate's listeners and the inner tasks, which read the form
 * views and the key and b_no values directly instead of taking them as task arguments.
 */
public class BabyInfoActivity extends Activity {
	private final String TAG = this.getClass().getSimpleName();
	ImageView profile_pic;
	/**
	 * Read once from the "isBaby" extra, where Bundle.getBoolean gives false when the extra is
	 * absent; it only affects which views are enabled, not what gets uploaded.
	 */
	boolean isBaby = false;
	ProgressDialog pDialog;
	/**
	 * ivDel is hidden in add mode, so deleting is only reachable for an existing record.
	 */
	ImageView btnBack, ivDel, btnEdit; // Back Btn
	TextView tvName;
	Context mContext;
	ProgressBar progressBar;
	/**
	 * Holds the loading dialog of the task that is running. Each task's onPostExecute closes it
	 * and sets it to null. Starting a second task before the first finishes replaces the
	 * reference, so the first task then closes the second one's dialog.
	 */
	ShowAlertDialog mShowAlertDialog;
	
	/**
	 * et01 and et16 to et18 take typed text; the other fields only get text from pickers or from
	 * the server. Both kinds are read back with getText().toString() when uploading.
	 */
	EditText et01, et16, et17, et18;
	TextView et02, et03, et04, et05, et06, et07, et08, et09, et10,
		et11,et12,et13,et14,et15;
	
	/**
	 * Formats picked dates as zero-padded year-month-day, so month index 2 and day 5 come out as
	 * "-03-05" at the end.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Captured when the activity is built, so both date pickers always open on that day rather
	 * than on the date already shown in the field.
	 */
	private Calendar m_Calendar = Calendar.getInstance();
	/**
	 * Filled from resources in onCreate; each picker's tapped index goes straight into the
	 * matching array, so list order in resources is the order shown.
	 */
	String[] select01,select02,select03,select04,select05,select06,
		select07,select08,select09,select10,select11,select12;
	/**
	 * key is set only when BabyInfoTask succeeds, and SetBabyInfoTask sends it back. An upload
	 * made before the fetch has returned therefore sends whatever key holds at that point (null at
	 * first).
	 */
	String b_no, b_name, id, key, baby_name, t_no, teacher;
	/**
	 * From the "isAdd" extra (default false); chooses the add flow over the view and edit flow
	 * throughout onCreate and in the edit button.
	 */
	boolean add;
	SharedPreferences mSharedPreferences;
	
	private Calendar calBirth = Calendar.getInstance();
	private Calendar calStart = Calendar.getInstance();
	/**
	 * Receives the picked date and writes it into et03. DatePicker months are 0-based like
	 * Calendar.MONTH, so nMonth passes through unchanged and sdf adds one when printing.
	 */
	DatePickerDialog.OnDateSetListener datepickerBirth = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker DatePicker, int nYear, int nMonth, int nDay) {
			calStart.set(Calendar.YEAR, nYear);
			calStart.set(Calendar.MONTH, nMonth);
			calStart.set(Calendar.DAY_OF_MONTH, nDay);
			et03.setText(sdf.format(calStart.getTime()));
		}
	};
	/**
	 * Same as the listener above, but the formatted date goes into et04.
	 */
	DatePickerDialog.OnDateSetListener datepickerStart = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker DatePicker, int nYear, int nMonth, int nDay) {
			calStart.set(Calendar.YEAR, nYear);
			calStart.set(Calendar.MONTH, nMonth);
			calStart.set(Calendar.DAY_OF_MONTH, nDay);
			et04.setText(sdf.format(calStart.getTime()));
		}
	};

	/**
	 * Wires every view and listener. In edit mode it also starts the first fetch, which is why the
	 * network check and loading dialog sit at the end of setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyinfo);
		mContext = this;

		btnBack = (ImageView) findViewById(R.id.ivBack);
		ivDel  = (ImageView) findViewById(R.id.ivDel);
		btnEdit = (ImageView) findViewById(R.id.ivEdit);
		profile_pic = (ImageView) findViewById(R.id.profile_pic);
		tvName = (TextView) findViewById(R.id.b_name);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		et01 = (EditText) findViewById(R.id.et01);
		et02 = (TextView) findViewById(R.id.et02);
		et03 = (TextView) findViewById(R.id.et03);
		et04 = (TextView) findViewById(R.id.et04);
		et05 = (TextView) findViewById(R.id.et05);
		et06 = (TextView) findViewById(R.id.et06);
		et07 = (TextView) findViewById(R.id.et07);
		et08 = (TextView) findViewById(R.id.et08);
		et09 = (TextView) findViewById(R.id.et09);
		et10 = (TextView) findViewById(R.id.et10);
		et11 = (TextView) findViewById(R.id.et11);
		et12 = (TextView) findViewById(R.id.et12);
		et13 = (TextView) findViewById(R.id.et13);
		et14 = (TextView) findViewById(R.id.et14);
		et15 = (TextView) findViewById(R.id.et15);
		et16 = (EditText) findViewById(R.id.et16);
		et17 = (EditText) findViewById(R.id.et17);
		et18 = (EditText) findViewById(R.id.et18);
        // getExtras() is dereferenced directly, so the activity must be started with extras.
        // Missing string keys fall back to "", except those read only in add mode, which have no
        // default.
        Bundle bundle = getIntent().getExtras();
        b_no = bundle.getString("b_no", "");
        b_name = bundle.getString("b_name", "");
        isBaby = bundle.getBoolean("isBaby");
        add = bundle.getBoolean("isAdd", false);
        id = bundle.getString("id", "");
        tvName.setText(b_name);
        // Add mode hides delete, shows the name and teacher passed in, and stops the spinner at
        // once. No fetch is started, so key stays unset.
        if (add) {
        	ivDel.setVisibility(View.GONE);
        	baby_name = bundle.getString("baby_name");
        	t_no = bundle.getString("t_no");
        	teacher = bundle.getString("teacher");
        	et05.setText(teacher);
        	
        	progressBar.setVisibility(View.GONE);
    		tvName.setText(baby_name);
    		// Rounded frame: 5 dp border in R.color.border, 30 dp corner radius, not a full oval;
    		// the same settings are rebuilt for fetched photos in BabyInfoTask.
    		Transformation transformation = new RoundedTransformationBuilder()
    		.borderColor(getResources().getColor(R.color.border))
    		.borderWidthDp(5).cornerRadiusDp(30).oval(false).build();
    		Picasso.with(mContext)
    		.load("http://kindergarten.example/0baby/upload/pic/s.jpg")
    		.resizeDimen(R.dimen.image_dim, R.dimen.image_dim).centerCrop()
    		.transform(transformation).into(profile_pic);
		} else {
			// Edit mode keeps delete visible; the spinner is left as laid out.
			ivDel.setVisibility(View.VISIBLE);
		}
        
        select01 = getResources().getStringArray(R.array.select01);
        select02 = getResources().getStringArray(R.array.select02);
        select03 = getResources().getStringArray(R.array.select03);
        select04 = getResources().getStringArray(R.array.select04);
        select05 = getResources().getStringArray(R.array.select05);
        select06 = getResources().getStringArray(R.array.select06);
        select07 = getResources().getStringArray(R.array.select07);
        select08 = getResources().getStringArray(R.array.select08);
        select09 = getResources().getStringArray(R.array.select09);
        select10 = getResources().getStringArray(R.array.select10);
        select11 = getResources().getStringArray(R.array.select11);
        select12 = getResources().getStringArray(R.array.select12);
		// When isBaby is true, et01 to et08 are locked and et09 to et18 are open. When it is false
		// the two halves swap, except et05, which is disabled in both cases.
		if (isBaby) {
			et01.setEnabled(false); et02.setEnabled(false);
			et03.setEnabled(false); et04.setEnabled(false);
			et05.setEnabled(false); et06.setEnabled(false);
			et07.setEnabled(false); et08.setEnabled(false);
			et09.setEnabled(true); et10.setEnabled(true);
			et11.setEnabled(true); et12.setEnabled(true);
			et13.setEnabled(true); et14.setEnabled(true);
			et15.setEnabled(true); et16.setEnabled(true);
			et17.setEnabled(true); et18.setEnabled(true);			
		} else {
			et01.setEnabled(true); et02.setEnabled(true);
			et03.setEnabled(true); et04.setEnabled(true);
			et05.setEnabled(false); et06.setEnabled(true);
			et07.setEnabled(true); et08.setEnabled(true);
			et09.setEnabled(false); et10.setEnabled(false);
			et11.setEnabled(false); et12.setEnabled(false);
			et13.setEnabled(false); et14.setEnabled(false);
			et15.setEnabled(false); et16.setEnabled(false);
			et17.setEnabled(false); et18.setEnabled(false);			
		}
		
		// Delete asks for confirmation first; only the positive button can start DelBabyInfoTask,
		// the negative one just closes the dialog.
		ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("删除宝贝信息");
				dialog.setMessage("是否要删除宝宝的信息资料?");
				dialog.setPositiveButton("\u7889\u8ba4", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
			            // The network check comes first so no task starts offline. The loading
			            // dialog is stored before execute() so onPostExecute can find it and close
			            // it.
			            if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			                mShowAlertDialog = new ShowAlertDialog(mContext);
			                mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "删除资料中");
			                new DelBabyInfoTask().execute();
			            } else {
			                new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
			            }
						
						// Dismisses the confirmation dialog in both branches, whether or not the
						// task was started.
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// One button serves both save paths; which task runs depends on add, checked after the
		// network test.
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            if (AppNetworkStatus.isNetworkAvailable(mContext)) {
	            	// Edit mode uploads every field with no emptiness check, sending blank values
	            	// as empty strings.
	            	if (!add) {	            		
		                mShowAlertDialog = new ShowAlertDialog(mContext);
		                mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "上传资料中");
		                new SetBabyInfoTask().execute();
	            	} else {
	    		        // Add mode needs et01 to et04 and et06 to et08 to be non-empty before it
	    		        // uploads. et05 and the fields from et09 onward may stay blank. If any
	    		        // required field is empty, a toast is shown and nothing is sent.
	    		        if (!et01.getText().toString().isEmpty() && !et02.getText().toString().isEmpty() && !et03.getText().toString().isEmpty()
	    		        		&& !et04.getText().toString().isEmpty() && !et06.getText().toString().isEmpty()
	    		        		&& !et07.getText().toString().isEmpty() && !et08.getText().toString().isEmpty()
	    		        		) {
	            				mShowAlertDialog = new ShowAlertDialog(mContext);
			                mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "上传资料中");
			                new AddOKBabyInfoTask().execute();	    		        	
	    		        } else
	    		        	Toast.makeText(mContext, "尚有资料未填写", Toast.LENGTH_LONG).show();
	            	}
	            } else {
	                new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
	            }
			}
		});
		
		// The first fetch runs only outside add mode, keyed by the global user id and this
		// record's b_no; the two log lines record those inputs.
		if (!add)
	        if (AppNetworkStatus.isNetworkAvailable(mContext)) {
				mShowAlertDialog = new ShowAlertDialog(mContext);
				mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "取得资料中");
				Log.i(TAG, "id=" + GlobalValues.g_user_id);
				Log.i(TAG, "b_no=" + b_no);
				new BabyInfoTask(GlobalValues.g_user_id, b_no).execute();
	        } else {
	            new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
	        }
		
		// Pattern shared by every picker below: open a single-choice list with item 0 preselected,
		// copy the tapped string into the field, then cancel. Tapping outside leaves the field
		// unchanged.
		et02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select01, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et02.setText(select01[item]);
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Opens a date picker whose result datepickerBirth writes into et03.
		et03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dDialog = new DatePickerDialog(mContext,
				datepickerBirth, m_Calendar.get(Calendar.YEAR),
				m_Calendar.get(Calendar.MONTH),
				m_Calendar.get(Calendar.DAY_OF_MONTH));
				dDialog.show();					
			}
		});
		
		// Opens a date picker whose result datepickerStart writes into et04.
		et04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dDialog = new DatePickerDialog(mContext,
				datepickerStart, m_Calendar.get(Calendar.YEAR),
				m_Calendar.get(Calendar.MONTH),
				m_Calendar.get(Calendar.DAY_OF_MONTH));
				dDialog.show();					
			}
		});

		// Two-step pick: the first list (select02) closes itself and opens a second list
		// (select03), and the field gets both choices joined by a hyphen.
		et06.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declared final because the inner listeners also pass it as the preselected index
				// for the second list.
				final int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select02, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int item) {
						dialog.cancel();
						// 1. Instantiate an AlertDialog.Builder with its constructor
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						// 2. Chain together various setter methods to set the dialog characteristics
						builder.setSingleChoiceItems(select03, selected, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item2) {
								// Joins both picks, so taps at index 1 and then index 0 give
								// select02[1] + "-" + select03[0]. Cancelling the second list
								// leaves the field as it was.
								et06.setText(select02[item]+"-"+select03[item2]);
								dialog.cancel();
							}
						});
						builder.show();
					}
				});
				builder.show();
			}
		});
		
		// The unit suffix becomes part of the field text, so "cm" is uploaded along with the
		// number. A fetched value is shown exactly as the server sent it.
		et07.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select04, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et07.setText(select04[item]+"cm");
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Same picker pattern with a "kg" suffix, which also goes into the uploaded text.
		et08.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select05, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et08.setText(select05[item]+"kg");
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Same picker pattern using select06 with a "cm" suffix; the tapped index is also logged.
		et09.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select06, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Log.d(TAG, "selected="+item);
						et09.setText(select06[item]+"cm");
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Same picker pattern using select07 with a "kg" suffix.
		et10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select07, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et10.setText(select07[item]+"kg");
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Plain picker copying the select08 entry without any suffix.
		et11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select08, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et11.setText(select08[item]);
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Plain picker copying the select09 entry without any suffix.
		et12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select09, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et12.setText(select09[item]);
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Plain picker copying the select10 entry without any suffix.
		et13.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select10, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et13.setText(select10[item]);
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Plain picker copying the select11 entry without any suffix.
		et14.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select11, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et14.setText(select11[item]);
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
		// Plain picker copying the select12 entry without any suffix.
		et15.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selected = 0;
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setSingleChoiceItems(select12, selected, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						et15.setText(select12[item]);
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
	}

	/**
	 * Fetches one record and fills the form. The user id and b_no are passed in through the
	 * constructor instead of being read from the activity's fields.
	 */
	private class BabyInfoTask extends AsyncTask<String, Integer, String> {

	    String id, b_no;
	    
	    public BabyInfoTask (String id, String b_no) {
	        this.id = id;
	        this.b_no = b_no;
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	        String retSrc ="";
	        HttpPost httpRequest = new HttpPost(WebAPI.InfoAPI);
	        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
	        params2.add(new BasicNameValuePair("id", this.id));
	        params2.add(new BasicNameValuePair("b_no", this.b_no));
	        try {
	            httpRequest.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
	            // A new client is created per request, and the execute() parameters are ignored.
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse;
	            httpResponse = httpClient.execute(httpRequest);
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                retSrc = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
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
	        // An empty result means no usable response, so a generic failure message is shown and
	        // the code skips to closing the loading dialog.
	        if (!result.isEmpty())
	        {   
	            try {
	                JSONObject jsonObject = new JSONObject(result);
	                // getBoolean throws JSONException if isSuccess is missing or not a boolean,
	                // which sends control to the catch block instead of showing any message.
	                boolean isSuccess = jsonObject.getBoolean("isSuccess");
	                String message = jsonObject.optString("message");
	                    if (isSuccess) {
	                        // The record arrives as a nested JSON string. If "data" is absent,
	                        // optString gives "", and new JSONObject("") throws into the catch
	                        // block.
	                        String data =jsonObject.optString("data");
	                        JSONObject jsonObject1 = new JSONObject(data);
	                        
	                        // Stored for SetBabyInfoTask, which must send it back with any later
	                        // change to this record.
	                        key = jsonObject1.optString("key");
	                        
	                        String name = jsonObject1.optString("name");
	                        String nick = jsonObject1.optString("nick");
	                        // Each optString falls back to "" for a missing key, so a missing
	                        // field clears its view rather than keeping earlier text.
	                        et01.setText(nick);
	                        
	                        String sex = jsonObject1.optString("sex");
	                        et02.setText(sex);
	                        String birth = jsonObject1.optString("birth");
	                        et03.setText(birth);
	                        String start = jsonObject1.optString("start");
	                        et04.setText(start);
	                        String teacher = jsonObject1.optString("teacher");
	                        // Overwrites the teacher text; et05 is disabled in both modes, so this
	                        // server value is only for display.
	                        et05.setText(teacher);
	                        String classtime = jsonObject1.optString("classtime");
	                        et06.setText(classtime);
	                        String heightbirth = jsonObject1.optString("heightbirth");
	                        et07.setText(heightbirth);
	                        String weightbirth = jsonObject1.optString("weightbirth");
	                        et08.setText(weightbirth);
	                        String height = jsonObject1.optString("height");
	                        et09.setText(height);
	                        String weight = jsonObject1.optString("weight");
	                        et10.setText(weight);
	                        String bstatus = jsonObject1.optString("bstatus");
	                        et11.setText(bstatus);
	                        String body = jsonObject1.optString("body");
	                        et12.setText(body);
	                        String vstatus = jsonObject1.optString("vstatus");
	                        et13.setText(vstatus);
	                        String slike = jsonObject1.optString("slike");
	                        et14.setText(slike);
	                        String parent = jsonObject1.optString("parent");
	                        et15.setText(parent);
	                        String pname = jsonObject1.optString("pname");
	                        et16.setText(pname);
	                        String tel = jsonObject1.optString("tel");
	                        et17.setText(tel);
	                        String wechat = jsonObject1.optString("wechat");
	                        et18.setText(wechat);
	                        String pic = jsonObject1.optString("pic");
	            			Transformation transformation = new RoundedTransformationBuilder()
	            					.borderColor(getResources().getColor(R.color.border))
	            					.borderWidthDp(5).cornerRadiusDp(30).oval(false).build();
	                        // No photo URL means the bundled frame drawable, loaded without the
	                        // rounded transform. Otherwise the URL is loaded with the same size
	                        // and crop plus the rounded frame.
	                        if (pic==null || pic.isEmpty()) {
	                			Picasso.with(mContext).load(R.drawable.intro_frame).
	                			resizeDimen(R.dimen.image_dim, R.dimen.image_dim).centerCrop()
	                			.into(profile_pic);	                        	
	                        } else {
	                			Picasso.with(mContext).load(pic).
	                			resizeDimen(R.dimen.image_dim, R.dimen.image_dim).centerCrop()
	                			.transform(transformation).into(profile_pic);
	                        }
	                    } else {
	                    	// isSuccess false shows the server's own message, which may be "" if
	                    	// the reply has none.
	                    	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
	                    }
	            } catch (JSONException e) {
	                // Parse failure closes the loading dialog here with no message to the user;
	                // clearing the field makes the later null check skip a second close.
	                if (mShowAlertDialog != null)
	                    mShowAlertDialog.closeLoadingDialog();
	                mShowAlertDialog = null;
	                e.printStackTrace();
	            }
	        } else {
	        	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "取得资料失败");
	        }

	        // Runs on every path, so the loading dialog never outlives the task whatever the reply
	        // was.
	        if (mShowAlertDialog != null)
	            mShowAlertDialog.closeLoadingDialog();
	        mShowAlertDialog = null;
	        super.onPostExecute(result);
	    }
	}   	

	/**
	 * Uploads the edited form. It reads b_no, key and all eighteen views on the worker thread at
	 * send time, not when the button was pressed.
	 */
	private class SetBabyInfoTask extends AsyncTask<String, Integer, String> {

	    public SetBabyInfoTask () {
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	        String retSrc ="";
	        HttpPost httpRequest = new HttpPost(WebAPI.ModifyInfoAPI);
	        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
	        params2.add(new BasicNameValuePair("b_no", b_no));
	        // Sends the key taken from the last successful fetch alongside b_no.
	        params2.add(new BasicNameValuePair("key", key));
			Log.d(TAG, "key="+key);
	        params2.add(new BasicNameValuePair("nick", et01.getText().toString()));
	        params2.add(new BasicNameValuePair("sex", et02.getText().toString()));
			Log.d(TAG, "nick="+et02.getText().toString());
	        params2.add(new BasicNameValuePair("birth", et03.getText().toString()));
	        params2.add(new BasicNameValuePair("start", et04.getText().toString()));
	        // et05 is not sent; the teacher field is display-only on this path.
	        params2.add(new BasicNameValuePair("classtime", et06.getText().toString()));
			Log.d(TAG, "classtime="+et06.getText().toString());
	        params2.add(new BasicNameValuePair("heightbirth", et07.getText().toString()));
	        params2.add(new BasicNameValuePair("weightbirth", et08.getText().toString()));
	        params2.add(new BasicNameValuePair("height", et09.getText().toString()));
	        params2.add(new BasicNameValuePair("weight", et10.getText().toString()));
	        params2.add(new BasicNameValuePair("bstatus", et11.getText().toString()));
	        params2.add(new BasicNameValuePair("body", et12.getText().toString()));
	        params2.add(new BasicNameValuePair("vstatus", et13.getText().toString()));
	        params2.add(new BasicNameValuePair("slike", et14.getText().toString()));
	        params2.add(new BasicNameValuePair("parent", et15.getText().toString()));
			Log.d(TAG, "parent="+et15.getText().toString());
	        params2.add(new BasicNameValuePair("pname", et16.getText().toString()));
	        params2.add(new BasicNameValuePair("tel", et17.getText().toString()));
	        params2.add(new BasicNameValuePair("wechat", et18.getText().toString()));
	        try {
	            httpRequest.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse;
	            httpResponse = httpClient.execute(httpRequest);
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                retSrc = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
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
	        // Success and failure both show a dialog and leave the screen open with the current
	        // values; an empty result shows a generic upload-failed message.
	        if (!result.isEmpty()) {
	            try {
	                JSONObject jsonObject = new JSONObject(result);
	                boolean isSuccess = jsonObject.getBoolean("isSuccess");
	                String message = jsonObject.optString("message");
	                if (isSuccess) {
	                	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "上传成功!");
	                } else
	                    new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
	            } catch (JSONException e) {
	                // As in the fetch task, a malformed reply only closes the loading dialog and
	                // shows no message.
	                if (mShowAlertDialog != null)
	                    mShowAlertDialog.closeLoadingDialog();
	                mShowAlertDialog = null;
	                e.printStackTrace();
	            }
	        } else {
	        	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "上传失败");
	        }

	        if (mShowAlertDialog != null)
	            mShowAlertDialog.closeLoadingDialog();
	        mShowAlertDialog = null;
	        super.onPostExecute(result);
	    }
	}   	

	/**
	 * Creates a new record from the form. It uses the global teacher number and baby_name from the
	 * launch extras, and sends neither b_no nor key.
	 */
	private class AddOKBabyInfoTask extends AsyncTask<String, Integer, String> {

	    public AddOKBabyInfoTask () {
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	        String retSrc ="";
	        HttpPost httpRequest = new HttpPost(WebAPI.BabyInfoAddOKAPI);
	        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			// The t_no comes from GlobalValues, not from the value passed in the extras.
			params2.add(new BasicNameValuePair("t_no",String.valueOf(GlobalValues.g_t_no)));
	        params2.add(new BasicNameValuePair("name", baby_name));
			Log.d(TAG, "key="+key);
	        // The form fields go out under the same names and in the same order as in
	        // SetBabyInfoTask, so the two requests differ only in their leading identifying
	        // values.
	        params2.add(new BasicNameValuePair("nick", et01.getText().toString()));
	        params2.add(new BasicNameValuePair("sex", et02.getText().toString()));
			Log.d(TAG, "nick="+et02.getText().toString());
	        params2.add(new BasicNameValuePair("birth", et03.getText().toString()));
	        params2.add(new BasicNameValuePair("start", et04.getText().toString()));
	        params2.add(new BasicNameValuePair("classtime", et06.getText().toString()));
			Log.d(TAG, "classtime="+et06.getText().toString());
	        params2.add(new BasicNameValuePair("heightbirth", et07.getText().toString()));
	        params2.add(new BasicNameValuePair("weightbirth", et08.getText().toString()));
	        params2.add(new BasicNameValuePair("height", et09.getText().toString()));
	        params2.add(new BasicNameValuePair("weight", et10.getText().toString()));
	        params2.add(new BasicNameValuePair("bstatus", et11.getText().toString()));
	        params2.add(new BasicNameValuePair("body", et12.getText().toString()));
	        params2.add(new BasicNameValuePair("vstatus", et13.getText().toString()));
	        params2.add(new BasicNameValuePair("slike", et14.getText().toString()));
	        params2.add(new BasicNameValuePair("parent", et15.getText().toString()));
			Log.d(TAG, "parent="+et15.getText().toString());
	        params2.add(new BasicNameValuePair("pname", et16.getText().toString()));
	        params2.add(new BasicNameValuePair("tel", et17.getText().toString()));
	        params2.add(new BasicNameValuePair("wechat", et18.getText().toString()));
	        try {
	            httpRequest.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse;
	            httpResponse = httpClient.execute(httpRequest);
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                retSrc = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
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
	        if (!result.isEmpty())
	        {   
	            try {
	                JSONObject jsonObject = new JSONObject(result);
	                boolean isSuccess = jsonObject.getBoolean("isSuccess");
	                String message = jsonObject.optString("message");
	                // On success the activity closes right after showing the confirmation; on
	                // failure it stays open so the user can correct and resend.
	                if (isSuccess) {
	                	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "新增成功!");
	                	finish();
	                } else
	                    new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
	            } catch (JSONException e) {
	                if (mShowAlertDialog != null)
	                    mShowAlertDialog.closeLoadingDialog();
	                mShowAlertDialog = null;
	                e.printStackTrace();
	            }
	        } else {
	        	// An empty reply shows a generic add-failed message and keeps the form as entered.
	        	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "新增失败");
	        }

	        if (mShowAlertDialog != null)
	            mShowAlertDialog.closeLoadingDialog();
	        mShowAlertDialog = null;
	        super.onPostExecute(result);
	    }
	}   	

	/**
	 * Deletes the record identified by the global user id and this screen's b_no; nothing from the
	 * form is sent.
	 */
	private class DelBabyInfoTask extends AsyncTask<String, Integer, String> {

	    public DelBabyInfoTask () {
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	        String retSrc ="";
	        HttpPost httpRequest = new HttpPost(WebAPI.BabyInfoDelAPI);
	        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("id",GlobalValues.g_user_id));
	        params2.add(new BasicNameValuePair("b_no", b_no));
	        try {
	            httpRequest.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse;
	            httpResponse = httpClient.execute(httpRequest);
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                retSrc = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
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
	                boolean isSuccess = jsonObject.getBoolean("isSuccess");
	                String message = jsonObject.optString("message");
	                if (isSuccess) {
	            		// Success is reported both as a toast and as a dialog, then finish()
	            		// closes the screen.
	            		Toast.makeText(mContext, "删除成功!", Toast.LENGTH_LONG).show();
	                	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "删除成功!");
	                	finish();
	                } else
	                    new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
	            } catch (JSONException e) {
	                if (mShowAlertDialog != null)
	                    mShowAlertDialog.closeLoadingDialog();
	                mShowAlertDialog = null;
	                e.printStackTrace();
	            }
	        } else {
	        	// An empty reply shows a generic delete-failed message and leaves the screen open.
	        	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "删除失败");
	        }

	        if (mShowAlertDialog != null)
	            mShowAlertDialog.closeLoadingDialog();
	        mShowAlertDialog = null;
	        super.onPostExecute(result);
	    }
	}   	

}
