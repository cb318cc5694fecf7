/*
 * Shows one post in a WebView: onCreate reads an id string and a serialized bean from the
 * launching Intent, logs both, builds a details address from the id and loads it once initView has
 * bound the WebView.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.PengYouQuanBean;

public class TongXiaoDetailActivity extends BaseActivity {

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiyou_detail);
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		PengYouQuanBean bean = (PengYouQuanBean) intent
				.getSerializableExtra("bean");

		Log.i("bean", id + "id");
		Log.i("bean", bean.getMid() + "bean");

		String url = "http://backend.example/post/details/id/" + id
				+ "/platform/android/share/1";
		// 初始化布局
		initView();
		// wv is assigned only in initView, so this load has to come after that call.
		wv.loadUrl(url);

	}

	private void initView() {
		wv = (WebView) findViewById(R.id.webview);
	}

}
