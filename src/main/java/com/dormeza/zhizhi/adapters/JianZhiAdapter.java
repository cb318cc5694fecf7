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

/**
 * 兼职列表，条目和全职、自由客一样用 item_ziyouke
 */
public class JianZhiAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private ArrayList<GongZuoBean> mList;
	private Context context;

	public JianZhiAdapter(Context context, ArrayList<GongZuoBean> list) {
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
		ViewHolder viewHolder = null;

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
			// 每行一个自己的背景，改颜色不影响别的行
			viewHolder.gradient = (GradientDrawable) viewHolder.icon.getBackground().mutate();

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GongZuoBean bean = mList.get(position);
		viewHolder.title.setText(bean.getTitle());
		viewHolder.price.setText(bean.getPrice());
		viewHolder.date.setText(bean.getDate());
		viewHolder.des.setText(bean.getDesc());
		viewHolder.icon.setText(bean.getKey());
		viewHolder.gradient.setColor(context.getResources().getColor(bean.getIconColor()));

		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView date;
		public TextView des;
		public TextView icon;
		public GradientDrawable gradient;
	}

}
