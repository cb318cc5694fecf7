package com.dormeza.zhizhi.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.adapters.MyViewpagerAdapter;
import com.dormeza.zhizhi.bean.GongZuoBean;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.activitys.WorkActivity;
import com.dormeza.zhizhi.ui.activitys.ZiYoukeDetail;
import com.dormeza.zhizhi.ui.fragment2.Fragment_GongZuo;
import com.dormeza.zhizhi.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 工作页：三类招聘、切换、加载更多/刷新/离线缓存、搜索、详情、头像入口 */
@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {
    private FragmentActivity host;
    private Fragment_GongZuo gongzuo;

    @Before
    public void setUp() {
        TestSupport.startServer();
        backend.BackendServer.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        gongzuo = new Fragment_GongZuo();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gongzuo).commit();
        host.getSupportFragmentManager().executePendingTransactions();
    }

    private XListView page(int i) {
        ViewPager vp = (ViewPager) gongzuo.getView().findViewById(R.id.viewpager);
        return (XListView) ((MyViewpagerAdapter) vp.getAdapter()).getItem(i).getView().findViewById(R.id.lv_ziyouke);
    }

    /** 列表里的招聘（去掉头部和尾部） */
    private static int count(XListView lv) {
        ListAdapter a = lv.getAdapter();
        return a == null ? -1 : a.getCount() - 2;
    }

    private static GongZuoBean item(XListView lv, int i) {
        return (GongZuoBean) lv.getAdapter().getItem(i + 1);
    }

    private void showPage(final int i) {
        TestSupport.idleUntil(() -> ((ViewPager) gongzuo.getView().findViewById(R.id.viewpager)).getCurrentItem() == i
                && ((ViewPager) gongzuo.getView().findViewById(R.id.viewpager)).getChildCount() > 0
                && ((MyViewpagerAdapter) ((ViewPager) gongzuo.getView().findViewById(R.id.viewpager)).getAdapter())
                .getItem(i).getView() != null);
    }

    @Test
    public void threePagesListTheirTypesWithBadges() {
        showPage(0);
        TestSupport.idleUntil(() -> count(page(0)) == 10);
        assertEquals("广告配音", item(page(0), 0).getTitle());
        TextView badge = (TextView) page(0).getChildAt(1).findViewById(R.id.tv_icon);
        assertEquals("配音", badge.getText().toString());
        assertTrue(badge.getBackground() instanceof GradientDrawable);

        TestSupport.idleUntil(() -> count(page(1)) == 5);
        assertEquals("图书馆助理", item(page(1), 0).getTitle());

        gongzuo.getView().findViewById(R.id.tv_quanzhi).performClick();
        showPage(2);
        TestSupport.idleUntil(() -> count(page(2)) == 4);
        assertEquals("市场专员", item(page(2), 0).getTitle());
        assertEquals("技术", item(page(2), 3).getKey());
    }

    @Test
    public void tabClickAndSwipeMoveTheIndicator() {
        View indicator = gongzuo.getView().findViewById(R.id.view_moment);
        ViewPager vp = (ViewPager) gongzuo.getView().findViewById(R.id.viewpager);
        showPage(0);
        int start = ((LinearLayout.LayoutParams) indicator.getLayoutParams()).leftMargin;
        int step = indicator.getLayoutParams().width;

        gongzuo.getView().findViewById(R.id.tv_jianzhi).performClick();
        TestSupport.idleUntil(() -> ((LinearLayout.LayoutParams) indicator.getLayoutParams()).leftMargin == start + step);

        // 手指向左划回到第三页
        int w = vp.getWidth();
        long t = android.os.SystemClock.uptimeMillis();
        vp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            vp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), 100, 0));
        }
        vp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        TestSupport.idleUntil(() -> vp.getCurrentItem() == 2
                && ((LinearLayout.LayoutParams) indicator.getLayoutParams()).leftMargin == start + 2 * step);
    }

    @Test
    public void loadMoreRefreshAndOfflineCache() {
        showPage(0);
        XListView lv = page(0);
        TestSupport.idleUntil(() -> count(lv) == 10);
        lv.mFooterView.performClick();
        TestSupport.idleUntil(() -> count(lv) == 12);
        // 最后一页不足 10 条，不再加载
        assertEquals("没有更多了", ((TextView) lv.mFooterView).getText().toString());
        assertEquals("网站前端开发", item(lv, 11).getTitle());

        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            ((XListView.IXListViewListener) ((MyViewpagerAdapter) ((ViewPager) gongzuo.getView()
                    .findViewById(R.id.viewpager)).getAdapter()).getItem(0)).onRefresh();
            TestSupport.idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // 离线时显示缓存的第一页
        assertEquals(10, count(lv));
        assertEquals("广告配音", item(lv, 0).getTitle());
    }

    @Test
    public void searchFromAPageThenOpenAnAd() {
        showPage(0);
        View page = ((MyViewpagerAdapter) ((ViewPager) gongzuo.getView().findViewById(R.id.viewpager)).getAdapter())
                .getItem(0).getView();
        ((EditText) page.findViewById(R.id.cEdt)).setText("设计");
        page.findViewById(R.id.tv_search).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), search.getComponent().getClassName());

        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, search).setup().get();
        XListView lv = (XListView) work.findViewById(R.id.lv_ziyouke);
        TestSupport.idleUntil(() -> count(lv) == 4);
        for (int i = 0; i < 4; i++) {
            GongZuoBean b = item(lv, i);
            assertTrue(b.getTitle(), (b.getTitle() + b.getKey() + b.getDesc()).contains("设计"));
        }
        assertEquals("没有更多了", ((TextView) lv.mFooterView).getText().toString());

        // 再搜一次
        ((EditText) work.findViewById(R.id.cEdt)).setText("开发");
        work.findViewById(R.id.tv_search).performClick();
        TestSupport.idleUntil(() -> count(lv) == 2);
        assertEquals("小程序开发", item(lv, 0).getTitle());

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent open = shadowOf(work).getNextStartedActivity();
        ZiYoukeDetail detail = Robolectric.buildActivity(ZiYoukeDetail.class, open).setup().get();
        assertEquals("小程序开发", ((TextView) detail.findViewById(R.id.tv_gongzuo_title)).getText().toString());
        assertEquals("5000元/项目", ((TextView) detail.findViewById(R.id.tv_gongzuo_price)).getText().toString());
        assertEquals("二手书交易小程序开发", ((TextView) detail.findViewById(R.id.tv_des)).getText().toString());
    }

    @Test
    public void searchKeepsTheTypeOfItsPage() {
        Intent search = new Intent(host, WorkActivity.class).putExtra("type", "3").putExtra("keyword", "设计");
        XListView lv = (XListView) Robolectric.buildActivity(WorkActivity.class, search).setup().get()
                .findViewById(R.id.lv_ziyouke);
        TestSupport.idleUntil(() -> count(lv) == 1);
        assertEquals("UI设计师", item(lv, 0).getTitle());
    }

    @Test
    public void avatarOpensLoginOrPersonCenter() throws Exception {
        gongzuo.getView().findViewById(R.id.iv_icon).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("13800000001", "123456");
        gongzuo.getView().findViewById(R.id.iv_icon).performClick();
        assertEquals(PersonCenterActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
