/*
 * Shows one picture with a title. It reads main_url and b_name from the intent extras, sets the
 * title text and has Picasso load the picture into main_pic, skipping the memory cache. The back
 * image calls onBackPressed.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ShowPicActivity extends Activity
  {
  private final String TAG = this.getClass().getSimpleName();
  Context mContext;
  SharedPreferences mSharedPreferences;

  ImageView btnBack, main_pic;
  TextView tvTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    // Must run before setContentView, because Android rejects window feature requests once content
    // has been added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);    
    setContentView(R.layout.activity_showpic);

    mContext = this;
    btnBack = (ImageView) findViewById(R.id.ivBack);
    main_pic = (ImageView) findViewById(R.id.main_pic);
    tvTitle = (TextView) findViewById(R.id.tvTitle);

    // Extras must be present, since the bundle is used directly; a missing key gives null for that
    // value.
    Bundle bundle = this.getIntent().getExtras();
    String main_url = bundle.getString("main_url");
    String main_title = bundle.getString("b_name");
    
    tvTitle.setText(main_title);
    // skipMemoryCache makes Picasso fetch the picture again instead of taking it from its memory
    // cache.
    Picasso.with(mContext).load(main_url).skipMemoryCache().into(main_pic);
    
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    }
  }
