package com.dormeza.zhizhi.creative;

import static com.dormeza.zhizhi.creative.Creative.API;
import static com.dormeza.zhizhi.creative.Creative.host;
import static com.dormeza.zhizhi.creative.Creative.list;
import static com.dormeza.zhizhi.creative.Creative.row;
import static com.dormeza.zhizhi.creative.Creative.rows;
import static com.dormeza.zhizhi.creative.Creative.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.activitys.PublishChuangYiActivity2;
import com.dormeza.zhizhi.ui.fragment2.Fragment_ChuangYi;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yifu;
import com.dormeza.zhizhi.ui.view.CategoryTabStrip;
import com.dormeza.zhizhi.utils.URLUtils;
import com.dormeza.zhizhi.view.XListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** 创意页：分类分页、刷新和加载更多、离线缓存、头像和发布按钮要登录 */
@RunWith(RobolectricTestRunner.class)
public class CreativeTabTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void reset() {
        TestSupport.startServer();
        backend.BackendServer.reset();
    }

    @Test
    public void startFetchesCategoriesAndTabShowsRecommendPlusOnePagePerCategory() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("tabName", 0);
        TestSupport.idleUntil(() -> saved.getInt("size", 0) > 0);
        JSONArray types = TestSupport.get(API + "api_creative_type").getJSONArray("data");
        Fragment_ChuangYi f = new Fragment_ChuangYi();
        host(f);
        ViewPager vp = (ViewPager) f.getView().findViewById(R.id.viewpager);
        CategoryTabStrip strip = (CategoryTabStrip) f.getView().findViewById(R.id.category_strip);
        assertEquals(types.length() + 1, vp.getAdapter().getCount());
        assertEquals(vp.getAdapter().getCount(), strip.getTabCount());
        assertEquals("推荐", strip.getTab(0).getText().toString());
        int duanzi = 0;
        for (int i = 0; i < types.length(); i++) {
            assertEquals(types.getJSONObject(i).getString("name"), strip.getTab(i + 1).getText().toString());
            assertEquals(vp.getAdapter().getPageTitle(i + 1), strip.getTab(i + 1).getText());
            if (types.getJSONObject(i).getInt("id") == 10) {
                duanzi = i + 1;
            }
        }
        // 推荐页有全部 8 个作品；点“段子”标签翻到段子页，只有它的 2 个
        android.support.v4.app.Fragment recommend = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(0);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        strip.getTab(duanzi).performClick();
        assertEquals(duanzi, vp.getCurrentItem());
        android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(duanzi);
        TestSupport.idleUntil(() -> page.getView() != null && rows(page) == 2);
        assertEquals("段子", strip.getTab(duanzi).getText().toString());
    }

    @Test
    public void loadMoreAppendsNextPageAndPullRefreshStartsOver() throws Exception {
        String s = TestSupport.login("13800000001", "123456");
        for (int i = 0; i < 9; i++) {
            TestSupport.get(API + "api_creative_public&plum_session_api=" + s + "&type=10&title=joke" + i + "&details=d&link=null");
        }
        Fragment_yifu f = new Fragment_yifu(10);
        host(f);
        TestSupport.idleUntil(() -> rows(f) == 10);
        XListView lv = list(f);
        lv.mFooterView.performClick();
        TestSupport.idleUntil(() -> rows(f) == 11);
        assertEquals("没有更多了", ((TextView) lv.mFooterView).getText().toString());

        TestSupport.get(API + "api_creative_public&plum_session_api=" + s + "&type=10&title=newest&details=d&link=null");
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        TestSupport.idleUntil(() -> rows(f) == 10 && "newest".equals(text(row(f, 0), R.id.title)));
        assertEquals("查看更多", ((TextView) lv.mFooterView).getText().toString());
    }

    @Test
    public void failedRequestShowsTheCachedPage() throws Exception {
        Fragment_yifu online = new Fragment_yifu(10);
        host(online);
        TestSupport.idleUntil(() -> rows(online) == 2);
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            Fragment_yifu offline = new Fragment_yifu(10);
            host(offline);
            TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
            assertEquals(2, rows(offline));
            assertEquals(text(row(online, 0), R.id.title), text(row(offline, 0), R.id.title));
            Fragment_yifu never = new Fragment_yifu(4);
            host(never);
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(0, rows(never));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void avatarAndPublishNeedLogin() throws Exception {
        Fragment_ChuangYi f = new Fragment_ChuangYi();
        FragmentActivity a = host(f);
        f.getView().findViewById(R.id.iv_icon).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        f.getView().findViewById(R.id.iv_publish).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("13800000001", "123456");
        URLUtils.Token = null;
        f.getView().findViewById(R.id.iv_icon).performClick();
        assertEquals(PersonCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        f.getView().findViewById(R.id.iv_publish).performClick();
        assertEquals(PublishChuangYiActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TestSupport.idleUntil(() -> URLUtils.Token != null);
    }
}
