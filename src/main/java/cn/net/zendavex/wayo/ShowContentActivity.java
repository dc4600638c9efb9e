/*
 * Shows one news or notice item taken from intent extras, choosing the layout by the integer type
 * extra. Types 0 and 1 load the url extra into a WebView with JavaScript enabled, and type 2 shows
 * the text extra. After the layout is chosen, the same view ids are looked up to fill the back
 * button, content, date and thumbnail. The thumbnail is drawn by Picasso with a rounded white
 * border, or falls back to a frame drawable when no thumbnail URL is given.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.zendavex.wayo.utils.RoundedTransformationBuilder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ShowContentActivity extends Activity
  {
  private final String TAG = this.getClass().getSimpleName();
  Context mContext;
  SharedPreferences mSharedPreferences;

  ImageView btnBack,
            ivThumb;
  TextView tvDate, tvContent, tvText;

  WebView news_web;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The starting intent must carry extras, since the bundle is used without a null check.
    Bundle bundle = this.getIntent().getExtras();
    //by type
    int types = bundle.getInt("type", 0);

    // Each string defaults to "", so the later isEmpty checks never meet a missing key as null.
    String news_content = bundle.getString("content", "");
    String news_date = bundle.getString("date", "");
    String news_text = bundle.getString("text", "");
    String news_thumb = bundle.getString("thumb", "");
    String news_url = bundle.getString("url", "");
    
    if(types == 0)
      {
      this.setContentView(R.layout.activity_news1_content);
    	news_web = (WebView)findViewById(R.id.news_web);
      // An empty url skips the load and leaves the WebView blank.
      if(news_url != null && !news_url.isEmpty())
        showWeb(news_url);
      } 
    else if(types == 1)
      {
      this.setContentView(R.layout.activity_news2_content);
    	news_web = (WebView)findViewById(R.id.news_web);
      if(news_url != null && !news_url.isEmpty())
        showWeb(news_url);
      }
    else if(types == 2)
      {
      this.setContentView(R.layout.activity_notify_content);
      tvText = (TextView) findViewById(R.id.news_text);
      tvText.setText(news_text);
      }
    // Assigned after the layout branch but before Picasso, which is the first code here to use it.
    mContext = this;	  
    btnBack = (ImageView) findViewById(R.id.ivBack);
    // These ids are looked up in whichever layout was set, so each of the three layouts must
    // contain ivBack, news_pic, news_content and news_date, or the setText calls below fail on
    // null.
    ivThumb = (ImageView) findViewById(R.id.news_pic);
    tvContent = (TextView) findViewById(R.id.news_content);
    tvDate = (TextView) findViewById(R.id.news_date);
    
    tvContent.setText(news_content);
    tvDate.setText(news_date);

    // Gives a 5dp white border and 30dp rounded corners on a rectangle rather than an oval.
    Transformation transformation = new RoundedTransformationBuilder()
                                        .borderColor(Color.WHITE)
                                        .borderWidthDp(5)
                                        .cornerRadiusDp(30)
                                        .oval(false)
                                        .build();
    
    if (news_thumb.isEmpty()) {
      ivThumb.setImageResource(R.drawable.news_frame);
    } else {
    // skipMemoryCache makes Picasso skip its memory cache, so the thumbnail is fetched again each
    // time the screen opens.
    Picasso.with(mContext)
    .load(news_thumb)
    .transform(transformation)
    .skipMemoryCache()
    .into(ivThumb);
    }
    
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    }

  /**
   * Returning the superclass result lets the WebView load clicked links itself instead of handing
   * them to an outside browser.
   */
  private class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
  /**
   * Enables JavaScript and installs the client before loadUrl, so the first page and the links it
   * opens both run in this WebView.
   */
  private void showWeb(String final_url) {
    news_web.getSettings().setJavaScriptEnabled(true);
    news_web.requestFocus();
    news_web.setWebViewClient(new MyWebViewClient());
    news_web.loadUrl(final_url);
  }
  
}
