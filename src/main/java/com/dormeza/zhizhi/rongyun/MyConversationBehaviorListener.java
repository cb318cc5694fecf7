package com.dormeza.zhizhi.rongyun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail2;
import com.dormeza.zhizhi.ui.activitys.TieZiBigPicActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

/**
 * 融云会话界面点击事件监听。
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

    /**
     * 当点击用户头像后执行。
     *
     * @param context          上下文。
     * @param conversationType 会话类型。
     * @param userInfo         被点击的用户的信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true， 否则返回 false, false 走默认流程。
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        if(userInfo==null)
        {
            return false;
        }else {
            Log.i("userInfo",userInfo.getUserId());
            SortModel mSort = new SortModel();
            mSort.setMid(userInfo.getUserId());
            mSort.setName(userInfo.getName());
            mSort.setAvatar(userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString());
            Intent intent = new Intent(context,AuthorDetail2.class);
            intent.putExtra("data",mSort);
            intent.putExtra("type",1);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * 当长按用户头像后执行。
     *
     * @param context          上下文
     * @param conversationType 会话类型。
     * @param userInfo         被点击的用户的信息。
     * @return 如果用户自己处理了长按后的逻辑处理，则返回 true, 否则返回 false, false 走默认流程。
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    /**
     * 当点击消息时执行。
     *
     * @param context 上下文。
     * @param view    触发点击的 View。
     * @param message 被点击的消息的实体信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, false 走默认流程。
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        if (message.getContent() instanceof ImageMessage) {

            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, TieZiBigPicActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<String> urls = new ArrayList<String>();
            //大图的地址，还没上传完的只有缩略图
            Uri bigUri = imageMessage.getRemoteUri() != null ? imageMessage.getRemoteUri() : imageMessage.getThumUri();
            urls.add(bigUri.toString());
            Log.i("imageurl",bigUri.toString());
            bundle.putStringArrayList("piclist", urls);
            bundle.putInt("position", 0);
            intent.putExtras(bundle);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 当长按消息时执行。
     *
     * @param context 上下文
     * @param view    触发长按事件的 View。
     * @param message 被长按的消息的实体信息。
     * @return 如果用户自己处理了长按后的逻辑处理，则返回 true, 否则返回 false, false 走默认流程。
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    /**
     * 当点击链接消息时执行。
     *
     * @param context 上下文。
     * @param link    被点击的链接。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, false 走默认流程。
     */
    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

}
