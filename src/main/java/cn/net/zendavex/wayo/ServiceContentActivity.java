/*
 * Shows a web page under a title bar: the "title" extra fills the heading, the "url" extra is
 * loaded into a WebView with JavaScript on, and the back icon acts as the back key.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows one of the parent services' web pages under its title, from the "title" and "url" extras.
 */
public class ServiceContentActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because asking for a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_content);

		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tvTitle)).setText(bundle.getString("title"));
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this view instead of handing
		// them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("url"));
	}
}
