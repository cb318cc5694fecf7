package com.dormeza.zhizhi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.ui.activitys.MyChuangYi;
import com.dormeza.zhizhi.ui.activitys.MyCommentActivity;
import com.dormeza.zhizhi.ui.activitys.OtherDongtai;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.activitys.ZhiYouDetailActivity;
import com.dormeza.zhizhi.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 我的创意、我的评论（两个标签）、我的动态（可删除），都从个人中心进入 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    private static final String API = "http://app-api.example/api.php?map=";
    private String session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        backend.BackendServer.reset();
        session = TestSupport.login("13800000001", "123456");
    }

    private JSONArray list(String action) throws Exception {
        return TestSupport.get(API + action + "&plum_session_api=" + session).getJSONArray("data");
    }

    /** 在个人中心点一行，打开它启动的界面 */
    private <T extends Activity> T openFromCenter(int rowId, Class<T> cls) {
        PersonCenterActivity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        center.findViewById(rowId).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** 列表里的行数（不含头尾） */
    private static int rows(XListView lv) {
        ListAdapter adapter = lv.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static Intent tapRow(Activity a, XListView lv, int row) {
        lv.performItemClick(null, row + 1, row + 1);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void myWorksListAndOpenAWork() throws Exception {
        JSONArray works = list("api_mycreative_list&page=0");
        assertTrue(works.length() > 0);
        MyChuangYi a = openFromCenter(R.id.rl_mychuangyi, MyChuangYi.class);
        XListView lv = (XListView) a.findViewById(R.id.lv_myChuangYi);
        TestSupport.idleUntil(() -> rows(lv) > 0);
        assertEquals(works.length(), rows(lv));

        Intent detail = tapRow(a, lv, 0);
        assertEquals(ChuangyiDetail.class.getName(), detail.getComponent().getClassName());
        ChuangYiBean bean = (ChuangYiBean) detail.getSerializableExtra("bean");
        assertEquals(works.getJSONObject(0).getString("cr_id"), bean.getCr_id());
        assertEquals(works.getJSONObject(0).getString("link"), bean.getLink());
    }

    @Test
    public void myCommentsOnPostsAndOnWorks() throws Exception {
        JSONObject post = TestSupport.get(API + "api_post_list&page=0&type=6&plum_session_api=" + session)
                .getJSONArray("data").getJSONObject(0);
        String pid = post.getString("pid");
        TestSupport.get(API + "api_post_comment&pid=" + pid + "&content=%E5%A5%BD&plum_session_api=" + session);

        MyCommentActivity a = openFromCenter(R.id.rl_comment, MyCommentActivity.class);
        XListView lv = (XListView) a.findViewById(R.id.lv_comment);
        TestSupport.idleUntil(() -> rows(lv) == 1);
        Intent detail = tapRow(a, lv, 0);
        assertEquals(ZhiYouDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pid, detail.getStringExtra("id"));
        assertEquals(post.getString("content"), detail.getStringExtra("content"));

        // 创意圈还没有评论：切过去列表为空
        a.findViewById(R.id.tv_chuangyiquan).performClick();
        TestSupport.idleUntil(() -> a.findViewById(R.id.progressbar).getVisibility() != android.view.View.VISIBLE);
        assertEquals(0, rows(lv));

        String crId = list("api_mycreative_list&page=0").getJSONObject(0).getString("cr_id");
        TestSupport.get(API + "api_creative_comment&cid=" + crId + "&content=%E8%B5%9E&plum_session_api=" + session);
        a.findViewById(R.id.tv_chuangyiquan).performClick();
        TestSupport.idleUntil(() -> rows(lv) == 1);
        assertEquals("赞", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_comment))
                .getText().toString());
        detail = tapRow(a, lv, 0);
        assertEquals(ChuangyiDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(crId, ((ChuangYiBean) detail.getSerializableExtra("bean")).getCr_id());
    }

    @Test
    public void myPostsAndDeleteOne() throws Exception {
        JSONArray posts = list("api_post_list&page=0&type=6");
        assertTrue(posts.length() > 0);
        OtherDongtai a = openFromCenter(R.id.rl_pengyouquan, OtherDongtai.class);
        assertEquals("我的动态", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        XListView lv = (XListView) a.findViewById(R.id.lv);
        TestSupport.idleUntil(() -> rows(lv) == posts.length());

        lv.getAdapter().getView(1, null, lv).findViewById(R.id.coment_delete).performClick();
        TestSupport.idleUntil(() -> rows(lv) == posts.length() - 1);
        String deleted = posts.getJSONObject(0).getString("pid");
        JSONArray left = list("api_post_list&page=0&type=6");
        assertEquals(posts.length() - 1, left.length());
        for (int i = 0; i < left.length(); i++) {
            assertTrue(!deleted.equals(left.getJSONObject(i).getString("pid")));
        }
    }
}
