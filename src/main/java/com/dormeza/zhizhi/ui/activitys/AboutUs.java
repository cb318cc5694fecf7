/*
 * Shows the about page by loading URLUtils.AboutUs in a WebView, with a back image that closes the
 * screen.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.utils.URLUtils;

/**
 * 关于我们
 */
public class AboutUs extends BaseActivity {
    private WebView wv_about;
    private ImageView iv_houtui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to whatever opened it.
                finish();
            }
        });
        wv_about = (WebView) findViewById(R.id.wv_about);
        //页面里的链接也在这里打开
        wv_about.setWebViewClient(new WebViewClient());
        wv_about.loadUrl(URLUtils.AboutUs);
    }
}
