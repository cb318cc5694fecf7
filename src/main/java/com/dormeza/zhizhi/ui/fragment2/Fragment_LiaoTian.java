/*
 * Chat tab that hosts a conversation list fragment in fl_conversationlist, reusing the one found
 * under the tag "conversationlist" or creating and adding it once.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.ui.fragments.BaseFrament;

/**
 * 聊天：显示融云的会话列表
 */
public class Fragment_LiaoTian extends BaseFrament {
    private MyConversationListFragment listFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_liaotian, null);
        // Looking the child up by tag first keeps a re-created view from adding a second list
        // fragment when the child fragment manager has already restored the first.
        listFragment = (MyConversationListFragment) getChildFragmentManager().findFragmentByTag("conversationlist");
        if (listFragment == null) {
            listFragment = new MyConversationListFragment();
            //会话列表里列出单聊（不聚合）
            Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter("private", "false")
                    .build();
            // The Uri has scheme rong and this app's package name as host, and it is set before
            // the commit so it is in place before the fragment is attached.
            listFragment.setUri(uri);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_conversationlist, listFragment, "conversationlist")
                    .commit();
        }
        return view;
    }
}
