/*
 * Shows one album's seven photo slots and lets the user take or choose a picture, shrink it and
 * upload it into the current slot. onCreate wires the views and starts ShowPicTask. Its result
 * fills the per-slot flag and URL fields, draws every slot and attaches the slot click handlers,
 * each of which moves the static imageName to its slot. The camera or picker result arrives in
 * onActivityResult, which shrinks the image with decodeFile. After a confirmation dialog it starts
 * HttpMultipartPost with the progress bar of the slot that imageName names. That task writes the
 * returned URLs back into the same slot fields and shows the new thumbnail in main_pic.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.zendavex.wayo.utils.RoundedTransformationBuilder;
import cn.net.zendavex.wayo.utils.ScalingUtilities;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity {

	private final String TAG = getClass().getSimpleName();

	SharedPreferences mSharedPreferences;
	private DisplayMetrics mPhone;
	TextView cancel_pic,take_pic1,take_pic2,title;
	RequestQueue mQueue;
	String pic;
	ImageView edit_pic,main_pic,pic1,pic2,pic3,pic4,pic5,pic6,pic7,btback;
	RelativeLayout show_selector;
	LinearLayout showpic_layout;
	ProgressBar progressBar,bar1,bar2,bar3,bar4,bar5,bar6,bar7;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult treats 2 and 3 alike, as an image
	 * chosen in a picker, and 1 as a camera capture written to photoUri.
	 */
	private final int RESULT_CAMERA_IMAGE 			= 1;
	private final int RESULT_PICK_IMAGE 			= 2;
	private final int GALLERY_KITKAT_INTENT_CALLED  = 3;
    /**
     * Full-size picture URL for whatever main_pic shows, passed to ShowPicActivity when main_pic
     * is tapped. It changes only when a filled slot is clicked or an upload succeeds, so it stays
     * null until one of those happens.
     */
    private String main_url;
    
	Transformation mTransformation;
	ImageLoader imageLoader;
	Context mContext;
	/**
	 * Per-slot flags. 0 means the slot has no picture and is drawn with its empty drawable; any
	 * other value means it has one. ShowPicTask loads them from o1..o7, and a successful upload
	 * sets its slot's flag to 1.
	 */
	int url_o1,url_o2,url_o3,url_o4,url_o5,url_o6,url_o7;
	
	/**
	 * Holds the loading dialog opened in onCreate. The tasks close it when they finish and
	 * ShowPicTask also clears the field, so it is non-null only while the first load is pending.
	 */
	ShowAlertDialog mShowAlertDialog,showLoadingPic;
	String  b_no,id,b_name;
	boolean isBaby;
    
	/**
	 * Either the file the camera was told to write or the uri a picker returned. It is kept in a
	 * field and in the saved state because the camera branch of onActivityResult reads the capture
	 * from here, not from the returned intent.
	 */
	private Uri photoUri;
	
	/**
	 * url_picN and url_thumbN hold the full-size and thumbnail URLs of slot N, filled by
	 * ShowPicTask and by uploads. A slot click loads url_thumbN into main_pic and copies url_picN
	 * into main_url.
	 */
	String url_pic,url_pic1,url_pic2,url_pic3,url_pic4,url_pic5,url_pic6,url_pic7,url_thumb,url_thumb1,url_thumb2,url_thumb3,url_thumb4,url_thumb5,url_thumb6,url_thumb7,t_no;
	
	public CameraActivity() {
		url_pic = "http://babyalbum.example/0baby/upload/pic/";
		url_thumb = "http://babyalbum.example/0baby/upload/thumb/";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		mContext = this;
		// each album opens on its first slot; a screen made anew while the camera was open
		// keeps its slot and the camera's file
		imageName = savedInstanceState == null ? "1" : savedInstanceState.getString("imageName").intern();
		// The slot name restored just before this is interned because the upload code compares
		// imageName with string literals using ==. That only matches the same instance, and
		// interning yields the literal's instance.
		if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");

		// 取得螢幕密度
		mPhone = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mPhone);

		// isBaby decides whether the edit button starts visible, b_no names the album for both the
		// fetch and every upload, and b_name becomes the title. Without extras these fields stay
		// null or false.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isBaby 	= bundle.getBoolean("isBaby");
			id		= bundle.getString("id", "");
			b_no	= bundle.getString("b_no", "");
			pic 	= bundle.getString("pic", "");
			b_name	= bundle.getString("b_name", "");
		}

		title = (TextView) findViewById(R.id.tvTitle);
		title.setText(b_name);
		main_pic = (ImageView) findViewById(R.id.main_pic);	
		edit_pic = (ImageView) findViewById(R.id.edit_pic);
		pic1	=	(ImageView) findViewById(R.id.pic1);
		pic2	=	(ImageView) findViewById(R.id.pic2);
		pic3	=	(ImageView) findViewById(R.id.pic3);
		pic4	=	(ImageView) findViewById(R.id.pic4);
		pic5	=	(ImageView) findViewById(R.id.pic5);
		pic6	=	(ImageView) findViewById(R.id.pic6);
		pic7	=	(ImageView) findViewById(R.id.pic7);

		bar1	=	(ProgressBar) findViewById(R.id.bar1);		
		bar2	=	(ProgressBar) findViewById(R.id.bar2);
		bar3	=	(ProgressBar) findViewById(R.id.bar3);
		bar4	=	(ProgressBar) findViewById(R.id.bar4);
		bar5	=	(ProgressBar) findViewById(R.id.bar5);
		bar6	=	(ProgressBar) findViewById(R.id.bar6);
		bar7	=	(ProgressBar) findViewById(R.id.bar7);
		
		// Each slot's bar runs from 0 to 100, matching the percentage that HttpMultipartPost
		// publishes while uploading.
		bar1.setMax(100);
		bar1.setProgress(0);
		
		bar2.setMax(100);
		bar2.setProgress(0);
		
		bar3.setMax(100);
		bar3.setProgress(0);
		
		bar4.setMax(100);
		bar4.setProgress(0);
		
		bar5.setMax(100);
		bar5.setProgress(0);

		bar6.setMax(100);
		bar6.setProgress(0);
		
		bar7.setMax(100);
		bar7.setProgress(0);
		
		//刪除暫存資料夾
		deleteDirectoryTree(this.mContext.getCacheDir());
		
		progressBar = (ProgressBar) findViewById(R.id.loading);
		
		take_pic1	=	(TextView) findViewById(R.id.take_pic1);
		take_pic2	=	(TextView) findViewById(R.id.take_pic2);
		cancel_pic	=	(TextView)	findViewById(R.id.cancel_pic);
		
		show_selector=	(RelativeLayout) findViewById(R.id.show_seletor);
		show_selector.setVisibility(View.GONE);
		// Built once and reused by every Picasso load into main_pic: a white 5dp border and 30dp
		// rounded corners rather than an oval.
		mTransformation = new RoundedTransformationBuilder()
		.borderColor(Color.WHITE)
		.borderWidthDp(5)
		.cornerRadiusDp(30)
		.oval(false)
		.build();
		

		Log.i(TAG, "isBaby="+isBaby);
		
		// edit_pic opens the take/choose selector, so hiding it here keeps the selector out of
		// reach until a slot click shows the button again.
		if(isBaby){
			edit_pic.setEnabled(true);
			edit_pic.setVisibility(View.VISIBLE);
		}else{
			edit_pic.setEnabled(false);
			edit_pic.setVisibility(View.INVISIBLE);
		}
		
		btback	=	(ImageView) findViewById(R.id.ivBack);
		btback.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The album is fetched only when a network is available. Without one, a message is shown
		// and no slot click handlers are ever attached, since ShowPicTask.onPostExecute is where
		// they are set.
		if(AppNetworkStatus.isNetworkAvailable(mContext)){
			mShowAlertDialog = new ShowAlertDialog(mContext);
			mShowAlertDialog.setLoadingDialog(getString(R.string.app_name),"取得资料中");
			new ShowPicTask(GlobalValues.g_user_id, b_no).execute();
		}else{
			new ShowAlertDialog(mContext).showCustomMessage(
					getString(R.string.app_name), "您网路未开启");
		}
		
		//看大圖
		main_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// main_url is passed as it stands, so before any filled slot is shown or any
				// upload succeeds the viewer receives null.
				Intent intent = new Intent(mContext, ShowPicActivity.class);
				intent.putExtra("main_url",main_url);
				intent.putExtra("b_name", b_name);
				startActivity(intent);
				
			}
		});
		
		edit_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selector stays open until one of its three buttons is pressed; each of them
				// hides it again before acting.
				show_selector.setVisibility(View.VISIBLE);
			}
		});
		
		take_pic1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				show_selector.setVisibility(View.GONE);
				takePicture();
			}
		});
		
		take_pic2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					show_selector.setVisibility(View.GONE);
					openGallery();
				}
		});
		
		cancel_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show_selector.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Deletes depth first: children go before their directory because File.delete removes a
	 * directory only when it is empty. The directory passed in is deleted too, so calling this on
	 * the cache folder removes the folder itself. Failed deletes are not reported, since the
	 * return values are ignored.
	 */
	static public void deleteDirectoryTree(File fileOrDirectory) {
		 
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteDirectoryTree(child);
            }
        }
        fileOrDirectory.delete();
	}

	/**
	 * Slot, "1" to "7", that the next upload targets and whose tmp file decodeFile writes. Being
	 * static, it is shared by every instance of the activity. onCreate resets it to "1" on a fresh
	 * start and restores it after recreation.
	 */
	static String	imageName	=	"1";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved because the camera can run long enough for this screen to be
		// recreated before its result arrives.
		outState.putString("imageName", imageName);
		outState.putParcelable("photoUri", photoUri);
	}
	
	private void takePicture() {

		// Each capture gets a new file in a babyalbum folder at the root of external storage,
		// named by the current time in milliseconds, such as 1500000000000.jpg. mkdirs does
		// nothing when the folder already exists. EXTRA_OUTPUT makes the camera write the full
		// image there, which is why photoUri is recorded before launching.
		File imagesFolder = new File(Environment.getExternalStorageDirectory(), "babyalbum");
		imagesFolder.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File image = new File(imagesFolder, System.currentTimeMillis()+".jpg");
		photoUri = Uri.fromFile(image);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, RESULT_CAMERA_IMAGE);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void openGallery() {

		// Below KitKat the generic content picker is used; from KitKat on, the document picker is
		// used, limited to openable images. The request codes differ, but onActivityResult handles
		// both the same way.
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

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the user backing out of the camera or picker,
		// is dropped without a message and nothing is uploaded.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_PICK_IMAGE || requestCode == GALLERY_KITKAT_INTENT_CALLED) {

				// The picked uri is resolved to a file path by MyAPI.getPath. decodeFile then
				// returns either a shrunk copy in the temporary folder or that same path.
				photoUri =  data.getData();
				String	path	= MyAPI.getPath(mContext, photoUri);
				Log.i(TAG, "path="+path);
				// Shrinking happens before the dialog, so the file is ready when the user
				// confirms. If the user declines, the copy stays on disk until the same slot's
				// next upload overwrites it.
				final String MyPath	=	 decodeFile(path,1440,1440);
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("上传资料");
				dialog.setMessage("\u662f\u5426\u7889\u8ba4\u4e0a\u4f20\u56fe\u7247?");
				// The positive button only dismisses the dialog; the negative button is the one
				// that starts the upload.
				dialog.setPositiveButton("取消",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				dialog.setNegativeButton("\u7889\u5b9a",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(AppNetworkStatus.isNetworkAvailable(mContext)){
							// In this branch the cache is cleared only once the user confirms; the
							// camera branch clears it before asking.
							deleteDirectoryTree(mContext.getCacheDir());
							// Maps the current slot to its progress bar. For example, imageName
							// "4" starts an upload with p_no "4" that reports on bar4. The ==
							// tests hold because imageName is only ever set from string literals
							// or an interned copy.
							if (imageName == "1") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no, imageName, MyPath,bar1).execute();
							} else if (imageName == "2") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar2).execute();
							} else if (imageName == "3") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar3).execute();
							} else if (imageName == "4") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar4).execute();
							} else if (imageName == "5") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar5).execute();
							} else if (imageName == "6") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar6).execute();
							} else if (imageName == "7") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar7).execute();
							}

							dialog.cancel();
						}else{
							new ShowAlertDialog(mContext).showCustomMessage(
									getString(R.string.app_name), "您网路未开启");
						}
					}
				});
				dialog.show();
				
			} else if (requestCode == RESULT_CAMERA_IMAGE) {

				// The capture is read through photoUri, set by takePicture or restored from saved
				// state, because the camera writes to the EXTRA_OUTPUT file.
				String	path	= MyAPI.getPath(mContext, photoUri);
				final String MyPath	= decodeFile(path,1440,1440);

				// notify android gallery that we have a new photo
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The file scanned is MyPath. When decodeFile made a shrunk copy, it is that copy
				// in the temporary folder that is announced, not the original capture.
				File f = new File(MyPath);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
				
				Log.i(TAG,"path="+MyPath);
				deleteDirectoryTree(this.mContext.getCacheDir());
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("上传资料");
				dialog.setMessage("\u662f\u5426\u7889\u8ba4\u4e0a\u4f20\u56fe\u7247?");
				dialog.setPositiveButton("取消",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				dialog.setNegativeButton("\u7889\u5b9a",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(AppNetworkStatus.isNetworkAvailable(mContext)){
							
							// Same slot-to-bar mapping as the picker branch, and it relies on the
							// same interned or literal imageName.
							if (imageName == "1") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar1).execute();
							} else if (imageName == "2") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar2).execute();
							} else if (imageName == "3") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar3).execute();
							} else if (imageName == "4") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar4).execute();
							} else if (imageName == "5") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar5).execute();
							} else if (imageName == "6") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar6).execute();
							} else if (imageName == "7") {
								new HttpMultipartPost(mContext, GlobalValues.g_user_id, b_no,imageName, MyPath,bar7).execute();
							}

							dialog.cancel();
						}else{
							new ShowAlertDialog(mContext).showCustomMessage(
									getString(R.string.app_name), "您网路未开启");
						}
					}
				});
				dialog.show();
			    }
		     }
		   }
	
    /**
     * Uploads one file to one slot on a background thread, reporting byte-level progress on that
     * slot's bar. Back on the UI thread, it records the returned URLs in the slot fields and shows
     * the new thumbnail. It is run with execute() and no arguments, taking its inputs from the
     * six-argument constructor.
     */
    class HttpMultipartPost extends AsyncTask<String, Integer, String> {
        private Context context;
        private String filePath;
        /**
         * Body length in bytes, set in doInBackground before sending; the progress callback
         * divides by it.
         */
        private long totalSize;
        private ProgressDialog pd;
        
        String id,pic,b_no,p_no;

        ProgressBar bar;
        /**
         * p_no is the slot name, and onPostExecute matches it with ==. It therefore has to be the
         * literal's instance, which imageName provides.
         */
        public HttpMultipartPost(Context context, String id,String b_no,String p_no, String pic,ProgressBar bar) {
            this.id 	= id;
            this.pic	= pic;
            this.p_no	= p_no;
            this.b_no	= b_no;
            this.context = context;
            this.bar = bar;
        }
        
        public HttpMultipartPost(Context context, String filePath) {
            this.context = context;
            this.filePath = filePath;
        }
        
        @Override
        protected void onPreExecute() {

        	// Runs on the UI thread before the background work, so the slot's bar is visible and
        	// at 0 when the first progress update arrives.
        	bar.setVisibility(View.VISIBLE);
        	bar.setProgress(0);
        }
        
        @SuppressWarnings("deprecation")
		@SuppressLint("DefaultLocale")
		@Override
        protected String doInBackground(String... paths) {
        	
            // Stays null when building or sending the request throws; onPostExecute reports that
            // case as a failed upload.
            String serverResponse = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(WebAPI.UploadPicAPI);
            try {
            		
                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
                        new CustomMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Bytes sent so far over the total body length give a percentage;
                                // for example, 250000 of 1000000 bytes gives 25. publishProgress
                                // hands the value to onProgressUpdate on the UI thread.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
               
                // We use FileBody to transfer an image
                multipartContent.addPart("pic", new FileBody(new File(pic)));
                multipartContent.addPart("id", new StringBody(id, Charset.forName(HTTP.UTF_8)));
                multipartContent.addPart("b_no", new StringBody(b_no,Charset.forName(HTTP.UTF_8)));
                multipartContent.addPart("p_no", new StringBody(p_no,Charset.forName(HTTP.UTF_8)));
             
                // Measured after all four parts are added and before execute, so the divisor
                // covers the whole body by the time progress callbacks start.
                totalSize = multipartContent.getContentLength();

                // Send it
                httpPost.setEntity(multipartContent);
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                // The body is read whatever the HTTP status, so a non-JSON error page reaches
                // onPostExecute and ends in the JSONException branch there.
                serverResponse = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return serverResponse;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            
        	bar.setProgress(progress[0]);        
        }

        @Override
        protected void onPostExecute(String result) {
            
        	System.out.println("result: " + result);

        	// The bar is hidden on every outcome, success or failure, before the response is
        	// examined.
        	bar.setVisibility(View.GONE);
        	
            try {

            	if(result != null){
            	
                    // getBoolean and getString throw JSONException when a key is missing or the
                    // text is not JSON. That is caught below, where only a stack trace is printed
                    // and no message is shown.
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    if (isSuccess){

                        String pic_src 		= jsonObject.getString("pic_src");
                        String thumb_src 	= jsonObject.getString("thumb_src");

                		// Stores the new URLs in this slot's fields, so later clicks on the slot
                		// show the uploaded picture; flag 1 marks the slot as filled for those
                		// clicks.
                		if(p_no == "1"){ 
                			url_o1 = 1;
                			url_pic1 = pic_src;
                			url_thumb1 = thumb_src;
                		}else if(p_no == "2"){ 
                			url_o2 = 1;
                			url_pic2 = pic_src;
                			url_thumb2 = thumb_src;
                		}else if(p_no == "3"){ 
                			url_o3 = 1;
                			url_pic3 = pic_src;
                			url_thumb3 = thumb_src;
                		}else if(p_no == "4"){ 
                			url_o4 = 1;
                			url_pic4 = pic_src;
                			url_thumb4 = thumb_src;
                		}else if(p_no == "5"){ 
                			url_o5 = 1;
                			url_pic5 = pic_src;
                			url_thumb5 = thumb_src;
                		}else if(p_no == "6"){ 
                			url_o6 = 1;
                			url_pic6 = pic_src;
                			url_thumb6 = thumb_src;
                		}else if(p_no == "7"){ 
                			url_o7 = 1;
                			url_pic7 = pic_src;
                			url_thumb7 = thumb_src;
                		}
                		
        		      // skipMemoryCache keeps Picasso from serving this thumbnail out of its
        		      // memory cache, so a thumbnail at a reused URL is fetched again. fit() sizes
        		      // it to main_pic.
        		      Picasso.with(mContext)
                	   .load(thumb_src)
                	   .skipMemoryCache()
                	   .fit()
                	   .transform(mTransformation)
                	   .into(main_pic);
        		      
        		      main_url = pic_src;
        		
        				// p_no is always one of "1" to "7" here, so parseInt succeeds and exactly
        				// one case redraws that slot's button as filled.
        				int i_pno = Integer.parseInt(p_no);
        						
        				switch(i_pno){

        					case 1:
        						pic1.setImageResource(R.drawable.android1512);
        						break;
        					case 2:
        						pic2.setImageResource(R.drawable.android1513);
        						break;
        					case 3:
        						pic3.setImageResource(R.drawable.android1514);
        						break;
        					case 4:
        						pic4.setImageResource(R.drawable.android1515);
        						break;
        					case 5:
        						pic5.setImageResource(R.drawable.android1516);
        						break;
        					case 6:
        						pic6.setImageResource(R.drawable.android1517);
        						break;
        					case 7:
        						pic7.setImageResource(R.drawable.android1518);
        						break;
        				}
                  // 上傳失敗
                   }else{
                	   
                       new ShowAlertDialog(mContext).showCustomMessage(
       							getString(R.string.app_name), "上传照片失败");

                }

                } else {
                	// A null result means the request itself threw in doInBackground.
                	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "上传失败");
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
            
        }

        @Override
        protected void onCancelled() {
        	System.out.println("cancle");     

        }

    }
   

	/**
	 * Builds a browser-compatible multipart body in which the entry named "pic" is sent as the
	 * file at its value's path and every other entry as a UTF-8 text part. It then posts the body
	 * and returns the response text. BasicResponseHandler throws for status 300 and above; that
	 * and any other exception make the method return null.
	 */
	private String doMultiPost(String url, List<NameValuePair> values) {

 
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		 
		try {
			MultipartEntity entity = new MultipartEntity( 
					HttpMultipartMode.BROWSER_COMPATIBLE);
			
			File f = null;
			
			for(int i = 0; i < values.size(); i++){
				 
				if(values.get(i).getName().equals("pic")){
					f = new File(values.get(i).getValue());
					FileBody bin = new FileBody(f);
					entity.addPart("pic", bin);


				}else{
					
					entity.addPart(values.get(i).getName(),
							new StringBody(values.get(i).getValue(), Charset.forName("UTF-8")));

				}
			 
		}
			post.setEntity(entity);

			// 傳送post request並傳回資料
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String responseBody = client.execute(post, responseHandler);
			String UTFString = new String(responseBody.getBytes(),"UTF-8");
			
			 return UTFString;
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 壓縮圖片成檔案
	 */
	private String decodeFile(String path,int DESIREDWIDTH, int DESIREDHEIGHT) {

	    // Returns the path of a JPEG copy bounded by the given width and height. When the image
	    // already fits, or when any step fails, it returns the original path instead, so callers
	    // always get a usable path back.
	    Bitmap scaledBitmap = null;
	    String strMyImagePath = null;
	   
	    try {
	        // Part 1: Decode image
	        Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
	        
	        // Scales only when either side exceeds its bound. With 1440 bounds, a 3000 by 2000
	        // image is scaled and written out, while a 1200 by 900 image frees its bitmap and
	        // returns the original path.
	        if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
	            // Part 2: Scale image
	        	scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
	             
	        } else {
	            unscaledBitmap.recycle();
	            return path;
	        }
	 
	        // Store to tmp file
	        
	        String extr = Environment.getExternalStorageDirectory().toString();
	        // A fixed TMMFOLDER at the root of external storage. A single mkdir suffices because
	        // only this one level can be missing.
	        File mFolder = new File(extr + "/TMMFOLDER");
	        if(!mFolder.exists()) {
	            mFolder.mkdir();
	        }
	 
	        // One file per slot, read from imageName at this moment. For example, slot "3" writes
	        // tmp3.jpg, so each upload to a slot overwrites that slot's previous copy.
	        String s = "tmp"+imageName+".jpg";
	 
	        File f = new File(mFolder.getAbsolutePath(), s);
	 
	        FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(f);
	            // Written at the highest JPEG quality, so the saving comes from the smaller pixel
	            // size rather than stronger compression.
	            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            fos.flush();
	            fos.close();
	            // The path is recorded only after the write and close succeed. A failed write
	            // leaves it null, and the original path is returned below.
	            strMyImagePath = f.getAbsolutePath();
	        } catch (FileNotFoundException e) {
	 
	            e.printStackTrace();
	        } catch (Exception e) {
	 
	            e.printStackTrace();
	        }
	 
	        scaledBitmap.recycle();
	  
	    } catch (Throwable e) {
	    	
	    }
	 
	    // Anything thrown above, including out-of-memory errors during decoding or scaling, is
	    // swallowed and ends here with a null path.
	    if (strMyImagePath == null) {
	        return path;
	    }
	    
	    return strMyImagePath;
	 
	}
	
	
	

	/**
	 * Fetches the slot state of one album with a form POST of id and b_no. Then, on the UI thread,
	 * it fills the flag and URL fields, draws main_pic and all seven slot buttons, and attaches
	 * the slot click handlers.
	 */
	private class ShowPicTask extends AsyncTask<String, Integer,	String> {
		String id,b_no;
		
		public ShowPicTask(String id,String b_no) {
			this.id		=	id;
			this.b_no	=	b_no;
		}

		@Override
		protected String doInBackground(String... params) {
			
			// The empty string is the failure value. It is returned unchanged on any status other
			// than 200 and on any exception.
			String retSrc = "";
			
  	    	HttpPost	httpRequest	=	new HttpPost(WebAPI.ShowPicAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>(); 

			values.add(new BasicNameValuePair("id", id));
			values.add(new BasicNameValuePair("b_no",b_no));
			
			Log.i(TAG, "id="+id);
			Log.i(TAG, "b_no="+b_no);
			 
			try {

				// 發出HTTP request
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				// 取得HTTP response
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);

				// 若狀態碼為200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					Log.i(TAG,retSrc);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			
			return retSrc;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@SuppressLint("CommitPrefEdits")
		@Override
		protected void onPostExecute(String result) {
			
			progressBar.setVisibility(View.INVISIBLE);
			boolean	isSuccess = false;
			
			// result is never null, because doInBackground starts from an empty string, so this is
			// only an emptiness test that routes failures to the else branch.
			if (!("".equals(result) || result.isEmpty())) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					isSuccess = jsonObject.optBoolean("isSuccess");
					// When isSuccess is false or absent, the fields keep their current values,
					// which are 0 and null on a first load, so every slot is drawn as empty.
					// optInt gives 0 and optString gives an empty string for missing keys.
					if (isSuccess) {

						url_o1 				= jsonObject.optInt("o1");
						url_o2				= jsonObject.optInt("o2");
						url_o3 				= jsonObject.optInt("o3");
						url_o4 				= jsonObject.optInt("o4");
						url_o5 				= jsonObject.optInt("o5");
						url_o6 				= jsonObject.optInt("o6");
						url_o7 				= jsonObject.optInt("o7");
						url_thumb1 			= jsonObject.optString("thumb1");
						url_thumb2 			= jsonObject.optString("thumb2");
						url_thumb3 			= jsonObject.optString("thumb3");
						url_thumb4 			= jsonObject.optString("thumb4");
						url_thumb5 			= jsonObject.optString("thumb5");
						url_thumb6 			= jsonObject.optString("thumb6");
						url_thumb7 			= jsonObject.optString("thumb7");
						url_pic4			= jsonObject.optString("pic4");
						url_pic5			= jsonObject.optString("pic5");
						url_pic6			= jsonObject.optString("pic6");
						url_pic7			= jsonObject.optString("pic7");
						url_pic1 			= jsonObject.optString("pic1");
						url_pic2			= jsonObject.optString("pic2");
						url_pic3 			= jsonObject.optString("pic3");
						url_pic4			= jsonObject.optString("pic4");
						url_pic5			= jsonObject.optString("pic5");
						url_pic6			= jsonObject.optString("pic6");
						url_pic7			= jsonObject.optString("pic7");

					}
					
				Log.i(TAG, "url_o1="+url_o1);
				
				// main_pic starts on slot 1, matching imageName's starting value of "1".
				if(url_o1 == 0){
					main_pic.setImageResource(R.drawable.android1505);	
				}else{
					Picasso.with(mContext)
					.load(url_thumb1)
					.centerCrop()
					.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
					.transform(mTransformation)
					.into(main_pic);
				}
				
				// Each slot button shows its filled drawable when its flag is non-zero and its
				// empty drawable when it is 0.
				if(url_o1 == 0){
					pic1.setImageResource(R.drawable.android1505);
				}else{
					pic1.setImageResource(R.drawable.android1512);
				}
				
				if(url_o2 == 0){
					pic2.setImageResource(R.drawable.android1506);
				}else{
					pic2.setImageResource(R.drawable.android1513);
				}
				
				if(url_o3 == 0){
					pic3.setImageResource(R.drawable.android1507);
				}else{
					pic3.setImageResource(R.drawable.android1514);
				}
				
				if(url_o4 == 0){
					pic4.setImageResource(R.drawable.android1508);
				}else{
					pic4.setImageResource(R.drawable.android1515);
				}
				
				if(url_o5 == 0){
					pic5.setImageResource(R.drawable.android1509);
				}else{
					pic5.setImageResource(R.drawable.android1516);
				}
				
				if(url_o6 == 0){
					pic6.setImageResource(R.drawable.android1510);
				}else{
					pic6.setImageResource(R.drawable.android1517);
				}
				
				if(url_o7 == 0){
					pic7.setImageResource(R.drawable.android1511);
				}else{
					pic7.setImageResource(R.drawable.android1518);
				}

				// Handlers are attached only after the text parses as JSON, so the slot buttons do
				// nothing if the response was empty or unparsable.
				pic1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// An empty slot shows its placeholder and leaves main_url unchanged, so
						// tapping main_pic afterwards still opens the previously shown picture.
						if(url_o1 == 0){
							main_pic.setImageResource(R.drawable.android1505);	
						}else{
							Picasso.with(mContext)
							.load(url_thumb1)
							.centerCrop()
							.placeholder(R.drawable.android1502)
							.skipMemoryCache()
							.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
							.transform(mTransformation)
							.into(main_pic);
							main_url = url_pic1;
						}
						
				          if(isBaby){
					      		edit_pic.setEnabled(true);
					      		edit_pic.setVisibility(View.VISIBLE);
				          }else{
					      		edit_pic.setEnabled(false);
					      		edit_pic.setVisibility(View.INVISIBLE);
				          }
						// Makes this slot the target of the next upload and of decodeFile's tmp
						// file name.
						imageName	=	"1";
					}
				});
				
				pic2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(url_o2 == 0){
							main_pic.setImageResource(R.drawable.android1506);
						}else{
							Picasso.with(mContext)
							.load(url_thumb2)
							.centerCrop()
							.placeholder(R.drawable.android1502)
							.skipMemoryCache()
							.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
							.transform(mTransformation)
							.into(main_pic);
							main_url = url_pic2;
						}
						
						imageName	=	"2";
				          if(isBaby){
						      		edit_pic.setEnabled(true);
						      		edit_pic.setVisibility(View.VISIBLE);
					          }else{
						      		edit_pic.setEnabled(false);
						      		edit_pic.setVisibility(View.INVISIBLE);
					          }
					}
				});
				
				pic3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(url_o3 == 0){
							main_pic.setImageResource(R.drawable.android1507);
						}else{
							Picasso.with(mContext)
							.load(url_thumb3)
							.centerCrop()
							.placeholder(R.drawable.android1502)
							.skipMemoryCache()
							.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
							.transform(mTransformation)
							.into(main_pic);
							main_url = url_pic3;
						}
						
							imageName	=	"3";
				          if(isBaby){
					      		edit_pic.setEnabled(false);
					      		edit_pic.setVisibility(View.INVISIBLE);
				          }else{
					      		edit_pic.setEnabled(true);
					      		edit_pic.setVisibility(View.VISIBLE);
				          }
					}
				});
				
				pic4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(url_o4 == 0){
							main_pic.setImageResource(R.drawable.android1508);
						}else{
							Picasso.with(mContext)
							.load(url_thumb4)
							.centerCrop()
							.skipMemoryCache()
							.placeholder(R.drawable.android1502)
							.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
							.transform(mTransformation)
							.into(main_pic);
							main_url = url_pic4;
						}
						
							imageName	=	"4";
				          if(isBaby){
					      		edit_pic.setEnabled(false);
					      		edit_pic.setVisibility(View.INVISIBLE);
				          }else{
								edit_pic.setEnabled(true);
								edit_pic.setVisibility(View.VISIBLE);
				          }
					}
				});
				
				pic5.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(url_o5 == 0){
							main_pic.setImageResource(R.drawable.android1509);	
						}else{
							Picasso.with(mContext)
							.load(url_thumb5)
							.centerCrop()
							.placeholder(R.drawable.android1502)
							.skipMemoryCache()
							.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
							.transform(mTransformation)
							.into(main_pic);
							main_url = url_pic5;
						}
							imageName	=	"5";
					          if(isBaby){
							      		edit_pic.setEnabled(false);
							      		edit_pic.setVisibility(View.INVISIBLE);
					          }else{
						      		edit_pic.setEnabled(true);
						      		edit_pic.setVisibility(View.VISIBLE);
					          }
					}
				});
				
				pic6.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(url_o6 == 0){
							main_pic.setImageResource(R.drawable.android1510);
						}else{
							Picasso.with(mContext)
							.load(url_thumb6)
							.centerCrop()
							.placeholder(R.drawable.android1502)
							.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
							.skipMemoryCache()
							.transform(mTransformation)
							.into(main_pic);
							main_url = url_pic6;
						}
						
							imageName	=	"6";
					        if(isBaby){
						      		edit_pic.setEnabled(false);
						      		edit_pic.setVisibility(View.INVISIBLE);
					        }else{
								edit_pic.setEnabled(true);
								edit_pic.setVisibility(View.VISIBLE);
					        }
					}
				});
				
				pic7.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(url_o7 == 0){
							main_pic.setImageResource(R.drawable.android1511);
						}else{
							Picasso.with(mContext)
							.load(url_thumb7)
							.placeholder(R.drawable.android1502)
							.centerCrop()
							.skipMemoryCache()
							.resizeDimen(R.dimen.camera_image_dim, R.dimen.camera_image_dim)
							.transform(mTransformation)
							.into(main_pic);
							main_url = url_pic7;
						}
						
							imageName	=	"7";
			          if(isBaby){
				      		edit_pic.setEnabled(false);
				      		edit_pic.setVisibility(View.INVISIBLE);
			          }else{
							edit_pic.setEnabled(true);
							edit_pic.setVisibility(View.VISIBLE);
			          }

							
					}
				});
				
				} catch (JSONException e) {

					// On a parse error the dialog is closed here and the field cleared, so the
					// check that follows finds null and does not close it again.
					mShowAlertDialog.closeLoadingDialog();
					mShowAlertDialog = null;
					
		    		e.printStackTrace();
		    	}
		} else {
			new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "取得资料失败");
		}
			
			// Closes the loading dialog after both success and failure; the null check covers the
			// parse-error path and a dialog never created.
			if(mShowAlertDialog != null){
				mShowAlertDialog.closeLoadingDialog();
			}
			mShowAlertDialog = null;
			
			super.onPostExecute(result);
		}


	}
	
	
	/**
	 * Performs the same upload and slot update as HttpMultipartPost, but through doMultiPost. It
	 * shows no progress, sends the file path as the "pic" entry and shows a success message.
	 */
	class UploadImageTask extends AsyncTask<Void, Void, Void> {

		String p_no, b_no, id, pic, ret;

		public UploadImageTask(String id, String b_no, String p_no, String pic) {
			this.id 	= id;
			this.pic	= pic;
			this.p_no	= p_no;
			this.b_no	= b_no;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "upload id="+id);
			Log.i(TAG, "upload b_no="+b_no);
			Log.i(TAG, "upload p_no="+p_no);
			Log.i(TAG, "upload pic="+pic);

			List<NameValuePair> para = new ArrayList<NameValuePair>();
			
			para.add(new BasicNameValuePair("id", id));
			para.add(new BasicNameValuePair("b_no", b_no));
			para.add(new BasicNameValuePair("p_no", p_no));
			para.add(new BasicNameValuePair("pic",pic));

			ret = doMultiPost(WebAPI.UploadPicAPI, para);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "ret=" + ret);

			// ret is null on any transport failure or on a status of 300 or above; then no message
			// is shown and only the loading dialog is closed.
			if (ret != null) {

				try {
					JSONObject jsonObject = new JSONObject(ret);
					boolean isSuccess = jsonObject.getBoolean("isSuccess");
					if (isSuccess) {
						
						 String pic_src 		= jsonObject.getString("pic_src");
						 String thumb_src 		= jsonObject.getString("thumb_src");

                   		new ShowAlertDialog(mContext).showCustomMessage(
       							getString(R.string.app_name), "上传照片成功");
                		
                		// Same == slot matching as HttpMultipartPost, which depends on p_no being
                		// a literal or interned string.
                		if(p_no == "1"){
                			url_o1 = 1;
                			url_pic1 = pic_src;
                			url_thumb1 = thumb_src;
                		}else if(p_no == "2"){
                			url_o2 = 1;
                			url_pic2 = pic_src;
                			url_thumb2 = thumb_src;
                		}else if(p_no == "3"){
                			url_o3 = 1;
                			url_pic3 = pic_src;
                			url_thumb3 = thumb_src;
                		}else if(p_no == "4"){
                			url_o4 = 1;
                			url_pic4 = pic_src;
                			url_thumb4 = thumb_src;
                		}else if(p_no == "5"){
                			url_o5 = 1;
                			url_pic5 = pic_src;
                			url_thumb5 = thumb_src;
                		}else if(p_no == "6"){
                			url_o6 = 1;
                			url_pic6 = pic_src;
                			url_thumb6 = thumb_src;
                		}else if(p_no == "7"){
                			url_o7 = 1;
                			url_pic7 = pic_src;
                			url_thumb7 = thumb_src;
                		}
                		
        		      Picasso.with(mContext)
                	   .load(thumb_src)
                	   .skipMemoryCache()
                	   .fit()
                	   .transform(mTransformation)
                	   .into(main_pic);
        		      
        		      main_url = pic_src;
        		      Log.i(TAG, "thumb_src 1="+thumb_src);
				
        				// p_no is one of "1" to "7", so parseInt succeeds and the matching slot is
        				// redrawn as filled.
        				int i_pno = Integer.parseInt(p_no);
        						
        				switch(i_pno){

        					case 1:
        						pic1.setImageResource(R.drawable.android1512);
        						break;
        					case 2:
        						pic2.setImageResource(R.drawable.android1513);
        						break;
        					case 3:
        						pic3.setImageResource(R.drawable.android1514);
        						break;
        					case 4:
        						pic4.setImageResource(R.drawable.android1515);
        						break;
        					case 5:
        						pic5.setImageResource(R.drawable.android1516);
        						break;
        					case 6:
        						pic6.setImageResource(R.drawable.android1517);
        						break;
        					case 7:
        						pic7.setImageResource(R.drawable.android1518);
        						break;
        				}
        				
					} else {
                   		new ShowAlertDialog(mContext).showCustomMessage(
       							getString(R.string.app_name), "上传照片失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

	        // Closes the dialog if one is open but leaves the field set, unlike ShowPicTask, which
	        // clears it.
	        if(mShowAlertDialog != null){
	                	mShowAlertDialog.closeLoadingDialog();
				}
			super.onPostExecute(result);
		}

	}

}
