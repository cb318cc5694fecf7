/*
 * Shows any list in the platform's one-line list item, one row per element. Each row's text comes
 * from String.valueOf of the element.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 挚友列表（演示数据，每行显示一项）
 */
public class MoumentsListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList list;

    public MoumentsListAdapter(Context context, ArrayList list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform simple_list_item_1 layout has a TextView as its root, which is what
            // lets the cast below work on both new and recycled views.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(list.get(position)));
        return convertView;
    }
}
