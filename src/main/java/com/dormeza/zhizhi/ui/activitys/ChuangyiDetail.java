/*
 * Shows one creative work as a web page built from its cr_id, with an optional image above it and
 * a comment box below. onCreate reads the ChuangYiBean from the "bean" extra, keeps its cr_id and
 * the saved session, and loads the page. onClick sends a comment for that same cr_id and, on
 * success, reloads the same page address so the new comment appears.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.utils.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创意详情：网页显示作品和评论，底部输入评论
 * 只靠 bean 的 cr_id 就能打开（我的评论里只传了 cr_id）
 */
public class ChuangyiDetail extends BaseActivity implements View.OnClickListener {
	private WebView wv;
	private EditText edt_comment;
	private Button btn_send;
	private RequestQueue rq;
	/**
	 * url is kept in a field so that a successful comment reloads exactly the page first shown.
	 */
	private String cr_id, url, plum_session_api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuangyi_detail);
		rq = Volley.newRequestQueue(this);
		Intent intent = getIntent();
		ChuangYiBean bean = (ChuangYiBean) intent.getSerializableExtra("bean");
		cr_id = bean.getCr_id();
		// A missing session falls back to the literal text "null", which is then sent as the
		// session parameter.
		plum_session_api = getSharedPreferences("user", MODE_PRIVATE).getString("plum_session_api", "null");

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (bean.getTitle() != null) {
			tv_title.setText(bean.getTitle());
		}
		//从标题进来时带着图片，显示在网页上面
		String displayImage = intent.getStringExtra("displayImage");
		if (displayImage != null && !"".equals(displayImage)) {
			ImageView iv_display = (ImageView) findViewById(R.id.iv_display);
			iv_display.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(displayImage, iv_display);
		}
		wv = (WebView) findViewById(R.id.webview);
		wv.setWebViewClient(new WebViewClient());
		edt_comment = (EditText) findViewById(R.id.edt_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// The page address is the API prefix, then the cr_id, then "/platform/android"; for cr_id
		// 42 it ends in "42/platform/android".
		url = URLUtils.getChuangyiDetailApi + cr_id + "/platform/android";
		Log.i("url", url);
		wv.loadUrl(url);
	}

	/**
	 * Takes a View argument so it fits the android:onClick form of a click handler.
	 */
	public void houtui(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The text is trimmed before the check, so a comment made only of spaces is refused before
		// any request is sent.
		String content = edt_comment.getText().toString().trim();
		if ("".equals(content)) {
			Toast.makeText(this, R.string.chuangyi_comment_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Encoding keeps spaces, ampersands and non-ASCII text from breaking the query string;
			// if encoding failed, the raw text would be sent.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String commentUrl = URLUtils.CHUANGYIPINGLUN + "&plum_session_api=" + plum_session_api
				+ "&cid=" + cr_id + "&content=" + content;
		// The send button stays disabled until one of the two listeners re-enables it, so one tap
		// sends at most one comment at a time.
		btn_send.setEnabled(false);
		JsonObjectRequest jr = new JsonObjectRequest(commentUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				btn_send.setEnabled(true);
				try {
					int ec = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");
					// On success the box is cleared and the page reloaded; on any other "ec" the
					// server's "em" text is shown and the typed comment stays in the box.
					if (ec == 200) {
						String msg = jsonObject.getJSONObject("data").getString("msg");
						Toast.makeText(ChuangyiDetail.this, msg, Toast.LENGTH_SHORT).show();
						edt_comment.setText("");
						//重新加载网页，显示新评论
						wv.loadUrl(url);
					} else {
						Toast.makeText(ChuangyiDetail.this, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				btn_send.setEnabled(true);
				Toast.makeText(ChuangyiDetail.this, R.string.netErro, Toast.LENGTH_SHORT).show();
			}
		});
		rq.add(jr);
	}
}
