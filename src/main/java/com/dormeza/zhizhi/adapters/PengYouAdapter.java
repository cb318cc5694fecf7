/*
 * Feeds a list of PengYouQuanBean posts into rows built from listitem_pic_text. Each row shows the
 * author's avatar through the shared ImageLoader, the nickname, date, text, like and comment
 * counts, and a grid of pictures. getView first looks in the position-keyed map for a stored row
 * view. If there is none, it inflates a new row and keeps a holder of its child views as the tag.
 * Either way it then refills each child view from the bean at that position. Tapping the row's
 * left area opens AuthorDetail with that post passed as a Serializable extra.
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

public class PengYouAdapter extends BaseAdapter {
	/**
	 * The list given to the constructor is kept by reference, not copied. getCount, getItem and
	 * the click handler all read it directly.
	 */
	private ArrayList<PengYouQuanBean> mlist;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row views keyed by list position. getView reuses the entry for a position when one is
	 * present and never looks at convertView.
	 */
	HashMap<Integer,View> list = new HashMap<Integer,View>();
	public PengYouAdapter(Context context,ArrayList<PengYouQuanBean> list) {
		this.context = context;
		this.mlist = list;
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
		// The id is just the position, so ids follow list order rather than any identity of the
		// post.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PengYouQuanBean bean = mlist.get(position);
		View itemView;
		viewHolder holder;
		// With no stored view for this position, inflate a fresh row with no parent and cache its
		// child views in a holder set as the view's tag.
		if(list.get(position)==null){
			itemView = LayoutInflater.from(context).inflate(R.layout.listitem_pic_text, null);
			holder= new viewHolder();
			holder.avatar = (ImageView) itemView.findViewById(R.id.avatar);
			holder.nickname = (TextView) itemView.findViewById(R.id.nick_name);
			holder.data = (TextView) itemView.findViewById(R.id.date);
			holder.content = (TextView) itemView.findViewById(R.id.content);
			holder.like_count = (TextView) itemView.findViewById(R.id.like_count);
			holder.comment_count = (TextView) itemView.findViewById(R.id.comment_count);
			holder.gridView = (CustomGridView) itemView.findViewById(R.id.tiezi_list_grid);
			holder.left_rl = (RelativeLayout) itemView.findViewById(R.id.left_rl);
			itemView.setTag(holder);
		}else{
			itemView = list.get(position);
			holder= (viewHolder) itemView.getTag();
		}
		
		// Each bind replaces the previous listener. The listener reads mlist at click time, so it
		// opens whatever post sits at this index then, while bean stays the one captured when the
		// row was bound.
		holder.left_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("-------------------position:"+position);
				System.out.println("----------------bean:"+bean.toString());
				Intent intent = new Intent(context, AuthorDetail.class);
				// The cast throws ClassCastException on click unless the post object implements
				// Serializable.
				intent.putExtra("bean", (Serializable) mlist.get(position));
				context.startActivity(intent);
			}
		});
		

		// Every shown field is rewritten on each bind, so a reused row does not keep another
		// post's text or avatar.
		imageLoader.displayImage(bean.getAvatar(), holder.avatar);
		holder.nickname.setText(bean.getNickname());
		holder.like_count.setText(bean.getLike_count());
		holder.like_count.setSelected("1".equals(bean.getMylike())); // 赞过的红心
		holder.content.setText(bean.getContent());
		holder.comment_count.setText(bean.getComment_count());
		holder.data.setText(bean.getData());
		String[] imgs = bean.getImg();
		String[] thums = bean.getThum();
		ArrayList<String> thumList = new ArrayList<String>();
		ArrayList<String> imgList = new ArrayList<String>();
		// Both lists are filled by index, up to the shorter of imgs and thums.
		// For example, 3 images and 2 thumbnails give two 2-entry lists. A null imgs or thums
		// leaves both lists empty.
		for(int i=0;imgs!=null&&i<imgs.length;i++){
			if(thums!=null&&i<thums.length){
				thumList.add(thums[i]);
			}
		}
		if(thums!=null){
			for(int i=0;imgs!=null&&i<thums.length&&i<imgs.length;i++){
				imgList.add(imgs[i]);
			}
		}
		// Each bind builds a new grid adapter from the paired thumbnail and full-image lists,
		// replacing the grid's previous adapter.
		CustomGridViewAdapter adapter = new CustomGridViewAdapter(context,thumList,imgList);
		holder.gridView.setAdapter(adapter);
		return itemView;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated. getView assigns only
	 * avatar, left_rl, the five text views and gridView.
	 */
	class viewHolder {
		ImageView avatar,iv0,iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8;
		LinearLayout ll_1,ll_2,ll_3;
		RelativeLayout left_rl;
		TextView nickname, data, content, like_count, comment_count;
		CustomGridView gridView;
	}

}
