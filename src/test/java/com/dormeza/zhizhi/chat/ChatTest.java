/*
 * Logs in, opens the chat tab of MainActivity and checks that the IM client connects with the
 * token the backend issues for the session. Messages are then fed straight into the IM client to
 * test the conversation list's rows and clicks. A message click opens the big-picture screen, and
 * a portrait click opens the sender's profile.
 */
package com.dormeza.zhizhi.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail2;
import com.dormeza.zhizhi.ui.activitys.TieZiBigPicActivity;
import com.dormeza.zhizhi.ui.activitys.MainActivity;
import com.dormeza.zhizhi.utils.RongYunUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

/** 聊天（首页的聊天选项卡）：用服务器的 token 连上 IM 后显示会话列表，rongyun 的监听处理点击 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // Cleared so the later equality check proves the token was fetched in this test.
        RongYunUtils.Token = null;
    }

    @Test
    public void chatListsConversationsAndClicksOpenScreens() throws Exception {
        String session = TestSupport.login("13800000001", "123456");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.chat).performClick();
        TestSupport.idleUntil(() -> RongIM.getInstance().getConnectedUserId() != null
                && host.findViewById(android.R.id.list) != null);
        // Reads the token the server hands out for this session directly, to compare it with the
        // one the app stored.
        String token = TestSupport.api("api_member_service&plum_session_api=" + session).getJSONObject("data").getString("token");
        assertEquals(token, RongYunUtils.Token);
        ListView lv = (ListView) host.findViewById(android.R.id.list);
        // A fresh account starts with no conversations.
        assertEquals(0, lv.getAdapter().getCount());

        //小红发来一张图片
        ImageMessage image = ImageMessage.obtain(Uri.parse("http://img.example/thumb.jpg"),
                Uri.parse("http://img.example/big.jpg"));
        image.setRemoteUri(Uri.parse("http://img.example/big.jpg"));
        image.setUserInfo(new UserInfo("2", "小红", Uri.parse("http://img.example/avatar.jpg")));
        // receiveMessage delivers the message as if it came in over the network; idling lets the
        // list refresh.
        RongIM.getInstance().receiveMessage(Message.obtain("2", Conversation.ConversationType.PRIVATE, image));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        // The title joins the sender's name with the unread count, here one message.
        assertEquals("小红 (1)", ((TextView) row.findViewWithTag("title")).getText().toString());

        //点图片消息看大图（不是缩略图）
        lv.performItemClick(row, 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TieZiBigPicActivity.class.getName(), next.getComponent().getClassName());
        // The list holds the remote big-image URL, not the thumbnail.
        assertEquals(Arrays.asList("http://img.example/big.jpg"), next.getStringArrayListExtra("piclist"));

        //点头像进个人主页
        row.findViewWithTag("portrait").performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthorDetail2.class.getName(), next.getComponent().getClassName());
        SortModel data = (SortModel) next.getSerializableExtra("data");
        assertEquals("2", data.getMid());
        assertEquals("小红", data.getName());
        // The profile screen gets type 1 and a SortModel carrying the sender's id and name from
        // UserInfo.
        assertEquals(1, next.getIntExtra("type", 0));

        //没设头像的人：点头像也进个人主页
        ImageMessage noPortrait = ImageMessage.obtain(Uri.parse("http://img.example/thumb.jpg"), null);
        noPortrait.setUserInfo(new UserInfo("3", "小明", null));
        RongIM.getInstance().receiveMessage(Message.obtain("3", Conversation.ConversationType.PRIVATE, noPortrait));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 now holds the conversation with user 3, whose message is the latest; its null
        // portrait must not stop the click.
        lv.getAdapter().getView(0, null, lv).findViewWithTag("portrait").performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals("3", ((SortModel) next.getSerializableExtra("data")).getMid());
    }
}
