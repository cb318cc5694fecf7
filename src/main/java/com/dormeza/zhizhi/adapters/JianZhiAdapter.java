/*
 * Shows part-time job rows by reusing QuanZhiAdapter unchanged; the constructor only forwards the
 * context and the GongZuoBean list.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;

import com.dormeza.zhizhi.bean.GongZuoBean;

import java.util.ArrayList;

/**
 * 兼职列表，条目和全职一样
 */
public class JianZhiAdapter extends QuanZhiAdapter {

	public JianZhiAdapter(Context context, ArrayList<GongZuoBean> list) {
		super(context, list);
	}
}
