// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.fragment): ConversationListFragment, a support-v4
// Fragment listing the conversations the RongIM stand-in holds (none at first): one row per
// conversation with the portrait and the title (name, unread count). A tap on a row opens it
// (marks it read) and goes to ConversationBehaviorListener.onMessageClick with its latest
// message; a tap on the portrait goes to onUserPortraitClick.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Shows the conversations that RongIM.getInstance().getConversationList() returns in a ListView,
 * with a "暂无会话" text while the list is empty. The list is reloaded when the view is created, on
 * each resume, and whenever RongIM runs the watcher registered here, which onDestroyView removes.
 * Tapping a row first clears that conversation's unread status, then passes its latest message to
 * the behavior listener's onMessageClick. Tapping a portrait passes the conversation type and the
 * looked-up UserInfo, which may be null, to onUserPortraitClick.
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation> items = new ArrayList<Conversation>();
    private ListView listView;
    private ConversationAdapter adapter;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** which conversation types to list; the stand-in lists all it holds */
    public void setUri(Uri uri) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        TextView empty = new TextView(context);
        empty.setId(android.R.id.empty);
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = items.get(position);
                RongIM.getInstance().clearMessagesUnreadStatus(c.getConversationType(), c.getTargetId());
                RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                if (l != null) {
                    l.onMessageClick(getActivity(), view, c.getLatestMessage());
                }
            }
        });
        RongIM.getInstance().addConversationWatcher(refresher);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().removeConversationWatcher(refresher);
        super.onDestroyView();
    }

    private void refresh() {
        items.clear();
        items.addAll(RongIM.getInstance().getConversationList());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final Conversation c = items.get(position);
            final UserInfo info = RongIM.getInstance().findUserInfo(c.getTargetId());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            ImageView portrait = new ImageView(context);
            portrait.setTag("portrait");
            row.addView(portrait, new LinearLayout.LayoutParams(size, size));
            if (info != null && info.getPortraitUri() != null && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(info.getPortraitUri().toString(), portrait);
            }
            TextView title = new TextView(context);
            title.setTag("title");
            String name = info != null && info.getName() != null ? info.getName() : c.getTargetId();
            int unread = c.getUnreadMessageCount();
            title.setText(unread > 0 ? name + " (" + unread + ")" : name);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                    if (l != null) {
                        l.onUserPortraitClick(getActivity(), c.getConversationType(), info);
                    }
                }
            });
            return row;
        }
    }
}
