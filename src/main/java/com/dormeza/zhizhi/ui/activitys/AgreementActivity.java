/*
 * Shows the user agreement page inside a WebView, loaded from the address in URLUtils.AGREENMENT,
 * with a back arrow that simply finishes the activity.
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
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    private WebView wv_agreement;
    private ImageView iv_houtui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_agreement = (WebView) findViewById(R.id.wv_agreement);
        //在本界面里打开，不跳到浏览器
        wv_agreement.setWebViewClient(new WebViewClient());
        // Loading happens once, in onCreate, and the plain WebViewClient set above keeps any link
        // tapped inside the agreement in this same view.
        wv_agreement.loadUrl(URLUtils.AGREENMENT);
    }
}
