/*
 * Builds the home screen for the account that LoginActivity stored in GlobalValues, choosing one
 * of two layouts by g_baby and showing the photo, logo, and the account number with the name.
 * Three header views open ProfileActivity with a type code, and eight buttons open feature
 * screens. For most buttons, g_baby false routes through BabySelectActivity with a task constant
 * and the full set of account extras, while true goes straight to the feature activity with fewer
 * extras. The back key relaunches LoginActivity as a fresh task. initView must run after
 * setContentView because the chosen layout supplies the views.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MainActivity extends Activity {

    private final String  TAG = getClass().getSimpleName();
    private ImageView ivMain,ivSubMain,ivVendor;
    private TextView tvName;
    private Context mContext;
    private Button a02_1,a02_2,a02_3,a02_4,a02_5,a02_6,a02_7,a02_8;
    /**
     * Holds t_no or b_no as text, depending on isBaby; for example, g_t_no 12 gives "12", and the
     * header then reads "12 " followed by the name.
     */
    private String no;
    private String name;
    private String logo;
    private String pic;
    private String id;
    /**
     * Hidden once the main photo load ends, whether it succeeds or fails.
     */
    ProgressBar progressBar;
    /**
     * Copy of GlobalValues.g_baby. It decides the layout in onCreate and the branch taken in most
     * click handlers.
     */
    private boolean isBaby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getIntent().getExtras();
        // These values come from the GlobalValues fields set by LoginActivity just before it
        // starts this activity.
        id = GlobalValues.g_user_id;
        pic = GlobalValues.g_pic;
        logo = GlobalValues.g_logo;
        name = GlobalValues.g_user_name;
        isBaby = GlobalValues.g_baby;

        // Both layouts must contain every id that initView looks up, because the same lookups run
        // for either one.
        if (isBaby == false) {
            setContentView(R.layout.activity_main_teacher);
            no = String.valueOf(GlobalValues.g_t_no);

        } else {
            setContentView(R.layout.activity_main_baby);
            no = String.valueOf(GlobalValues.g_b_no);
        }
        // Must come after setContentView; before it, findViewById has no layout to search.
        initView();
        // Set before any listener can run, since all the handlers and the logo load use mContext.
        mContext = this;
        // Picasso loads the photo asynchronously; both callbacks hide the spinner, and
        // EmptyCallback's own methods do nothing.
        Picasso.with(this).load(pic).into(ivMain, new Callback.EmptyCallback() {
            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                super.onError();
            }
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                super.onSuccess();
            }
        });
        // The logo load has no callback, so it does not affect the spinner.
        Picasso.with(mContext).load(logo).into(ivVendor);
        // Number and name joined by one space.
        tvName.setText(no + " " + name);

        ivSubMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("id", id);
                // ProfileActivity gets a type code chosen by the tapped view: 1 here, 0 for the
                // logo, and 2 or 3 for the name, depending on isBaby.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        ivVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name view is the only header view whose type code depends on isBaby.
                if (isBaby == true) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });


        a02_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Pattern shared by most buttons: false opens BabySelectActivity with a task constant
            // plus name, no, logo, pic and id; true opens the feature activity directly.
            if (isBaby == false) {
                Intent intent = new Intent();
                intent.setClass(mContext,BabySelectActivity.class);
                intent.putExtra("task",AppConstants.BABYINFO_TASK);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("name",name);
                intent.putExtra("no",no);
                intent.putExtra("logo",logo);
                intent.putExtra("pic",pic);
                intent.putExtra("id",id);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setClass(mContext,BabyInfoActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("isBaby",isBaby);
                // The direct screens receive the number as b_no and the name as b_name, not as no
                // and name.
                intent.putExtra("b_no",no);
                intent.putExtra("pic",pic);
                intent.putExtra("b_name",name);
                startActivity(intent);
            }
            }
        });

        a02_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The condition is inverted compared with button 1, so true opens NotifyActivity,
            // which receives only id.
            if (isBaby == true) {
                Intent intent = new Intent();
                intent.setClass(mContext,NotifyActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setClass(mContext,BabySelectActivity.class);
                intent.putExtra("task",AppConstants.PERFORM_TASK);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("name",name);
                intent.putExtra("no",no);
                intent.putExtra("logo",logo);
                intent.putExtra("pic",pic);
                intent.putExtra("id",id);
                startActivity(intent);
            }
            }
        });


        a02_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (isBaby == false) {
                Intent intent = new Intent();
                intent.setClass(mContext,BabySelectActivity.class);
                // Same selection route as button 1 but with BABYCLASS_TASK; the true side opens
                // ServiceActivity.
                intent.putExtra("task",AppConstants.BABYCLASS_TASK);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("name",name);
                intent.putExtra("no",no);
                intent.putExtra("logo",logo);
                intent.putExtra("pic",pic);
                intent.putExtra("id",id);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setClass(mContext,ServiceActivity.class);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("id",id);
                startActivity(intent);
            }
            }
        });


        a02_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (isBaby == false) {
                Intent intent = new Intent();
                intent.setClass(mContext,BabySelectActivity.class);
                intent.putExtra("task",AppConstants.CAMERA_TASK);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("name",name);
                intent.putExtra("no",no);
                // Only the camera route adds fromCamera, for BabySelectActivity to read alongside
                // CAMERA_TASK.
                intent.putExtra("fromCamera",true);
                intent.putExtra("logo",logo);
                intent.putExtra("pic",pic);
                intent.putExtra("id",id);

                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setClass(mContext,CameraActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("b_no",no);
                intent.putExtra("b_name",name);
                startActivity(intent);
            }
            }
        });



        a02_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (isBaby == false) {
                Intent intent = new Intent();
                intent.setClass(mContext,BabySelectActivity.class);
                // BABYCHECK_TASK route; the true side opens IEPActivity with id and b_no.
                intent.putExtra("task",AppConstants.BABYCHECK_TASK);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("name",name);
                intent.putExtra("no",no);
                intent.putExtra("logo",logo);
                intent.putExtra("pic",pic);
                intent.putExtra("id",id);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setClass(mContext,IEPActivity.class);
                intent.putExtra("isBaby",isBaby);
                intent.putExtra("id",id);
                intent.putExtra("b_no",no);
                startActivity(intent);
            }
            }
        });

        a02_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Both sides open a screen directly with only id, so neither goes through
            // BabySelectActivity.
            if (isBaby == true) {
                Intent intent = new Intent();
                intent.setClass(mContext,KnowBabyActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setClass(mContext,KnowTeacherActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
            }
            }
        });


        // 校園新聞
        a02_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The only button with no isBaby branch; both kinds of account open the same screen
            // and pass only id.
            Intent intent = new Intent();
            intent.setClass(mContext,NewsActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
            }
        });

        a02_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (isBaby == false) {
                Intent intent = new Intent();
                intent.setClass(mContext, BabySelectActivity.class);
                intent.putExtra("task", AppConstants.TACHERCONTACT_TASK);
                intent.putExtra("isBaby", isBaby);
                intent.putExtra("name", name);
                intent.putExtra("no", no);
                intent.putExtra("logo", logo);
                intent.putExtra("pic", pic);
                intent.putExtra("id", id);
                // Only this route adds key "1" alongside the task constant.
                intent.putExtra("key", "1");
                startActivity(intent);
            } else {
                // Intent(context, class) has the same effect as the setClass calls used by the
                // other handlers.
                Intent intent = new Intent(mContext, InteractContentActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("b_no", no);
                intent.putExtra("isBaby", isBaby);
                startActivity(intent);
            }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, including the
        // LoginActivity below, and starts a new LoginActivity; the event still goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the same ids for either layout; called once from onCreate after setContentView.
     */
    private void initView() {
        ivVendor = (ImageView)findViewById(R.id.ivVendor);
        ivMain = (ImageView)findViewById(R.id.ivMain);
        ivSubMain = (ImageView)findViewById(R.id.ivSubMain);
        tvName = (TextView)findViewById(R.id.tvName);
        a02_1 = (Button)findViewById(R.id.a02_1);
        a02_2 = (Button)findViewById(R.id.a02_2);
        a02_3 = (Button)findViewById(R.id.a02_3);
        a02_4 = (Button)findViewById(R.id.a02_4);
        a02_5 = (Button)findViewById(R.id.a02_5);
        a02_6 = (Button)findViewById(R.id.a02_6);
        a02_7 = (Button)findViewById(R.id.a02_7);
        a02_8 = (Button)findViewById(R.id.a02_8);
        progressBar = (ProgressBar) findViewById(R.id.loading);
    }
}
