/*
 * Fills rows for the user's comments from CommentBean objects, using a ViewHolder kept in each
 * row's tag. The type string given at construction picks one label prefix for every row.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.CommentBean;

import java.util.ArrayList;

/**
 * 我的评论适配器，type 1 是朋友圈帖子的评论，2 是创意的评论
 */
public class MyCommentAdapter extends BaseAdapter {
    private ArrayList<CommentBean> mList;
    private String type;
    private LayoutInflater inflater;

    public MyCommentAdapter(Context context, ArrayList<CommentBean> list, String type) {
        mList = list;
        // Compared only with "1". Any other value, null included, gets the idea prefix.
        this.type = type;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_my_comment, null);
            holder = new ViewHolder();
            holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentBean bean = mList.get(position);
        holder.comment.setText(bean.getComment());
        //原帖或原创意的内容
        holder.content.setText(("1".equals(type) ? "帖子：" : "创意：") + bean.getContent());
        holder.time.setText(bean.getTime());
        return convertView;
    }

    class ViewHolder {
        TextView comment, content, time;
    }
}
