/*
 * Binds GongZuoBean job entries to item_ziyouke rows that show title, price and date. A row also
 * shows a description and a coloured key badge when its entry has a description. getView recycles
 * convertView when the list hands one back. It keeps the five text views in a ViewHolder tag, so
 * findViewById runs only when a row is inflated.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.GongZuoBean;

import java.util.ArrayList;

public class QuanZhiAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private TextView tv_price;
	private TextView tv_title;
	private TextView tv_date;
	private ArrayList<GongZuoBean> mList;
	private Context context;

	/**
	 * The inflater is created once from the context. The list is kept by reference, not copied,
	 * and getCount and getView read it directly.
	 */
	public QuanZhiAdapter(Context context, ArrayList<GongZuoBean> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("-------------------mlist:"+mList.size());
		ViewHolder viewHolder = null;
		
		// Inflate only when there is no view to recycle. A recycled view already carries its
		// holder as its tag, so no lookups are repeated.
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_ziyouke, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_gongzuo_title);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.tv_gongzuo_price);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.tv_gongzuo_date);
			viewHolder.icon = (TextView) convertView.findViewById(R.id.tv_icon);
			viewHolder.des = (TextView) convertView.findViewById(R.id.tv_des);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		System.out.println("--------------------："+this.mList.get(position).toString());

		// Title, price and date are written on every bind, so a recycled row always shows the
		// current entry's values for these three.
		viewHolder.title.setText(mList.get(position).getTitle());
		viewHolder.price.setText(mList.get(position).getPrice());
		viewHolder.date.setText(mList.get(position).getDate());

		// Description, badge text and badge colour are written only when getDesc is non-null.
		// Otherwise those views are left as they are.
		if (mList.get(position).getDesc() != null) {

			viewHolder.des.setText(mList.get(position).getDesc());
			viewHolder.icon.setText(mList.get(position).getKey());
			// The tv_icon background must be a GradientDrawable or this cast throws. Each row
			// colours its own copy of it.
			GradientDrawable mygradien = (GradientDrawable) viewHolder.icon.getBackground().mutate();
			// getIconColor must return a colour resource id, because the value is resolved through
			// getResources().getColor.
			mygradien.setColor(context.getResources().getColor(
					mList.get(position).getIconColor()));
		}

		return convertView;
	}

	/**
	 * Caches the five text views of one row so rebinding a recycled view needs no findViewById
	 * calls.
	 */
	class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView date;
		public TextView des;
		public TextView icon;
	}

	/**
	 * Ten colour resource ids. getView takes each row's colour from getIconColor and does not
	 * index this array.
	 */
	int colors[] = {

	R.color.chuangyi_diy, R.color.chuangyi_dongman, R.color.chuangyi_duanzi,
			R.color.chuangyi_fuzhuang, R.color.chuangyi_lol,
			R.color.chuangyi_sheying, R.color.chuangyi_shipin,
			R.color.chuangyi_tiancai, R.color.chuangyi_yinyue,
			R.color.chuangyi_weimixiu

	};

}
