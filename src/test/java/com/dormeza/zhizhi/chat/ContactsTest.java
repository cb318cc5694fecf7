/*
 * Each test starts with a reset backend and user 1 logged in, whose session key is kept for direct
 * API calls. Friends are created through the API, and the contacts tab and AddFriendActivity are
 * then checked against that data. The checks cover the grouping letters and order in the list, the
 * screens that clicks open, and search ordering. A friend added through the profile button must
 * appear in the server's friend list.
 */
package com.dormeza.zhizhi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.ui.activitys.AddFriendActivity;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail2;
import com.dormeza.zhizhi.ui.activitys.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** 通讯录（首页的通讯录选项卡）和加好友：好友按拼音分组排序（"#" 在最后），点开个人主页，搜索后加为好友 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Session key of the logged-in user, used to add friends and to read the friend list on the
     * server.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        session = TestSupport.login("13800000001", "123456");
    }

    @Test
    public void contactsShowFriendsByPinyinWithLettersAndOpenScreens() throws Exception {
        befriend("2");
        // 9号 starts with a digit, so it is expected under "#" and after the letter groups.
        befriend(register("13800000011", "9号"));
        befriend(register("13800000012", "阿强"));
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.contacts).performClick();
        TestSupport.idleUntil(() -> host.findViewById(R.id.lv_tongxunlu) != null);
        ListView lv = (ListView) host.findViewById(R.id.lv_tongxunlu);
        // Waits for all three friends, since the list fills only after a network reply.
        TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

        // Expected order is A, X, then #; each row shows its letter because the three names begin
        // different groups.
        String[][] want = {{"阿强", "A"}, {"小红", "X"}, {"9号", "#"}};
        for (int i = 0; i < want.length; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(want[i][0], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            TextView letter = (TextView) row.findViewById(R.id.tv_catalog);
            assertEquals(View.VISIBLE, letter.getVisibility());
            assertEquals(want[i][1], letter.getText().toString());
        }

        // Position 1 is 小红, user 2; the count of 3 shows there is no header, so position and item
        // index match.
        lv.performItemClick(null, 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthorDetail2.class.getName(), next.getComponent().getClassName());
        assertEquals("2", ((SortModel) next.getSerializableExtra("data")).getMid());

        host.findViewById(R.id.rl_addFriend).performClick();
        assertEquals(AddFriendActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addFriendSearchesSortedOpensUserAndAdds() throws Exception {
        register("13800000013", "小蔡"); // 拼音 cai 在 hong 前，字码却在“红”后
        AddFriendActivity search = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.cEdt1)).setText("小");
        search.findViewById(R.id.tv_search1).performClick();
        final ListView lv = (ListView) search.findViewById(R.id.lv_haoyou);
        TestSupport.idleUntil(() -> lv.getAdapter() != null);
        // Results are sorted by pinyin: 小蔡 first, 小红 second.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("小蔡", ((SortModel) lv.getAdapter().getItem(0)).getName());
        assertEquals("小红", ((SortModel) lv.getAdapter().getItem(1)).getName());

        lv.performItemClick(null, 1, 1);
        Intent next = shadowOf(search).getNextStartedActivity();
        AuthorDetail2 detail = Robolectric.buildActivity(AuthorDetail2.class, next).setup().get();
        final Button add = (Button) detail.findViewById(R.id.btn_addFriend);
        // The add button appears only after the profile finishes loading, and it starts with the
        // add label.
        TestSupport.idleUntil(() -> add.getVisibility() == View.VISIBLE);
        assertEquals("添加好友", add.getText().toString());
        add.performClick();
        // A successful add switches the button to the delete label.
        TestSupport.idleUntil(() -> "删除好友".equals(add.getText().toString()));
        assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());

        JSONArray friends = TestSupport.api("api_friends_list&plum_session_api=" + session)
                .getJSONArray("data");
        // No friend was added through the API in this test, so the single entry for user 2 comes
        // from the button.
        assertEquals(1, friends.length());
        assertEquals("2", friends.getJSONObject(0).getString("mid"));
    }

    /** 注册一个用户，返回他的 id */
    private static String register(String mobile, String nickname) throws Exception {
        // The nickname is URL-encoded because it goes into the query string; the session key from
        // the reply is then used to look up the new user's id.
        String s = TestSupport.api("api_user_register&mobile=" + mobile + "&pwd=123456&nickname="
                + URLEncoder.encode(nickname, "UTF-8")).getJSONObject("data").getString("plum_session_api");
        return TestSupport.api("api_member_get_info&plum_session_api=" + s).getJSONObject("data").getString("id");
    }

    private void befriend(String fid) throws Exception {
        // Makes fid a friend of the logged-in user via sta=0 and requires ec 200.
        assertTrue(TestSupport.api("api_friends_handle&plum_session_api=" + session + "&fid=" + fid + "&sta=0")
                .getInt("ec") == 200);
    }
}
