/*
 * Registers an account from a phone number and password and hands both back to the caller on
 * success. onClick shows a progress dialog and calls register, which builds the query from the
 * encoded values. The success listener returns RESULT_OK with "userName" and "passWord" so the
 * caller can log in at once, and both listeners close the dialog.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.utils.URLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号和密码，成功后把它们交回登录界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_phone;
    private EditText edt_password;
    private Button btn_register;
    private ImageView iv_houtui;

    /**
     * One queue per activity, created in onCreate before any click can call register.
     */
    private RequestQueue rq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        rq = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_houtui:
                // 返回
                finish();
                break;
            case R.id.btn_register:
                // String.valueOf turns the field text into a String; the text is sent as typed,
                // without trimming.
                String phone = String.valueOf(edt_phone.getText());
                String password = String.valueOf(edt_password.getText());
                // The dialog is opened before the request is queued and closed by whichever
                // listener runs.
                Tools.ShowProgressDialog("正在注册，请稍后……", this);
                register(phone, password);
                break;
        }
    }

    private void register(final String phone, final String password) {
        String url = URLUtils.registerApi;
        // Uri.encode escapes characters such as & and spaces, so a password like "a&b" stays one
        // pwd value instead of starting a new parameter.
        url += "&mobile=" + Uri.encode(phone);
        url += "&pwd=" + Uri.encode(password);
        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("register", jsonObject.toString());
                try {
                    int state = jsonObject.getInt("ec");
                    String errCode = jsonObject.getString("em");
                    // An "ec" of 200 is success; any other code shows the server's "em" text and
                    // leaves the screen open so the user can try again.
                    if (state == 200) {
                        String message = jsonObject.getJSONObject("data").getString("msg");
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        //交给登录界面马上登录
                        Intent data = new Intent();
                        data.putExtra("userName", phone);
                        data.putExtra("passWord", password);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, errCode, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    Tools.DissmisProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.DissmisProgressDialog();
                Toast.makeText(RegisterActivity.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jor);
    }
}
