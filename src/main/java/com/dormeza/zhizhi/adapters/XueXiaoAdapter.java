/*
 * Binds PengYouQuanBean posts to list rows showing avatar, nickname, date, text, like and comment
 * counts, and an image grid. getView looks for a row stored under the position in the list map
 * and, if there is none, inflates a new one tagged with a viewHolder. It then fills the fields and
 * gives the grid a new CustomGridViewAdapter built from the post's thumbnail and full-size URL
 * arrays. Tapping the left area opens AuthorDetail with the post.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.view.CustomGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class XueXiaoAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<PengYouQuanBean> mlist;
	
	private ImageLoader imagerloader = ImageLoader.getInstance();

	public XueXiaoAdapter(Context context, ArrayList<PengYouQuanBean> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position-to-row map; getView reuses a view only when this map already holds one for that
	 * position.
	 */
	HashMap<Integer, View> list = new HashMap<Integer, View>();

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder mholder;
		final PengYouQuanBean  bean = mlist.get(position);
		// The passed convertView is ignored, and reuse depends on the map alone.
		if (list.get(position) == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_pic_text, null);

			mholder = new viewHolder();
			mholder.avatar=(ImageView) convertView.findViewById(R.id.avatar);
			mholder.nickname = (TextView) convertView.findViewById(R.id.nick_name);
			mholder.data = (TextView) convertView.findViewById(R.id.date);
			mholder.content = (TextView) convertView.findViewById(R.id.content);
			mholder.like_count = (TextView) convertView.findViewById(R.id.like_count);
			mholder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			mholder.gridView = (CustomGridView) convertView.findViewById(R.id.tiezi_list_grid);
			mholder.left_rl = (RelativeLayout) convertView.findViewById(R.id.left_rl);
			convertView.setTag(mholder);

		} else {
			convertView = list.get(position);
			mholder = (viewHolder) convertView.getTag();
		}
		// Reattached on each bind; the intent reads mlist at click time, so it sends whatever the
		// list then holds at this position.
		mholder.left_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("-------------------position:"+ position);
				System.out.println("----------------bean:"+ bean.toString());
				Intent intent=new Intent(context,AuthorDetail.class);
				intent.putExtra("bean", (Serializable) mlist.get(position));
				context.startActivity(intent);
			}
		});
		
		//显示数据
		imagerloader.displayImage(bean.getAvatar(), mholder.avatar);
		mholder.nickname.setText(bean.getNickname());
		mholder.like_count.setText(bean.getLike_count());
		// Only the string "1" marks the heart as selected; null or any other value leaves it
		// unselected.
		mholder.like_count.setSelected("1".equals(bean.getMylike())); // 赞过的红心
		mholder.content.setText(bean.getContent());
		mholder.comment_count.setText(bean.getComment_count());
		mholder.data.setText(bean.getData());

		// Both arrays must be non-null. Both lists are cut to the shorter length so thumbnails and
		// images stay paired: with 4 images and 3 thumbnails, each list gets 3 entries.
		String[] images = bean.getImg();
		String[] thums = bean.getThum();
		ArrayList<String> thums1 = new ArrayList<String>();
		ArrayList<String> images1 = new ArrayList<String>();
		for (int i = 0; i < images.length && i < thums.length; i++) {
			thums1.add(thums[i]);
		}
		for (int i = 0; i < images.length && i < thums.length; i++) {
			images1.add(images[i]);
		}
		// A new grid adapter is made on every bind, so the grid always reflects the current bean.
		CustomGridViewAdapter adapter = new CustomGridViewAdapter(context,
				thums1, images1);
		mholder.gridView.setAdapter(adapter);

		return convertView;
	}

	class viewHolder {
		ImageView avatar;
		TextView nickname;
		TextView data;
		TextView content;
		TextView like_count;
		TextView comment_count;
		CustomGridView gridView;
		ImageView iv0;
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		ImageView iv5;
		ImageView iv6;
		ImageView iv7;
		ImageView iv8;
		LinearLayout ll_1;
		LinearLayout ll_2;
		LinearLayout ll_3;
		RelativeLayout left_rl;
	}
}
