/*
 * Tests the work tab, a pager of three job-ad lists, hosted in a plain FragmentActivity the way
 * the home screen's tab hosts it. Helpers reach each page through the pager adapter and its
 * XListView, where adapter positions are shifted by one for the header, so item(lv, 0) reads
 * adapter position 1. ViewPager scroll animations only advance when the view is drawn, so waitFor
 * runs the clock in 50 ms steps and draws a frame at each step until its condition holds. The
 * tests cover badges, indicator movement on tap and swipe, paging and offline cache, retry after a
 * failed page, taps during a refresh, search, and the avatar entry.
 */
package com.dormeza.zhizhi.work;

import static com.dormeza.zhizhi.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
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
import com.dormeza.zhizhi.ui.fragment2.Fragment_QuanZhi;
import com.dormeza.zhizhi.ui.fragment2.Fragment_ZiYouke;
import com.dormeza.zhizhi.ui.fragment2.Fragment_JianZhi;
import com.dormeza.zhizhi.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 工作页：三类招聘、切换、加载更多/刷新/离线缓存、搜索、详情、头像入口 */
@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {
    /**
     * Both are set in setUp and replaced by showGongZuo, so after a second showGongZuo the helpers
     * read the new fragment.
     */
    private FragmentActivity host;
    private Fragment_GongZuo gongzuo;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showGongZuo();
    }

    /** 像首页的“工作”选项卡那样放进工作页，等第一页建好 */
    private void showGongZuo() {
        gongzuo = new Fragment_GongZuo();
        // replace swaps out any earlier work page, and executePendingTransactions applies the
        // commit at once.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, gongzuo).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // page(0) has a view only once the pager has created it.
        TestSupport.idleUntil(() -> page(0).getView() != null);
    }

    private ViewPager pager() {
        return (ViewPager) gongzuo.getView().findViewById(R.id.viewpager);
    }

    private Fragment page(int i) {
        // page(i) is read through the adapter's getItem; its view is null until the pager has
        // created that page, which is why tests wait for it.
        return ((MyViewpagerAdapter) pager().getAdapter()).getItem(i);
    }

    private XListView list(int i) {
        return (XListView) page(i).getView().findViewById(R.id.lv_ziyouke);
    }

    private static GongZuoBean item(XListView lv, int i) {
        // Position i + 1 skips the XListView header.
        return (GongZuoBean) lv.getAdapter().getItem(i + 1);
    }

    private static int badgeColour(XListView lv, int i) {
        // Reads the solid colour set on the badge's GradientDrawable background.
        return ((GradientDrawable) TestSupport.row(lv, i).findViewById(R.id.tv_icon).getBackground()).getColor().getDefaultColor();
    }

    /** 让时钟走并画一帧：ViewPager 的滑动动画在绘制时前进 */
    private void waitFor(BooleanSupplier done) {
        // Only the drawing pass matters, not the pixels, so a fixed 320×480 bitmap is enough.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        TestSupport.idleUntil(() -> {
            // Each round moves the clock 50 ms and then draws, which steps any running scroll
            // animation before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            gongzuo.getView().draw(canvas);
            return done.getAsBoolean();
        });
    }

    @Test
    public void threePagesListTheirTypesWithBadges() {
        // Page 0 shows a full first page of 10 and page 1 shows 5; page 2 is only waited for after
        // its tab is clicked.
        TestSupport.idleUntil(() -> rows(list(0)) == 10 && rows(list(1)) == 5);
        assertEquals("广告配音", item(list(0), 0).getTitle());
        // Child 1 is the first item row, because child 0 is the header.
        TextView badge = (TextView) list(0).getChildAt(1).findViewById(R.id.tv_icon);
        assertEquals("配音", badge.getText().toString());
        assertTrue(badge.getBackground() instanceof GradientDrawable);
        assertEquals("图书馆助理", item(list(1), 0).getTitle());
        for (XListView lv : new XListView[] {list(0), list(1)}) { // 两行颜色不同，标签颜色也不同
            // Different colours on the first two items, then a refresh, so each row's badge must
            // take its own item's colour and not one from another row.
            item(lv, 0).setIconColor(R.color.chuangyi_diy);
            item(lv, 1).setIconColor(R.color.chuangyi_yinyue);
            ((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            assertEquals(host.getResources().getColor(R.color.chuangyi_diy), badgeColour(lv, 0));
            assertEquals(host.getResources().getColor(R.color.chuangyi_yinyue), badgeColour(lv, 1));
        }

        gongzuo.getView().findViewById(R.id.tv_quanzhi).performClick();
        TestSupport.idleUntil(() -> page(2).getView() != null && rows(list(2)) == 4);
        assertEquals("市场专员", item(list(2), 0).getTitle());
    }

    @Test
    public void tabClickAndSwipeMoveTheIndicator() {
        View indicator = gongzuo.getView().findViewById(R.id.view_moment);
        // The indicator moves one indicator width per page, so page 1 is at start + step and page
        // 2 at start + 2 * step.
        int step = indicator.getLayoutParams().width;
        int start = ((LinearLayout.LayoutParams) indicator.getLayoutParams()).leftMargin;
        assertTrue(step > 0);

        gongzuo.getView().findViewById(R.id.tv_jianzhi).performClick();
        // One pixel of tolerance allows for rounding in the animated margin.
        waitFor(() -> Math.abs(((LinearLayout.LayoutParams) indicator.getLayoutParams()).leftMargin - start - step) <= 1);

        // 手指向左划到第三页
        ViewPager vp = pager();
        int w = vp.getWidth();
        long t = SystemClock.uptimeMillis();
        // Down at 90% of the width, eight moves of 10% each at 10 ms apart, and up at 10%: a quick
        // leftward swipe across 80% of the width, from page 1 to page 2.
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), 100, 0));
        }
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        waitFor(() -> vp.getCurrentItem() == 2
                && Math.abs(((LinearLayout.LayoutParams) indicator.getLayoutParams()).leftMargin - start - 2 * step) <= 1);
    }

    @Test
    public void loadMoreRefreshAndOfflineCache() {
        TestSupport.idleUntil(() -> rows(list(0)) == 10);

        // 离线再打开工作页：显示缓存的第一页
        TestSupport.offline(() -> {
            // Opening the tab again offline creates a new fragment, so its rows can only come from
            // the saved first page.
            showGongZuo();
            TestSupport.idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
        XListView lv = list(0);
        assertEquals(10, rows(lv));
        assertEquals("广告配音", item(lv, 0).getTitle());

        // 加载更多：第二页只有 2 条，是最后一页；列表要知道新加的条目
        lv.mFooterView.performClick();
        // The second page has 2 items, so the list ends at 12.
        waitFor(() -> rows(lv) == 12);
        assertEquals("没有更多了", ((TextView) lv.mFooterView).getText().toString());
        assertEquals("网站前端开发", item(lv, 11).getTitle());
        // getCount adds the header and footer to the 12 items, giving 14.
        assertEquals(14, lv.getCount());

        // 刷新回到第一页
        ((XListView.IXListViewListener) page(0)).onRefresh();
        // Refreshing replaces both pages with the first, and the footer text returns from the
        // end-of-list message.
        waitFor(() -> rows(lv) == 10);
        assertEquals("查看更多", ((TextView) lv.mFooterView).getText().toString());
    }

    @Test
    public void failedLoadMoreFetchesThatPageAgain() {
        TestSupport.idleUntil(() -> rows(list(0)) == 10);
        // Toasts are counted so the offline failure is seen as a new toast, whatever its text.
        int toasts = ShadowToast.shownToastCount();
        TestSupport.offline(() -> {
            list(0).mFooterView.performClick();
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        });
        // Once back online, the retry must request the same second page, ending at 12 with the
        // expected last title.
        list(0).mFooterView.performClick();
        waitFor(() -> rows(list(0)) == 12);
        assertEquals("网站前端开发", item(list(0), 11).getTitle());
    }

    @Test
    public void tapDuringRefreshOpensTheShownAdAndLeavingBeforeTheReplyIsQuiet() {
        TestSupport.idleUntil(() -> rows(list(0)) == 10 && rows(list(1)) == 5);
        ((XListView.IXListViewListener) page(0)).onRefresh();
        // Tapped while the refresh reply is still pending, so the click must use the rows still on
        // screen.
        list(0).performItemClick(TestSupport.row(list(0), 0), 1, 1); // 回复还没到
        assertEquals("广告配音", ((GongZuoBean) shadowOf(host).getNextStartedActivity().getSerializableExtra("bean")).getTitle());
        ((XListView.IXListViewListener) page(1)).onRefresh();
        // Passing a null view means the click is handled from the adapter's data alone.
        list(1).performItemClick(null, 1, 1);
        assertEquals("图书馆助理", ((GongZuoBean) shadowOf(host).getNextStartedActivity().getSerializableExtra("bean")).getTitle());
        // Each job fragment type is left before its reply arrives.
        for (Fragment f : new Fragment[] {new Fragment_QuanZhi(), new Fragment_ZiYouke(), new Fragment_JianZhi()})
            TestSupport.leaveBeforeTheReply(f); // 请求已发出，页面已离开；回复到了，没有异常
    }

    @Test
    public void searchFromAPageThenOpenAnAd() {
        View first = page(0).getView();
        ((EditText) first.findViewById(R.id.cEdt)).setText("设计");
        first.findViewById(R.id.tv_search).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        // A search from the first page is sent with type "1".
        assertEquals("1", search.getStringExtra("type"));

        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, search).setup().get();
        XListView lv = (XListView) work.findViewById(R.id.lv_ziyouke);
        // Every result must contain the keyword in its title, key or description; the 4 results
        // fit on one page, so the footer reports that there are no more.
        TestSupport.idleUntil(() -> rows(lv) == 4);
        for (int i = 0; i < 4; i++) {
            GongZuoBean b = item(lv, i);
            assertTrue(b.getTitle(), (b.getTitle() + b.getKey() + b.getDesc()).contains("设计"));
        }
        assertEquals("没有更多了", ((TextView) lv.mFooterView).getText().toString());

        // 再搜一次
        ((EditText) work.findViewById(R.id.cEdt)).setText("开发");
        work.findViewById(R.id.tv_search).performClick();
        // Tapped before the second search's reply replaces the rows, so the old row is opened.
        lv.performItemClick(null, 1, 1); // 回复到来前点还显示着的那行：读适配器里的行，不崩
        assertEquals(ZiYoukeDetail.class.getName(), shadowOf(work).getNextStartedActivity().getComponent().getClassName());
        // The new search narrows the list to 2 rows.
        TestSupport.idleUntil(() -> rows(lv) == 2);
        assertEquals("小程序开发", item(lv, 0).getTitle());

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // The detail screen is built from the intent the row click started and shows that ad's
        // title, price and description.
        ZiYoukeDetail detail = Robolectric.buildActivity(ZiYoukeDetail.class,
                shadowOf(work).getNextStartedActivity()).setup().get();
        assertEquals("小程序开发", ((TextView) detail.findViewById(R.id.tv_gongzuo_title)).getText().toString());
        assertEquals("5000元/项目", ((TextView) detail.findViewById(R.id.tv_gongzuo_price)).getText().toString());
        assertEquals("二手书交易小程序开发", ((TextView) detail.findViewById(R.id.tv_des)).getText().toString());
    }

    @Test
    public void avatarOpensLoginOrPersonCenter() throws Exception {
        // A fresh backend has no session, so the avatar leads to login; after login the same click
        // opens the personal center.
        gongzuo.getView().findViewById(R.id.iv_icon).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("13800000001", "123456");
        gongzuo.getView().findViewById(R.id.iv_icon).performClick();
        assertEquals(PersonCenterActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
