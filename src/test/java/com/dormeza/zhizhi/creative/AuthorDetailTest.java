package com.dormeza.zhizhi.creative;

import static com.dormeza.zhizhi.creative.Creative.API;
import static com.dormeza.zhizhi.creative.Creative.host;
import static com.dormeza.zhizhi.creative.Creative.row;
import static com.dormeza.zhizhi.creative.Creative.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.ui.activitys.MyChuangYi;
import com.dormeza.zhizhi.ui.activitys.OtherDongtai;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yifu2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 作者页：资料、加删好友、拉黑和移出、打开 TA 的动态和创意 */
@RunWith(RobolectricTestRunner.class)
public class AuthorDetailTest {
    private String session;

    @Before
    public void reset() throws Exception {
        TestSupport.startServer();
        backend.BackendServer.reset();
        session = TestSupport.login("13800000001", "123456");
    }

    private String mid;

    private JSONObject server() throws Exception {
        return TestSupport.get(API + "api_user_member_info&plum_session_api=" + session + "&mid=" + mid).getJSONObject("data");
    }

    private static String tap(AuthorDetail a, int id, int toasts) {
        a.findViewById(id).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts);
        return ((Button) a.findViewById(id)).getText().toString();
    }

    @Test
    public void authorPageFriendBlacklistAndTheirPostsAndWorks() throws Exception {
        Fragment_yifu2 recommend = new Fragment_yifu2(0);
        FragmentActivity home = host(recommend);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        mid = ((ChuangYiBean) Creative.list(recommend).getItemAtPosition(1)).getMid();
        row(recommend, 0).findViewById(R.id.avatar).performClick();
        AuthorDetail a = Robolectric.buildActivity(AuthorDetail.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView name = (TextView) a.findViewById(R.id.tv_name);
        TestSupport.idleUntil(() -> name.getText().length() > 0);
        assertEquals(server().getString("nickname"), name.getText().toString());
        assertEquals(server().getString("school"), ((TextView) a.findViewById(R.id.tv_school2)).getText().toString());
        assertEquals("添加好友", ((Button) a.findViewById(R.id.btn_addFriend)).getText().toString());

        assertEquals("删除好友", tap(a, R.id.btn_addFriend, 1));
        assertEquals(0, server().getInt("friendStatus"));
        // 菜单跟着好友状态（gaps 4）：现在是“删除好友”，点它就删掉
        a.findViewById(R.id.iv_gengduo).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView friendItem = (TextView) menu.getContentView().findViewById(R.id.group_menu1_passfile);
        assertEquals("删除好友", friendItem.getText().toString());
        friendItem.performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("添加好友", ((Button) a.findViewById(R.id.btn_addFriend)).getText().toString());
        assertEquals(9, server().getInt("friendStatus"));

        assertEquals("移出黑名单", tap(a, R.id.btn_addBlack, 3));
        assertEquals(1, server().getInt("black"));
        assertEquals("加入黑名单", tap(a, R.id.btn_addBlack, 4));
        assertEquals(0, server().getInt("black"));

        a.findViewById(R.id.rl_dongtai).performClick();
        Intent posts = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherDongtai.class.getName(), posts.getComponent().getClassName());
        assertEquals(mid, posts.getStringExtra("mid"));
        a.findViewById(R.id.rl_chuangyi).performClick();
        Intent works = shadowOf(a).getNextStartedActivity();
        assertEquals(MyChuangYi.class.getName(), works.getComponent().getClassName());
        assertEquals(mid, works.getStringExtra("mid"));
    }
}
