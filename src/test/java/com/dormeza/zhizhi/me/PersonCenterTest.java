/*
 * Robolectric tests log in, open PersonCenterActivity before each test, and follow its rows into
 * the screens they start: about, logout, my works, my comments and my posts. open clicks a row,
 * asserts which activity it started and builds that activity from the same intent. tapRow clicks a
 * list position and returns the intent it started. List contents are compared with the first page
 * that list returns from the server for the same session.
 */
package com.dormeza.zhizhi.me;

import static com.dormeza.zhizhi.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.AboutUs;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.ui.activitys.MyChuangYi;
import com.dormeza.zhizhi.ui.activitys.MyCommentActivity;
import com.dormeza.zhizhi.ui.activitys.OtherDongtai;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.activitys.ZhiYouDetailActivity;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.RongYunUtils;
import com.dormeza.zhizhi.utils.URLUtils;
import com.dormeza.zhizhi.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import io.rong.imkit.RongIM;

/** 个人中心：昵称、关于我们、退出登录，以及从它打开的我的创意、我的评论、我的动态 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
    private String session;
    private PersonCenterActivity center;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        session = TestSupport.login("13800000001", "123456");
        center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
    }

    private JSONArray list(String action) throws Exception {
        // Reads only page 0 of the given action for the logged-in session.
        return TestSupport.api(action + "&page=0&plum_session_api=" + session).getJSONArray("data");
    }

    /** 点个人中心的一行，打开它启动的界面 */
    private <T extends Activity> T open(int rowId, Class<T> cls) {
        center.findViewById(rowId).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Intent tapRow(Activity a, XListView lv, int row) {
        // Adds 1 to skip the list header and passes a null view, so the item listener must work
        // without the row view.
        lv.performItemClick(null, row + 1, row + 1);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsNicknameAndOpensAbout() {
        assertEquals("小明", ((TextView) center.findViewById(R.id.tv_name)).getText().toString());
        AboutUs about = open(R.id.rl_about, AboutUs.class);
        assertEquals(URLUtils.AboutUs, shadowOf((WebView) about.findViewById(R.id.wv_about)).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsUserCachesAndIm() {
        Application app = RuntimeEnvironment.getApplication();
        new NetWorkUtils(app);
        NetWorkUtils.saveJson("pengyou.txt", "{}");
        NetWorkUtils.saveJson("xuexiao.txt", "{}");
        RongYunUtils.Token = "1:token";
        RongIM.connect(RongYunUtils.Token, null);

        center.findViewById(R.id.rl_update).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(center::isFinishing);

        assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(new File(app.getFilesDir(), "pengyou.txt").exists());
        assertFalse(new File(app.getFilesDir(), "xuexiao.txt").exists());
        assertNull(RongYunUtils.Token);
        assertNull(RongIM.getInstance().getConnectedUserId());
        assertNull(URLUtils.plum_session_api);
        assertFalse(URLUtils.Login);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, because MainActivity reacts to "exists" to bring
        // back the creative page.
        assertEquals("exists", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void myWorksListAndOpenAWork() throws Exception {
        JSONArray works = list("api_mycreative_list");
        MyChuangYi a = open(R.id.rl_mychuangyi, MyChuangYi.class);
        XListView lv = (XListView) a.findViewById(R.id.lv_myChuangYi);
        TestSupport.idleUntil(() -> rows(lv) > 0);
        // The number of rows must equal the length of the server's first page.
        assertEquals(works.length(), rows(lv));

        Intent detail = tapRow(a, lv, 0);
        assertEquals(ChuangyiDetail.class.getName(), detail.getComponent().getClassName());
        ChuangYiBean bean = (ChuangYiBean) detail.getSerializableExtra("bean");
        assertEquals(works.getJSONObject(0).getString("cr_id"), bean.getCr_id());
        assertEquals(works.getJSONObject(0).getString("link"), bean.getLink());
    }

    /** 我的创意列表的请求地址写进日志时不带会话 */
    @Test
    public void myWorksUrlIsLoggedWithoutSession() {
        open(R.id.rl_mychuangyi, MyChuangYi.class);
        // Only the most recent entry under the "url" tag is checked; it must be the my-works
        // request and must not contain the session.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("url");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("我的创意列表"));
        assertFalse(logs.get(logs.size() - 1).msg.contains(session));
    }

    /** 下拉刷新的回复还没到时点一行：打开的是看得见的那一行 */
    @Test
    public void tapDuringRefreshOpensTheShownRow() throws Exception {
        MyChuangYi works = open(R.id.rl_mychuangyi, MyChuangYi.class);
        XListView lv = (XListView) works.findViewById(R.id.lv_myChuangYi);
        TestSupport.idleUntil(() -> rows(lv) > 0);
        // Each refresh is started but not answered, so each tap opens the row still on screen. For
        // posts, the id extra must match the first pid on the server.
        works.onRefresh();
        assertEquals(ChuangyiDetail.class.getName(), tapRow(works, lv, 0).getComponent().getClassName());

        OtherDongtai posts = open(R.id.rl_pengyouquan, OtherDongtai.class);
        XListView lv2 = (XListView) posts.findViewById(R.id.lv);
        TestSupport.idleUntil(() -> rows(lv2) > 0);
        posts.onRefresh();
        assertEquals(list("api_post_list&type=6").getJSONObject(0).getString("pid"), tapRow(posts, lv2, 0).getStringExtra("id"));
    }

    @Test
    public void myCommentsOnPostsAndOnWorks() throws Exception {
        JSONObject post = list("api_post_list&type=6").getJSONObject(0);
        String pid = post.getString("pid");
        // The comment content is passed already percent-encoded in the query.
        TestSupport.api("api_post_comment&pid=" + pid + "&content=%E5%A5%BD&plum_session_api=" + session);

        MyCommentActivity a = open(R.id.rl_comment, MyCommentActivity.class);
        XListView lv = (XListView) a.findViewById(R.id.lv_comment);
        TestSupport.idleUntil(() -> rows(lv) == 1);
        Intent detail = tapRow(a, lv, 0);
        assertEquals(ZhiYouDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pid, detail.getStringExtra("id"));
        assertEquals(post.getString("content"), detail.getStringExtra("content"));
        a.findViewById(R.id.tv_chuangyiquan).performClick();
        // Switches to works and taps before the reply arrives; the tap then reads the rows still
        // held by the adapter.
        tapRow(a, lv, 0); // 回复到来前点还显示着的那行：读适配器里的行，不崩

        // 创意圈还没有评论：切过去列表为空
        a.findViewById(R.id.tv_chuangyiquan).performClick();
        // Waits for the progress bar to hide, so the empty reply has been applied before the rows
        // are counted.
        TestSupport.idleUntil(() -> a.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        assertEquals(0, rows(lv));

        String crId = list("api_mycreative_list").getJSONObject(0).getString("cr_id");
        TestSupport.api("api_creative_comment&cid=" + crId + "&content=%E8%B5%9E&plum_session_api=" + session);
        // After a comment is added to a work, switching again reloads the list: it shows that
        // comment, and a tap opens the detail page for that work.
        a.findViewById(R.id.tv_chuangyiquan).performClick();
        TestSupport.idleUntil(() -> rows(lv) == 1);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("赞", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        detail = tapRow(a, lv, 0);
        assertEquals(ChuangyiDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(crId, ((ChuangYiBean) detail.getSerializableExtra("bean")).getCr_id());
    }

    @Test
    public void myPostsPageAndDeleteOne() throws Exception {
        // Eight new posts make the first page full, so the list shows 10 rows and load-more brings
        // it to 11.
        for (int i = 0; i < 8; i++) {
            TestSupport.api("api_post_public&content=p" + i + "&plum_session_api=" + session);
        }
        OtherDongtai a = open(R.id.rl_pengyouquan, OtherDongtai.class);
        assertEquals("我的动态", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        XListView lv = (XListView) a.findViewById(R.id.lv);
        TestSupport.idleUntil(() -> rows(lv) == 10);
        lv.mFooterView.performClick();
        TestSupport.idleUntil(() -> rows(lv) == 11);

        String pid = list("api_post_list&type=6").getJSONObject(0).getString("pid");
        // Deletes the first row shown, which must be the newest post, the same one as the first
        // entry on the server. The list then drops back to 10 rows.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.coment_delete).performClick();
        TestSupport.idleUntil(() -> rows(lv) == 10);
        // The absence check covers only the server's first page.
        JSONArray left = list("api_post_list&type=6");
        for (int i = 0; i < left.length(); i++) {
            assertFalse(pid.equals(left.getJSONObject(i).getString("pid")));
        }
    }
}
