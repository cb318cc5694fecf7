/*
 * Lets the user edit their nickname: onCreate fills the text box with the name passed in the
 * Intent, and the save button sends the URL-encoded new name and the stored session to the
 * member-modify API through a Volley queue. When ec is 200 the activity shows the server msg,
 * returns the new name as the result Intent's data with result code 2, stores it through SPUtils
 * and finishes. Any other ec shows em instead. The back image just finishes.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dormeza.zhizhi.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataNameActivity extends BaseActivity implements View.OnClickListener {

	private EditText edt;
	private Button btn_save;
	private RequestQueue rq;
	private String name;
	private SharedPreferences sp;
	private ImageView iv_back2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatename);
		rq = Volley.newRequestQueue(this);

		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		initView();
	}

	private void initView() {
		// 修改用户昵称
		
		// 编辑文本框
		edt = (EditText) findViewById(R.id.edt_updataName);
		edt.setText(name);
		// 保存按钮
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		iv_back2 = (ImageView) findViewById(R.id.iv_backButton2);
		iv_back2.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//保存按钮，修改用户昵称
		case R.id.btn_save:
				sp = getSharedPreferences("user", MODE_PRIVATE);
				// 获取session
				String plum_session_api = new SPUtils(this)
						.takeUserSession();
				// 获取修改的名称
				final String backName = String.valueOf(edt.getText());

				String encodedName = null;

				// URLEncoder turns spaces into + and non-ASCII characters into percent-escaped
				// UTF-8 bytes, so a typed name "a b" is sent as a+b.
				try {
					//编码为utf-8的形式
					encodedName = URLEncoder.encode(backName,
							"utf-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				//拼接Url
				String url = "http://backend.example/api.php?map=api_member_modify&"
						+ "plum_session_api="
						+ plum_session_api
						+ "&"
						+ "name="
						+ encodedName;
				// The session value is masked before logging, so the log line carries
				// plum_session_api=*** rather than the real session.
				Log.i("nameurl", url.replace("plum_session_api=" + plum_session_api, "plum_session_api=***"));
				Log.i("utf", backName);

				JsonObjectRequest jr = new JsonObjectRequest(url, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								try {
									// Only ec 200 counts as success; any other code shows the
									// server's em text and keeps the screen open so the user can
									// try again.
									if (jsonObject.getInt("ec") == 200) {
										String msg = jsonObject

												.getString("msg");
										Toast.makeText(
												UpdataNameActivity.this, msg,
												Toast.LENGTH_SHORT).show();
										// The raw, unencoded name goes into the result data, so
										// the receiver gets the text exactly as the user typed it.
										Intent date = new Intent();
										//将编辑后的Name通过setData回传
										date.setData(Uri.parse(backName));
										//将data传回，resultCode赋值为2
										setResult(2, date);
										//保存修改后的昵称，之后可从SharePreference中取出
										new SPUtils(UpdataNameActivity.this).saveUserNickname(backName);
										finish();
									} else {
										String em = jsonObject.getString("em");
										Toast.makeText(UpdataNameActivity.this,
												em, Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {

							}
						});
				rq.add(jr);
				break;

			case R.id.iv_backButton2:
				finish();

			default:
				break;
			}

		}

}
