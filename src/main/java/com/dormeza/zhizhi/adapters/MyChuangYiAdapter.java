/*
 * Fills rows for the user's own ideas from ChuangYiBean objects, using a ViewHolder kept in each
 * row's tag. The cover is loaded only when the bean has a non-empty cover URL.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.ChuangYiBean;

import java.util.ArrayList;

/**
 * 我的创意列表适配器
 */
public class MyChuangYiAdapter extends BaseAdapter {
    private ArrayList<ChuangYiBean> mList;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MyChuangYiAdapter(Context context, ArrayList<ChuangYiBean> list) {
        mList = list;
        inflater = LayoutInflater.from(context);
        // Covers are kept in both memory and disk caches, so scrolling back to a row does not
        // download again.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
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
        ViewHolder holder;
        if (convertView == null) {
            // The holder is created only on first inflation and read back from the tag on reuse,
            // saving repeated findViewById calls.
            convertView = inflater.inflate(R.layout.item_mychuangyi, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.typeNote = (TextView) convertView.findViewById(R.id.tv_typeNote);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.like = (TextView) convertView.findViewById(R.id.tv_like);
            holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChuangYiBean bean = mList.get(position);
        holder.title.setText(bean.getTitle());
        holder.typeNote.setText(bean.getTypeNote());
        holder.date.setText(bean.getDate());
        // Like and comment counts are strings from the bean, shown after a fixed label, for
        // example "赞 5".
        holder.like.setText("赞 " + bean.getLike());
        holder.comment.setText("评论 " + bean.getCommnents());
        //没有封面时显示占位色块
        holder.cover.setImageDrawable(null);
        if (bean.getCover() != null && !"".equals(bean.getCover())) {
            imageLoader.displayImage(bean.getCover(), holder.cover, options);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView title, typeNote, date, like, comment;
    }
}
