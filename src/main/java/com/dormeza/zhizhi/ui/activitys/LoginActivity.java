/*
 * Logs a user in with a phone number and password. The login button shows a progress dialog and
 * calls submitInfo, which sends a Volley request. When "ec" is 200, submitInfo stores the returned
 * session token in the "user" SharedPreferences and in URLUtils, then calls initInfo. initInfo
 * fetches the profile, saves it to the same preferences and passes the user to RongIM.
 * Registration is started for a result, and on RESULT_OK the returned credentials go straight into
 * submitInfo. Text watchers show or hide each field's clear icon.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.User;
import com.dormeza.zhizhi.utils.RongYunUtils;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.utils.URLUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_register;
    private TextView tv_forgetPassword;
    private EditText edt_userName;
    private EditText edt_userPassword;
    private ImageView iv_clear;
    private ImageView iv_clear0;
    private Button btn_Login;
    private ImageView iv_houtui;

    private RequestQueue rq;
    /**
     * Opens the "user" preferences file; both the login response and the profile response write
     * into it.
     */
    private SharedPreferences sp;

    /**
     * Request code for RegisterActivity; onActivityResult matches on this value (100) to recognise
     * the registration result.
     */
    private int REGISTER = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        rq = Volley.newRequestQueue(this);
        initView();

    }

    private void initView() {
        tv_register = (TextView) findViewById(R.id.tv_registerNow);
        tv_register.setOnClickListener(this);

        tv_forgetPassword = (TextView) findViewById(R.id.tv_forgetPassword);
        tv_forgetPassword.setOnClickListener(this);

        edt_userName = (EditText) findViewById(R.id.edt_userName);
        edt_userPassword = (EditText) findViewById(R.id.edt_userPassword);

        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        iv_clear0 = (ImageView) findViewById(R.id.iv_clear0);
        iv_clear0.setOnClickListener(this);
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(this);

        btn_Login = (Button) findViewById(R.id.btn_userLogin);
        btn_Login.setOnClickListener(this);

        edt_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("before",start+"start"+count+"count"+after+"after"+s.toString().length()+"s");
                    // start == 0 and after == 0 means the edit leaves nothing from the start of
                    // the text onward, so the clear icon is hidden. Clearing "abc" gives start 0,
                    // count 3, after 0 (hidden), while typing the first character gives start 0,
                    // count 0, after 1 (shown).
                    if (start == 0 && after == 0){
                        iv_clear0.setVisibility(View.INVISIBLE);
                    } else {
                        iv_clear0.setVisibility(View.VISIBLE);
                    }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("after",s.toString());

            }
        });
        edt_userPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same visibility rule as the user-name watcher, applied to the password clear
                // icon.
                if (start == 0 && after == 0){
                    iv_clear.setVisibility(View.INVISIBLE);
                }else{
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_houtui:
                // 返回
                finish();
                break;
            case R.id.iv_clear0:
                //清除用户名编辑框
                edt_userName.setText("");
                break;
            case R.id.iv_clear:
                //清除密码编辑框
                edt_userPassword.setText("");
                break;
            case R.id.btn_userLogin:
                String userName = String.valueOf(edt_userName.getText());
                String userPassword = String.valueOf(edt_userPassword.getText());
                // The dialog is closed either in the response's finally block or in the error
                // listener, so both outcomes dismiss it.
                Tools.ShowProgressDialog("正在登录，请稍后……",this);
                submitInfo(userName,userPassword);
                break;
            case R.id.tv_forgetPassword:
                // 忘记密码
                Intent intent2 = new Intent(this,ForgetActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_registerNow:
                // 立即注册
                Intent intent = new Intent(this,RegisterActivity.class);
                // Started for a result so that onActivityResult can log the new user in straight
                // away.
                startActivityForResult(intent,REGISTER);
                break;
        }
    }

    /**
     * Always returns true once the request is queued; the real outcome arrives later in the
     * listeners. Both values are URL-encoded, so a password containing '&' stays one parameter.
     */
    public boolean submitInfo(String userName, String userPassword) {
        String url = "http://api.backend.example/api.php?map=api_user_login";
        url+="&mobile="+Uri.encode(userName);
        url+="&pwd="+Uri.encode(userPassword);
        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String info = jsonObject.toString();
                //服务器返回的数据
                Log.i("state",info);
                try {
                    JSONObject jb = new JSONObject(info);
                    int state = jb.getInt("ec");
                    String errCode = jb.getString("em");
                    Log.i("state",""+state);
                    Log.i("state",errCode);
                    if (state == 200) {
                        Toast.makeText(LoginActivity.this, getString(R.string.tv_loginSuccess),Toast.LENGTH_SHORT).show();
                        //将用户信息写入本地文件
                        String plum_session_api = jb.getJSONObject("data").getString("plum_session_api");
                        User currentUser = new User();
                        currentUser.setPlum_session_api(plum_session_api);
                        sp = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("plum_session_api",plum_session_api);
                        // The token is also kept in URLUtils static fields together with a
                        // logged-in flag, so it can be read without going through the preferences.
                        URLUtils.plum_session_api = plum_session_api;
                        URLUtils.Login = true;
                        // commit() writes synchronously, so the token is saved before initInfo is
                        // queued and before this screen finishes.
                        editor.commit();
                        initInfo(plum_session_api);
                        finish();
                    }else{
                        Log.i("state",""+state);
                        Toast.makeText(LoginActivity.this, errCode,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs after both the success and failure branches and after a JSONException,
                    // so the dialog is never left open by a bad response.
                    Tools.DissmisProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.DissmisProgressDialog();
                Toast.makeText(LoginActivity.this, getString(R.string.netError),Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jor);
        return true;
    }

    /**
     * Fetches the profile for the given session token and saves it locally. The chat client's
     * current user is then set from the id, nickname and avatar.
     */
    private void initInfo(String plum_session_api) {
        String url = "http://api.backend.example/api.php?map=api_member_get_info";
        url += "&plum_session_api="+ plum_session_api;
        String uri = url;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // Every field is read before the editor is opened, so a missing key throws
                    // here and leaves the stored profile unchanged.
                    JSONObject jsonObj = jsonObject.getJSONObject("data");

                    String icon = jsonObj.getString("avatar");
                    String id = jsonObj.getString("id");
                    Log.i("hehe",id);
                    //昵称
                    String nickname = jsonObj.getString("nickname");
                    Log.i("hehe",nickname);
                    //性别
                    int sex = jsonObj.getInt("sex");
                    //学校
                    String school = jsonObj.getString("school");
                    //学院
                    String depart = jsonObj.getString("depart");
                    //专业
                    String prof = jsonObj.getString("prof");
                    //描述
                    String des = jsonObj.getString("des");
                    //上传到本地
                    sp = getSharedPreferences("user", MODE_PRIVATE);
                    Log.i("hehe","spp+");
                    SharedPreferences.Editor edtor = sp.edit();
                    edtor.putString("id",id);
                    edtor.putString("nickname", nickname);
                    edtor.putInt("sex", sex);
                    edtor.putString("school", school);
                    edtor.putString("depart", depart);
                    edtor.putString("prof", prof);
                    edtor.putString("des", des);
                    edtor.putString("icon",icon);
                    // Saves the profile under the same "user" file as the session token; sex is
                    // stored as an int while the other fields are stored as strings.
                    edtor.commit();

                    Log.i("hehe","上传数据成功");
                    // A RongYunUtils instance is created only while its static Token is still
                    // null; otherwise the existing token is only logged.
                    if (RongYunUtils.Token == null){
                        new RongYunUtils(getApplicationContext());
                    }else {
                        Log.i("Token",RongYunUtils.Token);
                    }

                    // The avatar string is parsed as a URI and passed with the id and nickname, so
                    // RongIM shows this user's name and picture.
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(id, nickname, Uri.parse(icon)));

                    RongIM.getInstance().setMessageAttachedUserInfo(true);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed profile request only shows a toast; the session token saved by
                // submitInfo stays stored.
                Toast.makeText(LoginActivity.this, getString(R.string.netErro),Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jsonObjectRequest);
    }

    /**
     * 创建启动该Activity的回调
     * @param requestCode 两个Activity约定好的标识
     * @param resultCode 返回数据时的标识
     * @param data 返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the registration request with RESULT_OK triggers a login; cancelled registrations
        // and other request codes are ignored.
        if (requestCode == REGISTER){
            if (resultCode == RESULT_OK){
                //说明是已注册,马上登录的操作
                String userName = data.getStringExtra("userName");
                String passWord = data.getStringExtra("passWord");
                Log.i("login","------userName:"+userName);

                // Logs in with the credentials returned by RegisterActivity. No progress dialog is
                // shown on this path, unlike the button path.
                submitInfo(userName, passWord);

            }
        }

    }
}
