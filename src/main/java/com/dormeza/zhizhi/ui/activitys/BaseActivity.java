package com.dormeza.zhizhi.ui.activitys;

import android.app.Activity;

/**
 * 所有普通界面的父类
 */
public class BaseActivity extends Activity {
}
