/*
 * Runs the sign-in screen: it pre-fills remembered credentials, switches each field's background
 * between empty and filled drawables, and on tap posts the typed id and password to the login web
 * API in a background task. onCreate reads the saved values from SharedPreferences and wires the
 * listeners. The click handler checks the network and non-empty input, opens a loading dialog kept
 * in mShowAlertDialog, and starts LoginTask. LoginTask returns the raw response body, then on the
 * UI thread parses the JSON, sets a push alias, saves either a t_no or a b_no account to
 * preferences and GlobalValues, opens MainActivity, and closes the dialog.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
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

public class LoginActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    EditText mInputUserName;
    EditText mInputPassword;
    ImageView mBnSignIn;
    CheckBox mChkRemember;
    /**
     * Loading dialog shared between the click handler and LoginTask.onPostExecute; it is null
     * before the first login and reset to null once a result is handled.
     */
    ShowAlertDialog mShowAlertDialog;
    /**
     * Preferences file AppConstants.PREF, read in onCreate and written only after a successful
     * login.
     */
    SharedPreferences mSharedPreferences;
    Context mContext;
    String mUserName;
    String mPassword;
    boolean isCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        mContext = this;
        mInputUserName = (EditText)findViewById(R.id.input_username);
        mInputPassword = (EditText)findViewById(R.id.input_password);
        mBnSignIn = (ImageView)findViewById(R.id.btn_signin);
        mChkRemember = (CheckBox)findViewById(R.id.chk_remember);
        mSharedPreferences = getSharedPreferences(AppConstants.PREF, Activity.MODE_PRIVATE);
        // Defaults to false, so on first launch both fields start empty and the box is unchecked.
        isCheck = mSharedPreferences.getBoolean(AppConstants.PREF_IS_REMEMBER, false);
        if (isCheck == true) {
            // Missing keys fall back to empty strings, which leaves the field empty and its
            // background at the empty drawable.
            mUserName = mSharedPreferences.getString(AppConstants.PREF_ID, "");
            mPassword = mSharedPreferences.getString(AppConstants.PREF_PW, "");
            mChkRemember.setChecked(isCheck);
            mInputUserName.setText(mUserName);
            mInputPassword.setText(mPassword);
        } else {
            mInputUserName.setText("");
            mInputPassword.setText("");
            mChkRemember.setChecked(isCheck);
        }
        // Initial backgrounds are set by hand because the TextWatchers are attached only below, so
        // the setText calls above do not trigger them.
        if (mInputUserName.getText().length()> 0) {
            mInputUserName.setBackgroundResource(R.drawable.a01_user_ok);
        } else {
            mInputUserName.setBackgroundResource(R.drawable.a01_user);
        }

        if (mInputPassword.getText().length()> 0) {
            mInputPassword.setBackgroundResource(R.drawable.a01_pw_ok);
        } else {
            mInputPassword.setBackgroundResource(R.drawable.a01_pw);
        }
        // 動態更新背景
        mInputUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every edit, deletions included; afterTextChanged then runs and
                // corrects it. For example, deleting the last character sets the ok drawable here,
                // then afterTextChanged sees length 0 and restores a01_user.
                mInputUserName.setBackgroundResource(R.drawable.a01_user_ok);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (mInputUserName.getText().length()> 0) {
                    mInputUserName.setBackgroundResource(R.drawable.a01_user_ok);
                } else {
                    mInputUserName.setBackgroundResource(R.drawable.a01_user);
                }
            }
        });
        // 密碼更新
        mInputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as the user-name watcher: set ok on any change, then
                // afterTextChanged resets to a01_pw when the field is empty.
                mInputPassword.setBackgroundResource(R.drawable.a01_pw_ok);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInputPassword.getText().length()> 0) {
                    mInputPassword.setBackgroundResource(R.drawable.a01_pw_ok);
                } else {
                    mInputPassword.setBackgroundResource(R.drawable.a01_pw);
                }
            }
        });
        mBnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network no dialog is opened and no task is started; only a message is
                // shown.
                boolean isNetwork = AppNetworkStatus.isNetworkAvailable(mContext);
                if (isNetwork == true) {
                    String id = mInputUserName.getText().toString();
                    String pw = mInputPassword.getText().toString();
                    // isEmpty only tests for length 0, so input made only of spaces passes and is
                    // sent as typed.
                    if (!id.isEmpty() && !pw.isEmpty()) {
                        // Kept in the field, not a local, so LoginTask.onPostExecute can close
                        // this same dialog.
                        mShowAlertDialog = new ShowAlertDialog(mContext);
                        mShowAlertDialog.setLoadingDialog(getString(R.string.app_name),"登入中");
                        // Credentials reach the task through its constructor; execute() passes no
                        // parameters, and doInBackground ignores its varargs.
                        new LoginTask(id, pw).execute();
                    } else {
                        ShowAlertDialog showAlertDialog = new ShowAlertDialog(mContext);
                        showAlertDialog.showCustomMessage(getString(R.string.app_name),"请输入帐号密码!!");
                    }
                } else {
                    ShowAlertDialog showAlertDialog = new ShowAlertDialog(mContext);
                    showAlertDialog.showCustomMessage(getString(R.string.app_name),"您网路未开启");
                }
            }
        });

    }

    /**
     * Also serves as the TagAliasCallback passed to JPushInterface.setAlias, so the alias result
     * arrives in gotResult.
     */
    private class LoginTask extends AsyncTask<String, Integer, String> implements TagAliasCallback {
        String id;
        String pw;
        public LoginTask(String id, String pw) {
            this.id = id;
            this.pw = pw;
        }
        @Override
        protected String doInBackground(String... strings) {
            // Stays empty on any non-200 status or exception; onPostExecute treats an empty string
            // as a failed login.
            String retSrc = "";
            HttpPost httpRequest = new HttpPost(WebAPI.LoginAPI);
            // Form fields are named id and pw and sent URL-encoded as UTF-8.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("pw", pw));
            try {
                HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                httpRequest.setEntity(httpEntity);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // The body is decoded as UTF-8 whatever charset the response declares.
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

        @Override
        @SuppressLint("CommitPrefEdits")
        protected void onPostExecute(String result) {
            // An empty result skips parsing and shows the generic failure message below.
            if (!result.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws JSONException if isSuccess is missing or not a boolean,
                    // which lands in the catch; optString gives "" for a missing message.
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    String message = jsonObject.optString("message");
                    if (isSuccess == true) {
                        // optString on a nested object returns its JSON text, which is parsed
                        // again below; a missing data field gives "", and parsing "" throws
                        // JSONException.
                        String data = jsonObject.optString("data");
                        JSONObject dataObject = new JSONObject(data);
                        String id = dataObject.optString("id");
                        String t_no = dataObject.optString("t_no");
                        String b_no = dataObject.optString("b_no");
                        String auth = dataObject.optString("auth");
                        String name = dataObject.optString("name");
                        String logo = dataObject.optString("logo");
                        String pic = dataObject.optString("pic");
                        // 設定推播ID
                        JPushInterface.setAlias(mContext, id, this);
                        // The t_no branch wins when both numbers are present. If id is empty, or
                        // both numbers are empty, nothing is saved, no screen opens, and only the
                        // dialog is closed.
                        if (!id.isEmpty() && !t_no.isEmpty()) {
                            // 儲存
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            // The remember flag is taken from the checkbox at success time, so
                            // unchecking it before signing in turns pre-fill off on the next
                            // launch.
                            editor.putBoolean(AppConstants.PREF_IS_REMEMBER, mChkRemember.isChecked());
                            // PREF_IS_T marks which number is stored, and PREF_S_NO is blanked so
                            // only one of the two numbers is kept.
                            editor.putBoolean(AppConstants.PREF_IS_T, true);
                            editor.putString(AppConstants.PREF_ID, id);
                            editor.putString(AppConstants.PREF_PW, pw);
                            editor.putString(AppConstants.PREF_T_NO, t_no);
                            editor.putString(AppConstants.PREF_S_NO, "");
                            editor.putString(AppConstants.PREF_AUTH, auth);
                            // commit writes synchronously on the UI thread before MainActivity is
                            // started.
                            editor.commit();

                            GlobalValues.g_user_id = id;
                            // t_no must be a decimal integer string. Integer.parseInt throws
                            // NumberFormatException otherwise, and only JSONException is caught
                            // here.
                            GlobalValues.g_t_no = Integer.parseInt(t_no);
                            GlobalValues.g_pic = pic;
                            GlobalValues.g_logo = logo;
                            GlobalValues.g_user_name = name;
                            // MainActivity reads g_baby to pick its layout and the target of each
                            // button.
                            GlobalValues.g_baby = false;
                            Intent intent = new Intent(mContext, MainActivity.class);
                            // LoginActivity is not finished, so it stays below MainActivity in the
                            // back stack.
                            startActivity(intent);
                        } else if (!id.isEmpty() && !b_no.isEmpty()) {

                            // 儲存
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putBoolean(AppConstants.PREF_IS_REMEMBER, mChkRemember.isChecked());
                            // Mirror of the t_no branch: PREF_T_NO is blanked and b_no is stored
                            // under PREF_S_NO.
                            editor.putBoolean(AppConstants.PREF_IS_T, false);
                            editor.putString(AppConstants.PREF_ID, id);
                            editor.putString(AppConstants.PREF_PW, pw);
                            editor.putString(AppConstants.PREF_T_NO, "");
                            editor.putString(AppConstants.PREF_S_NO, b_no);
                            editor.putString(AppConstants.PREF_AUTH, auth);
                            editor.commit();
                            GlobalValues.g_user_id = id;
                            // Like t_no above, b_no must parse as an int.
                            GlobalValues.g_b_no = Integer.parseInt(b_no);
                            GlobalValues.g_pic = pic;
                            GlobalValues.g_logo = logo;
                            GlobalValues.g_user_name = name;
                            GlobalValues.g_baby = true;
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // 帳密問題
                        ShowAlertDialog showAlertDialog = new ShowAlertDialog(mContext);
                        // Shows the server's message, or an empty message if the response has
                        // none.
                        showAlertDialog.showCustomMessage(getString(R.string.app_name), message);
                    }
                } catch (JSONException e) {
                    // Closes the dialog on a parse failure; the later null check then skips it,
                    // since the field is already null.
                    if (mShowAlertDialog != null) {
                        mShowAlertDialog.closeLoadingDialog();
                    }
                    mShowAlertDialog = null;
                    e.printStackTrace();
                }
            } else {
            	new ShowAlertDialog(mContext).showCustomMessage(getString(R.string.app_name), "登入失败");
            }
            // Every path through this method reaches here, so the loading dialog is closed whether
            // login succeeded or failed.
            if (mShowAlertDialog != null) {
                mShowAlertDialog.closeLoadingDialog();
            }
            mShowAlertDialog = null;
            super.onPostExecute(result);
        }

        @Override
        public void gotResult(int i, String s, Set<String> set) {
            // Only status 0 is logged; other results are ignored.
            if (i == 0) {
                Log.i(TAG, "set alias success");
            }
        }
    }
}
