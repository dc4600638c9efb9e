/*
 * Loads, shows and uploads one record's per-season behavior choices as five checkboxes. On
 * creation, ShowBehaviorTask posts the user id and b_no to the behavior API and fills seasonsList
 * with season labels, mapBehavior with each season's five option texts and mapBaby with each
 * season's saved answers, then applies the server's current season. The season picker and the
 * initial load both go through setBaby, which ticks the saved answers, and setCheck, which sets
 * the labels and shows or hides the table. Upload sends the ticked labels with select_season
 * through SetBehaviorTask, which closes the screen on success. mShowAlertDialog must be created
 * before either task runs, because onPostExecute closes it.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorContentActivity extends Activity {

	private final String TAG = getClass().getSimpleName();
	ImageView btback, select;
	TextView tvTitle;
	Context mContext;
	TextView season, week;
	CheckBox chk1, chk2, chk3, chk4, chk5;
	TextView baby;
	RelativeLayout sel_season;
	ImageView upload;
	/**
	 * Season index kept as a decimal string, set from the server's b_season and then from the
	 * picker's item position, and sent as "season" on upload; the picker's position is also the
	 * key into both maps, so list order is taken to match the server's season numbers.
	 */
	String select_season;
	TableLayout tb0;
	SharedPreferences mSharedPreferences;
	ShowAlertDialog mShowAlertDialog;
	List<String> seasonsList = new ArrayList<String>();

	/**
	 * Saved answers per season, read from the "baby" array: fields a to e, where a non-empty value
	 * means that box is ticked; a later entry with the same season replaces an earlier one.
	 */
	Map<Integer, JSONObject> mapBaby = new HashMap<Integer, JSONObject>();
	/**
	 * Option texts per season, read from the "behavior" array and keyed by its "season" field;
	 * fields a to e become the five checkbox labels.
	 */
	Map<Integer, JSONObject> mapBehavior = new HashMap<Integer, JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_behavior_content);
		mContext = this;

		Bundle extras = getIntent().getExtras();
		String b_no = extras.getString("b_no");

		sel_season = (RelativeLayout) findViewById(R.id.sel_season);
		btback = (ImageView) findViewById(R.id.ivBack);
		season = (TextView) findViewById(R.id.season);
		week = (TextView) findViewById(R.id.week);
		chk1 = (CheckBox) findViewById(R.id.chk1);
		chk2 = (CheckBox) findViewById(R.id.chk2);
		chk3 = (CheckBox) findViewById(R.id.chk3);
		chk4 = (CheckBox) findViewById(R.id.chk4);
		chk5 = (CheckBox) findViewById(R.id.chk5);
		baby = (TextView) findViewById(R.id.baby);
		select = (ImageView) findViewById(R.id.image);
		tb0 = (TableLayout) findViewById(R.id.tb01);
		upload = (ImageView) findViewById(R.id.btn_upload);
		tb0.setVisibility(View.GONE);

		sel_season.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog always opens with the first entry highlighted, whatever season is
				// showing.
				int selected = 0;
				String[] seasons = null;

				// Until the load finishes the list is empty, so the dialog shows no items.
				if (seasonsList != null) {
					seasons = new String[seasonsList.size()];
					seasons = seasonsList.toArray(seasons);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(seasons, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						if (seasonsList != null && seasonsList.size() > 0) {
							String sel = seasonsList.get(item);
							Log.i(TAG, "sel=" + sel);

							select_season = "" + item;

							// entries look like "season(week)"
							String ay[] = sel.replace("(", ",").replace(")", "").split(",");
							Log.i(TAG, "ay=" + ay);

							if(ay.length > 0){
								Log.i(TAG, "ay[0]="+ay[0]);
								Log.i(TAG, "ay[1]="+(ay.length > 1 ? ay[1] : ""));
								// For a label like "Spring(Week 3)", "(" becomes "," and ")" is
								// dropped, giving "Spring,Week 3", which splits into ["Spring",
								// "Week 3"]; a label with no parentheses leaves the week blank,
								// and a comma inside the label would shift the parts.
								season.setText(ay[0]);
								week.setText(ay.length > 1 ? ay[1].replace(")", "") : "");
							}

							// Clearing the ticks first matters because setBaby changes nothing
							// when the chosen season has no saved answers, which would otherwise
							// carry the previous season's ticks over.
							chk1.setChecked(false);
							chk2.setChecked(false);
							chk3.setChecked(false);
							chk4.setChecked(false);
							chk5.setChecked(false);

							// setBaby sets only the checked state and setCheck sets only the
							// labels and the table's visibility, so together they show the chosen
							// season's options and answers.
							setBaby(item);
							setCheck(item);
						}

						// The dialog closes whether or not a selection was applied.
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

		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The loading dialog is stored in the shared field before the task starts, because
				// SetBehaviorTask.onPostExecute closes it.
				if (AppNetworkStatus.isNetworkAvailable(mContext)) {
					mShowAlertDialog = new ShowAlertDialog(mContext);
					mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "上传资料中");

					String behavior1 = "";
					String behavior2 = "";
					String behavior3 = "";
					String behavior4 = "";
					String behavior5 = "";

					// Each box sends its label text when ticked and an empty string otherwise, so
					// all five fields a to e are always posted.
					if (chk1.isChecked()) {
						behavior1 = chk1.getText().toString();
					}

					if (chk2.isChecked()) {
						behavior2 = chk2.getText().toString();
					}

					if (chk3.isChecked()) {
						behavior3 = chk3.getText().toString();
					}

					if (chk4.isChecked()) {
						behavior4 = chk4.getText().toString();
					}

					if (chk5.isChecked()) {
						behavior5 = chk5.getText().toString();
					}

					new SetBehaviorTask(GlobalValues.g_user_id, b_no, select_season, behavior1, behavior2, behavior3, behavior4, behavior5).execute();
				} else {
					new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
				}

			}
		});
		// Initial load; without network, nothing is fetched and the table stays hidden.
		if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(getString(R.string.app_name), "取得资料中");
			new ShowBehaviorTask(GlobalValues.g_user_id, b_no).execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Fetches the season list, option texts and saved answers for one record and fills the
	 * activity's list and maps on the UI thread.
	 */
	private class ShowBehaviorTask extends AsyncTask<String, Integer, String> {

		String id;
		String b_no;

		public ShowBehaviorTask(String id, String b_no) {
			this.id = id;
			this.b_no = b_no;
		}

		@Override
		protected String doInBackground(String... params) {
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(WebAPI.BehaviorAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			values.add(new BasicNameValuePair("b_no", b_no));
			
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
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

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("SetJavaScriptEnabled") @Override
		protected void onPostExecute(String result) {
			// The loading dialog closes before parsing, so it goes away even when the result is
			// empty or malformed.
			mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			if (!result.isEmpty()) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// A missing "isSuccess" throws JSONException and skips the rest; "message"
					// falls back to an empty string.
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					String message = jsonObject.optString("message");

					if (isSuccess) {
						// b_season serves both as a list position into seasonsList and as the key
						// into both maps, so it must lie between 0 and the list size minus one.
						int b_season = jsonObject.getInt("b_season");
						select_season = ""+b_season;
						// These three arrays arrive as strings and are parsed again below;
						// optString gives "" for a missing key, and new JSONArray("") throws, so a
						// missing list or behavior ends parsing, while baby is guarded by the
						// emptiness check.
						String list = jsonObject.optString("list");
						String behavior = jsonObject.optString("behavior");
						String baby = jsonObject.optString("baby");
						
						JSONArray ja = new JSONArray(list);
						for (int i = 0; i < ja.length(); i++) {
							String data = ja.getString(i);
							seasonsList.add(data);
						}
												
						if (seasonsList != null && seasonsList.size() > 0) {
							String currentSeason = seasonsList.get(b_season);
							Log.i(TAG, "currentSeason="+currentSeason);

							String ay[] = currentSeason.replace("(", ",").replace(")", "").split(",");
							Log.i(TAG, "ay="+ay);

							if(ay.length > 0){
								Log.i(TAG, "ay[0]="+ay[0]);
								Log.i(TAG, "ay[1]="+(ay.length > 1 ? ay[1] : ""));
								season.setText(ay[0]);
								week.setText(ay.length > 1 ? ay[1].replace(")", "") : "");
							}
						}
						
						ja = new JSONArray(behavior);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							// This local season shadows the season TextView field inside the loop.
							int season = jo.getInt("season");

							if (mapBehavior != null) {
								mapBehavior.put(season, jo);
							}

						}
						
						if(baby != null && !baby.isEmpty()){
							ja = new JSONArray(baby);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							int season = jo.getInt("season");
							
							if (mapBaby != null) {
								mapBaby.put(season, jo);
							}

						}
						}
						// Shows the saved ticks and option labels for the server's current season
						// once both maps are filled.
						setBaby(b_season);
						setCheck(b_season);

					} else {
						new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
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

	/**
	 * Posts the ticked option texts for one season; behavior1 to behavior5 go out as form fields a
	 * to e.
	 */
	private class SetBehaviorTask extends AsyncTask<String, Integer, String> {

		String season, behavior1, behavior2, behavior3, behavior4, behavior5;
		String id;
		String b_no;

		public SetBehaviorTask(String id, String b_no, String season, String behavior1, String behavior2, String behavior3, String behavior4, String behavior5) {
			this.id = id;
			this.b_no = b_no;
			this.season = season;
			this.behavior1 = behavior1;
			this.behavior2 = behavior2;
			this.behavior3 = behavior3;
			this.behavior4 = behavior4;
			this.behavior5 = behavior5;
		}

		@Override
		protected String doInBackground(String... params) {
			String retSrc = "";
			// The form carries id, b_no, season and a to e, encoded as UTF-8.
			HttpPost httpRequest = new HttpPost(WebAPI.BehaviorOKAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			values.add(new BasicNameValuePair("b_no", b_no));
			values.add(new BasicNameValuePair("season", season));
			values.add(new BasicNameValuePair("a", behavior1));
			values.add(new BasicNameValuePair("b", behavior2));
			values.add(new BasicNameValuePair("c", behavior3));
			values.add(new BasicNameValuePair("d", behavior4));
			values.add(new BasicNameValuePair("e", behavior5));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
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

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("SetJavaScriptEnabled") @Override
		protected void onPostExecute(String result) {
			mShowAlertDialog.closeLoadingDialog();
			mShowAlertDialog = null;
			// An empty result means a non-200 status or a failed request and shows the
			// upload-failed message; a parsed reply shows either a success toast or the server's
			// message.
			if (!result.isEmpty()) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					String message = jsonObject.optString("message");

					if (isSuccess) {
						Toast.makeText(mContext, "上传成功", Toast.LENGTH_LONG).show();
						// Closing the activity on success returns to the previous screen.
						finish();
					} else {
						new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
					}
				} catch (JSONException e) {
					if (mShowAlertDialog != null) {
						mShowAlertDialog.closeLoadingDialog();
					}
					mShowAlertDialog = null;
					e.printStackTrace();
				}
			} else {
				new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "上传失败");
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sets the five checkbox labels from fields a to e of the behavior entry for this season and
	 * shows the table. When no entry exists it hides the table and returns false. If a key is
	 * missing, the labels already set stay set and the table keeps its visibility.
	 */
	private boolean setCheck(int season){
		
		if(mapBehavior != null){
			
			// Scanning the keys finds the same entry that mapBehavior.get(season) would; the first
			// match ends the method.
			Set<Integer> set = mapBehavior.keySet();
			Iterator<Integer> it = set.iterator();
			while (it.hasNext()) {
				int key = it.next();
				if (key == season) {
					JSONObject jb = mapBehavior.get(key);
					
					try {
					chk1.setText(jb.getString("a"));
					chk2.setText(jb.getString("b"));
					chk3.setText(jb.getString("c"));
					chk4.setText(jb.getString("d"));
					chk5.setText(jb.getString("e"));

					tb0.setVisibility(View.VISIBLE);
					return true;
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		}
		// Reached when no entry exists for the season, so the checkbox table is hidden.
		tb0.setVisibility(View.GONE);
		return false;
	}
	
	/**
	 * Ticks each checkbox whose saved field (a to e) for this season is non-empty and unticks
	 * those that are empty, returning true. When no entry exists it returns false and changes
	 * nothing. All five values are read before any box is changed, so a missing key throws before
	 * any tick changes and leaves every box as it was; the loop then finds no other match and the
	 * method returns false.
	 */
	private boolean setBaby(int season){
		if(mapBaby != null){
			Set<Integer> set = mapBaby.keySet();
			Iterator<Integer> it = set.iterator();
			while (it.hasNext()) {
				int key = it.next();
				
				if (key == season) {
					try {
						JSONObject jb = mapBaby.get(key);
						String behavior1 = jb.getString("a");
						String behavior2 = jb.getString("b");
						String behavior3 = jb.getString("c");
						String behavior4 = jb.getString("d");
						String behavior5 = jb.getString("e");

						// Example: saved values a="x", b="", c="y", d="", e="" tick boxes 1 and 3
						// and untick 2, 4 and 5.
						if (!behavior1.isEmpty()) {
							chk1.setChecked(true);
						} else {
							chk1.setChecked(false);
						}

						if (!behavior2.isEmpty()) {
							chk2.setChecked(true);
						} else {
							chk2.setChecked(false);
						}

						if (!behavior3.isEmpty()) {
							chk3.setChecked(true);
						} else {
							chk3.setChecked(false);
						}

						if (!behavior4.isEmpty()) {
							chk4.setChecked(true);
						} else {
							chk4.setChecked(false);
						}

						if (!behavior5.isEmpty()) {
							chk5.setChecked(true);
						} else {
							chk5.setChecked(false);
						}
						
						return true;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
		
		return false;
	}
}
