// Stand-in for RongCloud IMKit 2.x (io.rong.imkit): RongIM, the IM kit's entry point.
// No IM server: the stand-in keeps the connection state, the current user, the conversations
// and the unread count itself, and calls the registered listeners on its own events:
//   connect      -> ConnectionStatusListener CONNECTING, CONNECTED; callback onSuccess(userId)
//   disconnect / logout -> DISCONNECTED
//   receiveMessage (the stand-in's "server delivers a message") -> OnReceiveMessageListener,
//                   unread count +1 (OnReceiveUnreadCountChangedListener); while disconnected
//                   -> OnReceivePushMessageListener, delivered on the next connect
//   clicks in ConversationListFragment -> ConversationBehaviorListener
// The token names the user: the user id is the token's text before the first ':' (or all of it).
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.notification.PushNotificationMessage;

public class RongIM {
    private static final String TAG = "RongIM";

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static RongIMClient.OnReceivePushMessageListener receivePushMessageListener;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static OnReceiveUnreadCountChangedListener unreadCountListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserInfo currentUserInfo;
    private String connectedUserId;
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final List<Message> pending = new ArrayList<Message>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private final List<Runnable> conversationWatchers = new ArrayList<Runnable>();

    private RongIM() {
    }

    /** starts the kit afresh: no connection, no conversations, no listeners */
    public static void init(Context context) {
        RongContext.init();
        instance = new RongIM();
        userInfoProvider = null;
        cacheUserInfo = false;
        connectionStatusListener = null;
        receiveMessageListener = null;
        receivePushMessageListener = null;
        conversationBehaviorListener = null;
        unreadCountListener = null;
    }

    public static RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = getInstance();
        im.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.trim().length() == 0) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                int colon = token.indexOf(':');
                String userId = colon > 0 ? token.substring(0, colon) : token;
                im.status(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
                im.connectedUserId = userId;
                Log.i(TAG, "connected as " + userId);
                im.status(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onSuccess(userId);
                }
                List<Message> waiting = new ArrayList<Message>(im.pending);
                im.pending.clear();
                for (int i = 0; i < waiting.size(); i++) {
                    im.deliver(waiting.get(i), waiting.size() - 1 - i);
                }
            }
        });
    }

    /** ends the connection; the conversations stay */
    public void disconnect() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (connectedUserId != null) {
                    connectedUserId = null;
                    status(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            }
        });
    }

    /** ends the connection and forgets this user's conversations */
    public void logout() {
        disconnect();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                conversations.clear();
                pending.clear();
                userInfoCache.clear();
                currentUserInfo = null;
                unreadChanged();
            }
        });
    }

    /** the connected user's id, null while not connected */
    public String getConnectedUserId() {
        return connectedUserId;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    /** the stand-in sends no messages, so there is nothing to attach the user to */
    public void setMessageAttachedUserInfo(boolean attached) {
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
        getInstance().userInfoCache.clear();
    }

    /** the stand-in has no conversation screen whose input bar would show them */
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /** the listener is told the current total at once (0 at first), then on every change */
    public static void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                              Conversation.ConversationType... types) {
        unreadCountListener = listener;
        final RongIM im = getInstance();
        im.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null && unreadCountListener == listener) {
                    listener.onMessageIncreased(im.getTotalUnreadCount());
                }
            }
        });
    }

    /**
     * The stand-in's "server delivers a message": while connected the message joins its
     * conversation (unread +1) and OnReceiveMessageListener is told; while disconnected the push
     * listener is told and the message is delivered on the next connect.
     */
    public void receiveMessage(final Message message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (connectedUserId != null) {
                    deliver(message, 0);
                    return;
                }
                pending.add(message);
                if (receivePushMessageListener != null) {
                    receivePushMessageListener.onReceivePushMessage(new PushNotificationMessage());
                }
            }
        });
    }

    /** the conversations the stand-in holds, latest first */
    public List<Conversation> getConversationList() {
        return new ArrayList<Conversation>(conversations);
    }

    public int getTotalUnreadCount() {
        int n = 0;
        for (Conversation c : conversations) {
            n += c.getUnreadMessageCount();
        }
        return n;
    }

    /** marks a conversation read (when it is opened from the list) */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation c = find(type, targetId);
        if (c != null && c.getUnreadMessageCount() > 0) {
            c.setUnreadMessageCount(0);
            unreadChanged();
        }
    }

    /** the user info for an id: attached to a received message, else from the provider, else null */
    public UserInfo findUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** ConversationListFragment refreshes through this */
    public void addConversationWatcher(Runnable watcher) {
        conversationWatchers.add(watcher);
    }

    public void removeConversationWatcher(Runnable watcher) {
        conversationWatchers.remove(watcher);
    }

    private void deliver(Message message, int left) {
        Conversation c = find(message.getConversationType(), message.getTargetId());
        if (c == null) {
            c = new Conversation(message.getConversationType(), message.getTargetId());
        } else {
            conversations.remove(c);
        }
        conversations.add(0, c);
        c.setLatestMessage(message);
        c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        if (message.getContent() != null && message.getContent().getUserInfo() != null) {
            userInfoCache.put(message.getTargetId(), message.getContent().getUserInfo());
        }
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, left);
        }
        unreadChanged();
    }

    private Conversation find(Conversation.ConversationType type, String targetId) {
        for (Conversation c : conversations) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
                return c;
            }
        }
        return null;
    }

    private void unreadChanged() {
        if (unreadCountListener != null) {
            unreadCountListener.onMessageIncreased(getTotalUnreadCount());
        }
        for (Runnable r : new ArrayList<Runnable>(conversationWatchers)) {
            r.run();
        }
    }

    private void status(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }
}
