/*
 * Shows the signed-in user's photos grouped by date, and lets the user add a new one from the
 * camera or from a picker, then uploads it. onCreate binds an initially empty list to the adapter
 * and starts ShowPicTask, which fetches the photo records and refills that same list. A captured
 * or picked image goes through onActivityResult to decodeFile, which may write a smaller copy, and
 * then to a confirmation dialog whose confirm button starts HttpMultipartPost. A successful upload
 * starts ShowPicTask again, so the list reloads. State shared across these steps: photoUri (kept
 * across recreation), the category list behind the adapter, the progress bar and the loading
 * dialog in mShowAlertDialog.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.zendavex.wayo.utils.ScalingUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicServiceActivity extends Activity {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Request codes tell onActivityResult which launcher returned; both picker codes are handled
	 * by the same branch, the camera code by its own.
	 */
	private final int RESULT_CAMERA_IMAGE = 1;
	private final int RESULT_PICK_IMAGE = 2;
	private final int GALLERY_KITKAT_INTENT_CALLED = 3;

	Context mContext;
	ImageView btback;
	ListView lv_pics;
	LinearLayout footer;
	ImageView takeCamera, takePic;
	TextView tvTitle;
	/**
	 * Backing list of the adapter; ShowPicTask clears and refills this same object in place, which
	 * is why notifyDataSetChanged is enough to redraw.
	 */
	List<PicCategoryData> mPicCategoryDatas;
	PicCategoryAdapter mPicCategoryAdapter;

	SharedPreferences mSharedPreferences;

	ProgressBar bar;

	/**
	 * File URI the camera is told to write to; the camera branch of onActivityResult reads it back
	 * instead of the result intent, so it must survive activity recreation.
	 */
	private Uri photoUri;

	/**
	 * Read from the launching intent; hides the capture footer and is copied into every PicData
	 * built by ShowPicTask.
	 */
	boolean isBaby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_pic);
		mContext = this;
		// a screen made anew while the camera was open keeps the camera's file
		if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");

		Bundle bundle = this.getIntent().getExtras();
		// Expects the launching intent to carry an extras bundle; the flag defaults to false only
		// when the key is missing from that bundle.
		isBaby = bundle.getBoolean("isBaby", false);
		btback = (ImageView) findViewById(R.id.ivBack);
		footer = (LinearLayout) findViewById(R.id.footer);
		takeCamera = (ImageView) findViewById(R.id.take_camera);
		takePic = (ImageView) findViewById(R.id.take_pic);
		lv_pics = (ListView) findViewById(R.id.lv_pics);
		bar = (ProgressBar) findViewById(R.id.bar);
		// Max of 100 matches the percentage HttpMultipartPost publishes.
		bar.setMax(100);
		bar.setProgress(0);

		if (isBaby) {
			footer.setVisibility(View.GONE);
		}

		// 設定照片分類資料
		mPicCategoryDatas = new ArrayList<PicCategoryData>();
		mPicCategoryAdapter = new PicCategoryAdapter(mContext, this,
				mPicCategoryDatas);
		lv_pics.setAdapter(mPicCategoryAdapter);

		// 回上一頁鈕
		btback.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 叫出拍照選項
		takeCamera.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				takePicture();
			}
		});

		// 叫出圖檔選擇選項
		takePic.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				openGallery();
			}
		});

		if (AppNetworkStatus.isNetworkAvailable(mContext)) {
			// The loading dialog is stored only on this path; ShowPicTask closes and clears it
			// when done, and its null checks cover reloads started after an upload, where no
			// dialog was created.
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(
					getString(R.string.app_name), "\u53d6\u5f97\u8d44\u6599\u4e2d");
			new ShowPicTask(GlobalValues.g_user_id).execute();
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(
					getString(R.string.app_name), "\u60a8\u7f51\u8def\u672a\u5f00\u542f");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results fall through with nothing done, leaving photoUri as it was.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == RESULT_PICK_IMAGE
					|| requestCode == GALLERY_KITKAT_INTENT_CALLED) {
				// Picker results carry the chosen URI in the intent; it is resolved to a file
				// path, and decodeFile hands back either that path or a downscaled copy.
				photoUri = data.getData();
				String path = MyAPI.getPath(mContext, photoUri);
				Log.i(TAG, "path=" + path);
				final String MyPath = decodeFile(path, 1440, 1440);
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("\u4e0a\u4f20\u8d44\u6599");
				dialog.setMessage("\u662f\u5426\u7889\u8ba4\u4e0a\u4f20\u56fe\u7247?");
				dialog.setPositiveButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				dialog.setNegativeButton("\u7889\u5b9a",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 確認網路狀態後，才執行更新動作
								if (AppNetworkStatus
										.isNetworkAvailable(mContext)) {
									// In the picker branch the cache directory is cleared only
									// once the upload is confirmed; the camera branch clears it
									// before the dialog appears.
									deleteDirectoryTree(mContext.getCacheDir());
									new HttpMultipartPost(mContext,
											GlobalValues.g_user_id, MyPath)
											.execute();
									dialog.cancel();
								} else {
									new ShowAlertDialog(mContext)
											.showCustomMessage(
													getString(R.string.app_name),
													"\u60a8\u7f51\u8def\u672a\u5f00\u542f");
								}

							}
						});
				dialog.show();

			} else if (requestCode == RESULT_CAMERA_IMAGE) {
				// EXTRA_OUTPUT was set in takePicture, so the image is at photoUri rather than in
				// the returned intent.
				String path = MyAPI.getPath(mContext, photoUri);
				final String MyPath = decodeFile(path, 1440, 1440);
				// 通知媒体库更新文件夹
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// Scans MyPath, which is the scaled copy when downscaling happened, otherwise the
				// camera file itself.
				File f = new File(MyPath);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				Log.i(TAG, "path=" + MyPath);
				deleteDirectoryTree(mContext.getCacheDir());
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("\u4e0a\u4f20\u8d44\u6599");
				dialog.setMessage("\u662f\u5426\u7889\u8ba4\u4e0a\u4f20\u56fe\u7247?");
				dialog.setPositiveButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				dialog.setNegativeButton("\u7889\u5b9a",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 確認網路狀態後，才執行更新動作
								if (AppNetworkStatus
										.isNetworkAvailable(mContext)) {
									new HttpMultipartPost(mContext,
											GlobalValues.g_user_id, MyPath)
											.execute();
									dialog.cancel();
								} else {
									new ShowAlertDialog(mContext)
											.showCustomMessage(
													getString(R.string.app_name),
													"\u60a8\u7f51\u8def\u672a\u5f00\u542f");
								}
							}
						});
				dialog.show();
			}
		}
	}

	/**
	 * Returns a path to upload: the input path when the decoded image already fits the bounds or
	 * when anything fails, otherwise a JPEG written to TMMFOLDER on external storage at quality
	 * 100. For example, a decode of 1440x1000 passes the size check and the original path comes
	 * back with no file written, while 2000x1500 goes on to scaling and saving.
	 */
	private String decodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT) {
		String strMyImagePath = null;
		Bitmap scaledBitmap = null;
		Bitmap unscaledBitmap = null;
		try {
			// Part 1: Decode image
			unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH,
					DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

			// Both dimensions must be within bounds to skip scaling; one oversize side is enough
			// to scale.
			if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap
					.getHeight() <= DESIREDHEIGHT)) {
				// Part 2: Scale image
				scaledBitmap = ScalingUtilities.createScaledBitmap(
						unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT,
						ScalingUtilities.ScalingLogic.FIT);
			} else {
				unscaledBitmap.recycle();
				return path;
			}

			// Store to tmp file

			String extr = Environment.getExternalStorageDirectory().toString();
			File mFolder = new File(extr + "/TMMFOLDER");
			if (!mFolder.exists()) {
				mFolder.mkdir();
			}

			Calendar calendar = Calendar.getInstance();
			// The name comes from the current time in milliseconds, giving each capture a distinct
			// file.
			String s = calendar.getTimeInMillis() + ".jpg";

			File f = new File(mFolder.getAbsolutePath(), s);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// Set only after the stream is flushed and closed, so a failed write leaves it
				// null and the caller gets the original path.
				strMyImagePath = f.getAbsolutePath();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			scaledBitmap.recycle();
		} catch (Throwable e) {
		}

		// Null here covers every failure above, including any Throwable swallowed by the outer
		// catch.
		if (strMyImagePath == null) {
			return path;
		}
		return strMyImagePath;

	}

	/**
	 * Depth-first: children are removed before their directory, since File.delete does not remove
	 * a non-empty directory. The directory passed in is deleted too, and delete results are not
	 * checked.
	 */
	public static void deleteDirectoryTree(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteDirectoryTree(child);
			}
		}
		fileOrDirectory.delete();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate, so a camera result arriving after recreation still finds its file.
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * Picks a timestamped file under appimages and stores its URI in photoUri before launching, so
	 * the result handler knows where the camera wrote.
	 */
	private void takePicture() {
		File imagesFolder = new File(Environment.getExternalStorageDirectory(),
				"appimages");
		imagesFolder.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File image = new File(imagesFolder, System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(image);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, RESULT_CAMERA_IMAGE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void openGallery() {

		// Below KitKat the generic GET_CONTENT picker is used; from KitKat on, OPEN_DOCUMENT with
		// CATEGORY_OPENABLE, under its own request code.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, RESULT_PICK_IMAGE);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
		}
	}

	/**
	 * Inner, non-static task: it drives the activity's progress bar and dialogs directly.
	 * execute() is called without params; the user id and file path come from the constructor.
	 */
	class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		String id, pic;
		private Context context;

		public HttpMultipartPost(Context c, String user_id, String image_path) {
			id = user_id;
			pic = image_path;
			context = c;
		}

		/**
		 * Total upload size, set before the request runs; the progress listener divides by it.
		 */
		private long totalSize;
		String b_no, p_no;
		private String filePath;

		@Override
		protected void onPreExecute() {
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(0);
		}

		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(
					WebAPI.UploadServicePicAPI);
			try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Float division gives a percentage, e.g. 250000 of 1000000 bytes
								// gives 0.25 * 100 = 25; integer division would stay at 0 until
								// the end.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				multipartContent.addPart("pic", new FileBody(new File(pic)));
				multipartContent.addPart("id", new StringBody(id, Charset
						.forName("UTF-8")));

				// Read before execute so transferred callbacks already see the full length.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when any step above threw; onPostExecute then only hides the bar.
			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Any JSON error, including a missing isSuccess key (getBoolean throws), is only
			// logged, so no message is shown.
			System.out.println("result: " + result);
			bar.setVisibility(View.GONE);
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					final boolean isSuccess = jsonObject
							.getBoolean("isSuccess");
					if (isSuccess) {
						String pic_src = jsonObject.getString("pic_src");
						String thumb_src = jsonObject.getString("thumb_src");
						// A successful upload reloads the whole list from the server rather than
						// inserting the new item locally.
						new ShowPicTask(GlobalValues.g_user_id).execute();
					} else {
						new ShowAlertDialog(mContext).showCustomMessage(
								getString(R.string.app_name), "\u4e0a\u4f20\u7167\u7247\u5931\u8d25");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}
	}

	/**
	 * Posts the user id as a UTF-8 form field and returns the body only on status 200; any other
	 * status or exception yields an empty string, which onPostExecute skips.
	 */
	private class ShowPicTask extends AsyncTask<String, Integer, String> {

		String id;

		public ShowPicTask(String user_id) {
			id = user_id;
		}

		@Override
		protected String doInBackground(String... params) {
			String retSrc = "";
			HttpPost mHttpPost;
			mHttpPost = new HttpPost(
					WebAPI.ServicePicAPI);
			// 這是Http Request 時用來傳要送資料內容的
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("id", id));
			Log.i(TAG, "id=" + id);
			try {
				HttpResponse mHttpResponse;

				// encode UTF-8 避免亂碼
				mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				// 真正去執行 execute
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				mHttpResponse = defaultHttpClient.execute(mHttpPost);

				int mStatusCode = mHttpResponse.getStatusLine().getStatusCode();
				// 如果連接成功，等到資料
				if (mStatusCode == 200) {
					retSrc = EntityUtils.toString(mHttpResponse.getEntity(),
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

			// Empty means the request failed or returned a non-200 status.
			if (!result.isEmpty()) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					final boolean isSuccess = jsonObject
							.optBoolean("isSuccess");
					if (isSuccess) {
						String date = "";
						String pic_file = "";
						int thumb_no = 0;
						String thumb_file = "";
						// The pic and thumb values are read as strings and parsed into arrays;
						// entries are paired by index, and the loop counts thumbs.
						String jsonResultPic = jsonObject.optString("pic"); /* 所讀取出來的東西 */
						String jsonResultThumb = jsonObject.optString("thumb");
						JSONArray jaPics = new JSONArray(jsonResultPic);
						JSONArray jaThumbs = new JSONArray(jsonResultThumb);

						mPicCategoryDatas.clear();

						// This first category is never added; the first entry whose date differs
						// from the empty start value replaces it with a listed one.
						PicCategoryData mPicCategoryData = new PicCategoryData();
						List<PicData> mPicDatas = mPicCategoryData
								.getPicDatas();
						String old_date = "";
						// Only a change from the previous entry's date opens a new category, so
						// dates A, A, B, A give three categories A, B, A; grouping relies on the
						// server's order.
						for (int i = 0; i < jaThumbs.length(); i++) {
							JSONObject joPic = jaPics.getJSONObject(i);
							JSONObject joThumb = jaThumbs.getJSONObject(i);
							// Its value is unused, but a pic entry without date still throws here
							// and ends the rebuild early.
							joPic.getString("date");
							pic_file = joPic.getString("file");
							// Number, date and thumbnail come from the thumb entry; only the
							// full-size file name comes from the pic entry.
							thumb_no = joThumb.getInt("p_no");
							date = joThumb.getString("date");
							thumb_file = joThumb.getString("file");
							if (!old_date.equals(date)) {
								// 當不是相同的類別時，從新建立清單並加入新類別
								old_date = date;
								mPicCategoryData = new PicCategoryData();
								mPicCategoryData.setDate(date);
								mPicDatas = mPicCategoryData.getPicDatas();
								mPicCategoryDatas.add(mPicCategoryData);
							}

							PicData mPicData = new PicData();
							mPicData.setDate(date);
							mPicData.setPic_file(pic_file);
							mPicData.setThumb_file(thumb_file);
							mPicData.setPic_no(thumb_no);
							mPicData.setBaby(isBaby);
							mPicDatas.add(mPicData);
							mPicCategoryData.setPicDatas(mPicDatas);
						}

						mPicCategoryAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// The list was already cleared, so a parse error can leave it empty or partly
					// rebuilt; the dialog is closed here and cleared so the check below does
					// nothing.
					if (null != mShowAlertDialog) {
						mShowAlertDialog.closeLoadingDialog();
					}
					mShowAlertDialog = null;
					e.printStackTrace();
				}
			}
			// Runs on every path, including an empty result and isSuccess false, so the loading
			// dialog never stays open.
			if (null != mShowAlertDialog) {
				mShowAlertDialog.closeLoadingDialog();
			}
			mShowAlertDialog = null;
			super.onPostExecute(result);
		}

	}

	/**
	 * mShowAlertDialog holds the loading dialog from onCreate until ShowPicTask closes it and sets
	 * it to null.
	 */
	ShowAlertDialog mShowAlertDialog, showLoadingPic;

}
