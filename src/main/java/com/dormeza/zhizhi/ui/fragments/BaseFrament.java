package com.dormeza.zhizhi.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * 旧版分页里所有页面的基类
 */
public class BaseFrament extends Fragment {
}
