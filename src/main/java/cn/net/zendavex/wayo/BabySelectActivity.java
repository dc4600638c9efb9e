/*
 * Shows the signed-in user's babies in a searchable list and passes the tapped entry to a screen
 * chosen by the task code in the launching intent. onCreate only loads the stored user id;
 * onResume does the rest on every resume. It reads the intent extras and global values, sets up
 * the buttons, search box and adapter, then posts a Volley request whose response refills the
 * shared list. The add button opens a name prompt that runs AddBabyInfoTask, and a successful
 * result opens BabyInfoActivity in add mode. Selection state reaches later screens through intent
 * extras and GlobalValues fields.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class BabySelectActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();
    SharedPreferences mSharedPreferences;
    Context mContext;
    /**
     * User id from preferences; it is null when none has been stored, and then no list request is
     * sent.
     */
    String mUserID;
    ListView lstBaby;
    /**
     * baby_Selects is the list the adapter is built on. After a successful load,
     * baby_Selects_orignal refers to that same list, and the search box hands it back to the
     * adapter before each filter.
     */
    List<Baby_Select> baby_Selects, baby_Selects_orignal;
    /**
     * Task code from the intent extra "task". It decides whether the add button shows and which
     * screen an item click opens.
     */
    int taskID = 0;
    ImageView ivAdd, ivService;
    /**
     * Key sent with the list request: "1" switches the request to BabyInteractAPI and anything
     * else uses BabyListAPI. It defaults to "0" when the extra is absent.
     */
    String key;
    boolean fromCamera, isBaby = false;

    private String h_id, logo, pic, name, no;
    EditText input_search;
    RecyclerView recyclerView;
    SelectBabyRecyclerAdapter mAdapter;
    ImageView btback;

    /**
     * Loading dialog shown while a baby is being added. It is closed and set to null when
     * AddBabyInfoTask finishes or when a list response fails to parse.
     */
    ShowAlertDialog mShowAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_babylist);

        mContext = this;
        mSharedPreferences = this.getSharedPreferences(AppConstants.PREF, Context.MODE_PRIVATE);
        // getString returns null when no id is stored, which later suppresses the list request in
        // onResume.
        mUserID = mSharedPreferences.getString(AppConstants.PREF_ID, null);
    }

    @Override
    protected void onResume() {

        // Extras are read again on every resume. getExtras returns null for an intent without
        // extras, so the launcher has to pass a bundle or the next line throws.
        Bundle bundle = this.getIntent().getExtras();
        taskID = bundle.getInt("task", 0);
        isBaby = bundle.getBoolean("isBaby", false);
        key = bundle.getString("key", "0");
        fromCamera = bundle.getBoolean("fromCamera", false);

        h_id = GlobalValues.g_user_id;
        pic = GlobalValues.g_pic;
        logo = GlobalValues.g_logo;
        name = GlobalValues.g_user_name;
        // Replaces the isBaby extra read above, so the global flag decides the visibility checks
        // below and the value passed to later screens.
        isBaby = GlobalValues.g_baby;

        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivService = (ImageView) findViewById(R.id.ivService);

        // The add button appears only in the baby-info task outside baby mode. For example, taskID
        // == BABYINFO_TASK with g_baby false shows it, and any other combination hides it.
        if (taskID == AppConstants.BABYINFO_TASK && !isBaby) {
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }

        // The service button needs both a camera launch and non-baby mode.
        if (fromCamera && !isBaby) {
            ivService.setVisibility(View.VISIBLE);
        } else {
            ivService.setVisibility(View.GONE);
        }

        // no takes the teacher number as text in non-baby mode and the baby number otherwise.
        if(!isBaby){
            no = String.valueOf(GlobalValues.g_t_no);
        } else {
            no = String.valueOf(GlobalValues.g_b_no);
        }

        ivService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PicServiceActivity.class);
                intent.putExtra("isBaby", isBaby);
                BabySelectActivity.this.startActivity(intent);
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final EditText input = new EditText(mContext);
                input.setHint("请输入宝贝姓名");

                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("新增宝贝");
                dialog.setView(input);
                dialog.setPositiveButton("新增", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String name = input.getText().toString();

                        // A blank name closes the dialog without sending anything.
                        if (name.isEmpty()) return;
                        // Without a network only a message is shown. With a network, the loading
                        // dialog is created just before the task starts so the task's
                        // onPostExecute can close it.
                        if (AppNetworkStatus.isNetworkAvailable(mContext)) {

                            mShowAlertDialog = new ShowAlertDialog(mContext);
                            mShowAlertDialog.setLoadingDialog(getString(R.string.app_name),
                                    "新增资料中");

                            new AddBabyInfoTask(name).execute();

                        } else {
                            ShowAlertDialog showAlertDialog = new ShowAlertDialog(mContext);
                            showAlertDialog.showCustomMessage(getString(R.string.app_name),
                                    "您网路未开启");
                        }
                    }
                });

                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Fresh empty lists replace those from any earlier resume, and a new adapter is built on
        // baby_Selects below. Each resume therefore starts from an empty list until the response
        // arrives.
        baby_Selects = new ArrayList<>();
        baby_Selects_orignal = new ArrayList<>();

        // Input search
        input_search = (EditText) findViewById(R.id.inputSearch);
        input_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change first hands the adapter baby_Selects_orignal, so the filter starts
                // from the loaded list and not from the previous filtered result. An empty query
                // just shows the whole list.
                if (s.toString().isEmpty()) {
                    mAdapter.setBabyList(baby_Selects_orignal);
                } else {
                    mAdapter.setBabyList(baby_Selects_orignal);    // Restore full list
                    mAdapter.getFilter().filter(s.toString());             // Start Filter
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		/* Init Recycler View */
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // 创建Adapter
        mAdapter = new SelectBabyRecyclerAdapter(mContext, baby_Selects);
        recyclerView.setAdapter(mAdapter);

        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The click listener is attached to the new adapter on every resume.
        mAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener<Baby_Select>() {

            @Override
            public void onItemClick(View view, Baby_Select viewModel) {

                Log.d(TAG, "No=" + viewModel.getNum());
                // Stores the tapped baby's number globally before branching. getNum must hold a
                // decimal integer, or Integer.valueOf throws NumberFormatException. A taskID that
                // matches no case stops after this step.
                GlobalValues.g_b_no = Integer.valueOf(viewModel.getNum());

                switch (taskID) {
                    case AppConstants.CAMERA_TASK:
                        Intent intentCamera = new Intent(mContext, CameraActivity.class);
                        // The id extra is the entry's position in the loaded list, taken from the
                        // parse loop index and sent as text.
                        intentCamera.putExtra("id", viewModel.getId() + "");
                        intentCamera.putExtra("isBaby", isBaby);
                        intentCamera.putExtra("b_no", viewModel.getNum() + "");
                        intentCamera.putExtra("pic", viewModel.getPic());
                        intentCamera.putExtra("b_name", viewModel.getName());
                        intentCamera.putExtra("area", viewModel.getArea());
                        BabySelectActivity.this.startActivity(intentCamera);
                        break;
                    case AppConstants.BABYINFO_TASK:
                        Intent intent = new Intent(mContext, BabyInfoActivity.class);
                        intent.putExtra("id", viewModel.getId() + "");
                        intent.putExtra("isBaby", isBaby);
                        intent.putExtra("b_no", viewModel.getNum() + "");
                        intent.putExtra("pic", viewModel.getPic());
                        intent.putExtra("b_name", viewModel.getName());
                        intent.putExtra("area", viewModel.getArea());
                        BabySelectActivity.this.startActivity(intent);
                        break;
                    case AppConstants.BABYCHECK_TASK:
                        // The check, class, contact and perform tasks also store the chosen name
                        // in GlobalValues.g_b_name before starting their screen.
                        GlobalValues.g_b_name = viewModel.getName();
                        Intent intentBehavior = new Intent(mContext, BehaviorContentActivity.class);
                        intentBehavior.putExtra("id", viewModel.getId() + "");
                        intentBehavior.putExtra("b_no", viewModel.getNum() + "");
                        BabySelectActivity.this.startActivity(intentBehavior);
                        break;
                    case AppConstants.BABYCLASS_TASK:
                        GlobalValues.g_b_name = viewModel.getName();
                        Intent intentClass = new Intent(mContext, ClassActivity.class);
                        intentClass.putExtra("id", viewModel.getId() + "");
                        intentClass.putExtra("b_no", viewModel.getNum() + "");
                        intentClass.putExtra("b_name", viewModel.getName());
                        intentClass.putExtra("area", viewModel.getArea());
                        BabySelectActivity.this.startActivity(intentClass);
                        break;
                    case AppConstants.TACHERCONTACT_TASK:
                        GlobalValues.g_b_name = viewModel.getName();
                        Intent intentInteract = new Intent(mContext, InteractContentActivity.class);
                        intentInteract.putExtra("id", viewModel.getId() + "");
                        intentInteract.putExtra("b_no", viewModel.getNum() + "");
                        intentInteract.putExtra("area", viewModel.getArea());
                        intentInteract.putExtra("isBaby", isBaby);
                        BabySelectActivity.this.startActivity(intentInteract);
                        break;

                    case AppConstants.PERFORM_TASK:
                        GlobalValues.g_b_name = viewModel.getName();
                        Intent intentPerform = new Intent(mContext, PerformContentActivity.class);
                        intentPerform.putExtra("id", viewModel.getId() + "");
                        intentPerform.putExtra("b_no", viewModel.getNum() + "");
                        BabySelectActivity.this.startActivity(intentPerform);
                        break;
                    default:
                        break;
                }
            }
        });

        // No request is made without a stored user id, and the list then stays empty.
        if (mUserID != null) {
            String tag_string_req = "get_babylist";

            String url = WebAPI.BabyListAPI;
            if (key.equals("1")) {
                url = WebAPI.BabyInteractAPI;
            }

            // The progress dialog is dismissed in both the success and the error listener.
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage("读取中...");
            pDialog.show();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.i(TAG, response.toString());
                    pDialog.dismiss();

                    // An empty body, or isSuccess false or missing, leaves the current list
                    // untouched.
                    if (response.isEmpty()) return;

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        if (!isSuccess) return;

                        // baby is a string holding a JSON array. If the key is missing, optString
                        // gives an empty string, the JSONArray constructor throws, and the catch
                        // below handles it.
                        String baby = jsonObject.optString("baby");

                        JSONArray array = new JSONArray(baby);

                        // The list is cleared before parsing. A JSONException on a later entry,
                        // such as a missing b_no, b_name, area or pic, leaves it partly filled
                        // with no adapter refresh. ok alone defaults to 0.
                        if (baby_Selects != null) baby_Selects.clear();

                        for (int i = 0; i < array.length(); i++) {

                            Baby_Select baby_Select = new Baby_Select();

                            JSONObject object = array.getJSONObject(i);

                            // The id is the loop index, so the third entry gets 2.
                            baby_Select.setId(i);
                            baby_Select.setNum(object.getString("b_no"));
                            baby_Select.setName(object.getString("b_name"));
                            baby_Select.setArea(object.getInt("area"));
                            baby_Select.setPic(object.getString("pic"));
                            baby_Select.setOk(object.optInt("ok"));

                            baby_Selects.add(baby_Select);
                        }

                        // Points the original list at the adapter's list instead of copying it, so
                        // both names refer to the same entries.
                        baby_Selects_orignal = baby_Selects;
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        // A parse failure also closes any add-baby loading dialog still open.
                        if (mShowAlertDialog != null) mShowAlertDialog.closeLoadingDialog();
                        mShowAlertDialog = null;
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    pDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to baby list url
                    Map<String, String> params = new HashMap<>();
                    // The server receives the stored user id and the key taken from the extras.
                    params.put("id", mUserID);
                    /* 0 / 1 */
                    params.put("key", key);

                    return params;
                }

                @SuppressWarnings("deprecation")
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    Response mResponse;
                    try {
                        // The body is decoded as UTF-8 whatever charset the headers declare; the
                        // cache headers still come from the response.
                        parsed = new String(response.data, "UTF-8");
                        mResponse = Response.success(parsed,
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        mResponse = Response.error(new ParseError(e));
                    }
                    return mResponse;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. The intent then starts MainActivity as the
        // root of a fresh task, because CLEAR_TASK together with NEW_TASK removes every activity
        // already in that task.
        super.onBackPressed();
        Intent intentGetGlobal = new Intent(mContext, MainActivity.class);
        intentGetGlobal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        BabySelectActivity.this.startActivity(intentGetGlobal);
    }

    /**
     * Posts the new baby's name to BabyInfoAddAPI on a background thread. When the server reports
     * success, it opens BabyInfoActivity in add mode with values from the reply.
     */
    private class AddBabyInfoTask extends AsyncTask<String, Integer, String> {

        String name;

        public AddBabyInfoTask(String name) {
            super();
            this.name = name;
        }

        @Override
        protected String doInBackground(String... arg0) {

            String retSrc = "";

            // 请求地址：实例化HttpPost对象
            HttpPost httpRequest = new HttpPost(WebAPI.BabyInfoAddAPI);

            // 网址的参数：需要使用BasicNameValuePair封装请求参数
            List<NameValuePair> values = new ArrayList<>();
            // The user id here comes from GlobalValues.g_user_id, not from mUserID read from
            // preferences.
            values.add(new BasicNameValuePair("id", GlobalValues.g_user_id));
            values.add(new BasicNameValuePair("name", name));

            try {
                // 设定请求参数的编码：使用相同的编码
                httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
                // 使用DefaultHttpClient类的execute方法发送HTTP请求（POST）并返回HttpResponse对象（响应单元）
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                // Only a 200 status yields a body. Any other status, or any exception, returns the
                // empty string, which onPostExecute reports as a failed add.
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    // Get RetStr
                    retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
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

            // Runs on the UI thread with the body returned by doInBackground.
            if (!result.isEmpty()) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getBoolean throws when isSuccess is missing, which lands in the catch. When
                    // it is false, the only visible effect is that the loading dialog closes.
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    String message = jsonObject.optString("message");

                    if (isSuccess) {
                        // data is a string holding a JSON object with name, teacher and t_no. Any
                        // missing key throws into the catch, and no screen opens.
                        String data = jsonObject.getString("data");
                        if (data != null) {

                            JSONObject object = new JSONObject(data);
                            String baby_name = object.getString("name");
                            String teacher = object.getString("teacher");
                            String t_no = object.getString("t_no");

                            Intent babyIntent = new Intent(mContext, BabyInfoActivity.class);
                            // The extras carry the add flag and isBaby false whatever the current
                            // mode, along with the reply's name, teacher and t_no.
                            babyIntent.putExtra("isAdd", true);
                            babyIntent.putExtra("isBaby", false);
                            babyIntent.putExtra("baby_name", baby_name);
                            babyIntent.putExtra("teacher", teacher);
                            babyIntent.putExtra("t_no", t_no);
                            BabySelectActivity.this.startActivity(babyIntent);
                        }
                    }
                } catch (JSONException e) {
                    // The catch closes the loading dialog and sets it to null, so the check after
                    // the if/else finds null and does nothing.
                    if (mShowAlertDialog != null) mShowAlertDialog.closeLoadingDialog();
                    mShowAlertDialog = null;
                    e.printStackTrace();
                }
            } else {
            	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "新增失败");
            }

            // Closes the loading dialog on every outcome, whether the add failed, succeeded or
            // returned isSuccess false.
            if (mShowAlertDialog != null) mShowAlertDialog.closeLoadingDialog();
            mShowAlertDialog = null;

            super.onPostExecute(result);
        }
    }
}
