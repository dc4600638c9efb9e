/*
 * Shows a server page for one baby over a date range inside a WebView. onCreate reads b_no, start
 * and end from the intent extras and adds them as query parameters to WebAPI.DrawAPI. When the
 * network is available it loads that URL; otherwise it shows a no-network message. ShowDrawTask
 * posts the same three values as a form to the same address; its onPostExecute closes the loading
 * dialog and shows the server's message when isSuccess is false.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the setJavaScriptEnabled(true) call in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DrawActivity extends Activity {

	private final String TAG = this.getClass().getSimpleName();
	
	Context mContext;
	ImageView btnBack;

	SharedPreferences mSharedPreferences;
	ProgressDialog pDialog;
    ShowAlertDialog mShowAlertDialog;
    
    /**
     * Request values read from the intent extras in onCreate and used to build the page URL.
     */
    String b_no,start,end;
    WebView mWebView;
    /**
     * An empty anonymous subclass, so the WebView gets the default chrome client with no
     * overrides.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient(){};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_draw);
		
		mContext = this;
		btnBack = (ImageView) findViewById(R.id.ivBack);
		mWebView = (WebView) findViewById(R.id.webview);
		
		//开启网页可以拉怞
		WebSettings websettings = mWebView.getSettings();
		// Built-in zoom controls take effect only while zoom support is also on, so both are set.
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		//让网页开启可以执行JS
		websettings.setJavaScriptEnabled(true);		
		
		//让页面自适应手机屏幕
		mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		
		//滚动条显示在内容外侧并覆盖于内容上
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				
		//实现网页放大缩小功能
	    websettings.setLoadWithOverviewMode(true);      
	    // With a wide viewport and overview mode, the page is laid out at its own declared width
	    // and first shown zoomed out to fit the screen.
	    websettings.setUseWideViewPort(true);

		mWebView.setWebChromeClient(mWebChromeClient);
		
		/** 取得宝宝编号及起讫日期**/
		Bundle bundle = getIntent().getExtras();
		// getString returns null for any missing key, and those values go straight into the query
		// below.
		b_no = bundle.getString("b_no");
		start = bundle.getString("start");
		end = bundle.getString("end");
				
		//返回上一页
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		/* 判断网路是否开启 */
		if(AppNetworkStatus.isNetworkAvailable(mContext)){
			// buildUpon keeps any query already in DrawAPI and appends the three parameters with
			// each value percent-encoded, so a space in a value is sent as %20.
			String url = Uri.parse(WebAPI.DrawAPI).buildUpon()
					.appendQueryParameter("b_no", b_no)
					.appendQueryParameter("start", start)
					.appendQueryParameter("end", end)
					.build().toString();
			Log.i(TAG, "url="+url);
			mWebView.loadUrl(url);
			
		}else{
			new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "您网路未开启");
		}
	}
	
	/**************************************
	 * 读取图表资料
	 **************************************/
	private class ShowDrawTask extends AsyncTask<String, Integer, String> {

		/**
		 * Baby number and date range, sent as the b_no, start and end form fields.
		 */
		String b_no,startDate,endDate;
		
		/* 建構子 */
        public ShowDrawTask(String b_no,String startDate,String endDate){
            this.b_no = b_no;
            this.startDate = startDate;
            this.endDate = endDate;
        }
        
		/**
		 * Posts the three fields as a UTF-8 form and returns the body only on HTTP 200; any other
		 * status or any exception returns an empty string.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			String retSrc = "";
	        HttpPost httpRequest = new HttpPost(WebAPI.DrawAPI);
	        
	        List<NameValuePair> values = new ArrayList<NameValuePair>();
	        values.add(new BasicNameValuePair("b_no", b_no));
	        values.add(new BasicNameValuePair("start", startDate));
	        values.add(new BasicNameValuePair("end", endDate));
	        
	        try {
	            // 設定字元編碼
	            httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));

	            // 建構HttpClient物件
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            // 接收回應物件
	            HttpResponse httpResponse = httpClient.execute(httpRequest);
	            
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                retSrc = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);	// 取得回應結果
	                
	                Log.i(TAG, "result="+retSrc);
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

	
		@Override
		protected void onPostExecute(String result) {
			
			// Expects mShowAlertDialog to have been set before the task ran; it is closed and
			// cleared before the result is examined.
			mShowAlertDialog.closeLoadingDialog();	
        	mShowAlertDialog = null;
			
			if (!result.isEmpty()) {
				
				try {
	                JSONObject jsonObject = new JSONObject(result);
	                // getBoolean throws JSONException when isSuccess is missing or is not a
	                // boolean, which sends control to the catch below.
	                boolean isSuccess = jsonObject.getBoolean("isSuccess");
	                String message = jsonObject.optString("message");
	                                
	                // A failure shows the server's message field; a success does nothing further
	                // here.
	                if (!isSuccess) {
	                	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), message);
	                }// }End if(!isSuccess)
				
	            } catch (JSONException e) {
	            	if (mShowAlertDialog!=null)
	            		mShowAlertDialog.closeLoadingDialog();
	            	
	            	mShowAlertDialog = null;
	                e.printStackTrace();
	            }
	        }	// }End if (!result.isEmpty())

	        super.onPostExecute(result);
		}
	}
}
