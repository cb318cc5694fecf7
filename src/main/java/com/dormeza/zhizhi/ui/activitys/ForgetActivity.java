/*
 * Resets an account password after SMS verification. Tapping the get-code button asks SMSSDK to
 * send a code to the typed phone number, remembers that number in phoneNumber and starts a
 * countdown that disables the button. Tapping the confirm button checks the new password's length
 * and that both entries match, then submits the typed code for the remembered number. SMSSDK
 * results reach the registered EventHandler, which forwards them as Messages to handler. When a
 * code submission succeeds, handler sends a signed password-reset request through Volley and
 * closes the screen if the server's "ec" field is 200.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;

    private EditText edt_nickName;
    private EditText edt_phoneNumber;
    private EditText edt_password;
    private EditText edt_passwordAgin;
    private EditText edt_vertification;
    private Button btn_getVertification;
    private Button btn_login;
    private TextView tv_agreement;

    /**
     * Created in onCreate and used only for the password-reset request sent from handler.
     */
    private RequestQueue rq;
    /**
     * Captured when a code is requested, not when it is submitted, so editing the phone field
     * afterwards does not change the number used for verification or for the reset request.
     */
    private String phoneNumber;
    private EventHandler eh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        rq = Volley.newRequestQueue(this);
        initView();

        // Packs each SMSSDK callback's event, result and data into a Message so that handler,
        // bound to the thread that created this activity, does all view and toast work.
        eh = new EventHandler(){

            @Override
            public void afterEvent(int event, int result, Object data) {

                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };

        // Registered before any code can be requested so that every result reaches eh; onDestroy
        // removes it again.
        SMSSDK.registerEventHandler(eh);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_backButton);
        iv_back.setOnClickListener(this);

        edt_nickName = (EditText) findViewById(R.id.edt_nickName);
        edt_phoneNumber = (EditText) findViewById(R.id.edt_phoneNumber);
        edt_password = (EditText) findViewById(R.id.edt_passwold);
        edt_passwordAgin = (EditText) findViewById(R.id.edt_passwoldAgin);
        edt_vertification = (EditText) findViewById(R.id.edt_vertificationCode);
        btn_getVertification = (Button) findViewById(R.id.btn_getvertification);
        btn_getVertification.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_backButton:
                finish();
                break;
            case R.id.btn_getvertification:
                // An empty phone field only shows a toast: no SMS request, no stored number and no
                // countdown.
                if (!TextUtils.isEmpty(edt_phoneNumber.getText().toString())){
                    SMSSDK.getVerificationCode("86", edt_phoneNumber.getText().toString());
                    phoneNumber = edt_phoneNumber.getText().toString();
                    // The countdown starts as soon as the request is made, before SMSSDK reports
                    // whether sending worked.
                    LoadingMessage();

                }else{
                    Toast.makeText(this, getString(R.string.nullPhoneNumber),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_login:
                // A password such as "12345" (5 chars) is rejected here; break leaves the switch,
                // so nothing is submitted.
                if(edt_password.getText().length() < 6) {
                    Toast.makeText(this, getString(R.string.password_short), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Exact string comparison, so "abc123" and "abc123 " count as different.
                if (!edt_password.getText().toString().equals(edt_passwordAgin.getText().toString())) {
                    Toast.makeText(this, getString(R.string.password_different), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The verification outcome is not known here; it arrives later in handler as
                // EVENT_SUBMIT_VERIFICATION_CODE.
                if (!TextUtils.isEmpty(edt_vertification.getText().toString())){
                    SMSSDK.submitVerificationCode("86", phoneNumber, edt_vertification.getText().toString());
                }else{
                    Toast.makeText(this, getString(R.string.nullVertification), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Receives the Messages built in eh; arg1 holds the SMSSDK event, arg2 the result and obj the
     * data.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // Any result other than RESULT_COMPLETE goes to the else branch, which treats data as
            // a Throwable.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                    // One timestamp string, in milliseconds, goes into both the signature
                    // computation and the query, so both carry the same value.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String singture = Tools.encrypt(phoneNumber,timestamp);
                    String url = "http://api.backend.example/api.php?map=api_user_find_pwd&signature=";
                    url+=singture;
                    url += "&timestamp=" + timestamp;
                    // Uri.encode escapes characters such as '&' or '+' in the number and password,
                    // so they cannot split or alter the query.
                    url += "&keyword=" + Uri.encode(phoneNumber);
                    url+="&pwd=" + Uri.encode(edt_password.getText().toString());
                    JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            String jsonContent = jsonObject.toString();
                            Log.i("findmima",jsonContent);
                            try {
                                JSONObject jb = new JSONObject(jsonContent);
                                // "ec" is the server status and "em" its message; both must be
                                // present or the JSONException is caught and only logged.
                                int state = jb.getInt("ec");
                                String errCode = jb.getString("em");
                                Log.i("state",""+state);
                                if (state == 200){
                                    Log.i("tag", getString(R.string.login_success));
                                    // On success the server's data.msg is shown and the screen
                                    // closes, returning to whatever started it.
                                    String message = jb.getJSONObject("data").getString("msg");
                                    Toast.makeText(ForgetActivity.this,message,Toast.LENGTH_SHORT).show();
                                    finish();
                                }else{
                                    Log.i("tag", errCode);
                                        Toast.makeText(ForgetActivity.this, errCode,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Volley network or HTTP failures end here; the screen stays open so
                            // the user can retry.
                            Toast.makeText(ForgetActivity.this, getString(R.string.netError),Toast.LENGTH_SHORT).show();
                        }
                    });
                    rq.add(jr);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                    Toast.makeText(getApplicationContext(),getString(R.string.verificationSend), Toast.LENGTH_SHORT).show();
                } else if (event ==SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES){//返回支持发送验证码的国家列表
                    Toast.makeText(getApplicationContext(), "获取支持国家", Toast.LENGTH_SHORT).show();
                }
            } else {
                ((Throwable) data).printStackTrace();
                com.mob.tools.utils.R.getStringRes(ForgetActivity.this, "smssdk_network_error");
                Toast.makeText(ForgetActivity.this,getString(R.string.errorverification),Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so SMSSDK stops calling this activity's handler
        // after it is destroyed.
        SMSSDK.unregisterEventHandler(eh);
    }

    /**
     * Blocks repeat code requests for about a minute by disabling the button and showing the
     * remaining seconds on it.
     */
    private void LoadingMessage() {
        btn_getVertification.setClickable(false);
        btn_getVertification.setBackgroundResource(R.drawable.shape_btnoff);
        new AsyncTask<Void, String, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // The loop runs with left = 60, 59, …, 0, i.e. 61 times. Each pass sleeps one
                // second before publishing, so the label shows "60s" after the first second and
                // "0s" after about 61 seconds.
                int left = 60;
                while(left >= 0){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String info = left+"s";
                    publishProgress(info);
                    left -- ;
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // onProgressUpdate runs on the UI thread, so setting the label here is allowed
                // while doInBackground is not.
                btn_getVertification.setText(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs once the loop ends and restores the clickable state, the enabled background
                // and the original label.
                btn_getVertification.setClickable(true);
                btn_getVertification.setBackgroundResource(R.drawable.selector_login);
                btn_getVertification.setText(getResources().getString(R.string.btn_getVertifiction));
            }
        }.execute();
    }
}
