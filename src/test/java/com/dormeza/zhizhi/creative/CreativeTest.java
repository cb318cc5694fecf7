/*
 * Robolectric tests drive the creative pages against a test server that is started once for the
 * class and reset before each test, then check category tabs, paging, the offline cache, like and
 * dislike counts, the detail and comment page, the author page and the login gates. Each test
 * hosts a fragment through host, which lays out the decor view so the ViewPager builds its pages.
 * Rows are then read through the lv_yifu helpers list, rows, row and bean. What the client did is
 * checked against the server through api and work. publish adds works to category 10 for a
 * session, so tests that page through that category log in first.
 */
package com.dormeza.zhizhi.creative;

import static com.dormeza.zhizhi.TestSupport.api;
import static com.dormeza.zhizhi.TestSupport.tap;
import static com.dormeza.zhizhi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.MyChuangYi;
import com.dormeza.zhizhi.ui.activitys.OtherDongtai;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.activitys.TieZiBigPicActivity;
import com.dormeza.zhizhi.ui.fragment2.Fragment_ChuangYi;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yifu;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yifu2;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yuanchuangMusic;
import com.dormeza.zhizhi.ui.view.CategoryTabStrip;
import com.dormeza.zhizhi.utils.URLUtils;
import com.dormeza.zhizhi.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/** 创意页：分类分页、刷新/加载更多、离线缓存、赞踩、详情评论、大图、作者页、登录门槛 */
@RunWith(RobolectricTestRunner.class)
public class CreativeTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer(); // 应用启动时就要取创意分类
    }

    @Before
    public void reset() {
        // Every test expects the same starting counts (8 recommended rows, 2 rows in category 10),
        // and that depends on this call running before each one.
        TestSupport.freshServer();
    }

    @Test
    public void startFetchesCategoriesAndTabShowsRecommendPlusOnePagePerCategory() throws Exception {
        // Waits until startup has stored a nonzero "size" under the "tabName" preferences, so the
        // fragment below finds its categories already saved.
        TestSupport.idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("tabName", 0).getInt("size", 0) > 0);
        // The categories are read straight from the server so the tabs can be compared with them
        // name by name.
        JSONArray types = api("api_creative_type").getJSONArray("data");
        Fragment_ChuangYi f = new Fragment_ChuangYi();
        host(f);
        ViewPager vp = (ViewPager) f.getView().findViewById(R.id.viewpager);
        CategoryTabStrip strip = (CategoryTabStrip) f.getView().findViewById(R.id.category_strip);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tabName")); // 再启动时分类页不加第二遍
        // Runs the broadcast's receiver before counting; without this the count would be taken
        // before a second delivery could add tabs. With 5 categories the strip must hold 6 tabs,
        // not 11.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(types.length() + 1, strip.getTabCount());
        assertEquals("推荐", strip.getTab(0).getText().toString());
        int duanzi = 0;
        for (int i = 0; i < types.length(); i++) {
            assertEquals(types.getJSONObject(i).getString("name"), strip.getTab(i + 1).getText().toString());
            // Tab 0 is 推荐, so category i sits at tab i + 1; the index of the category with id 10
            // is kept for the click below.
            duanzi = types.getJSONObject(i).getInt("id") == 10 ? i + 1 : duanzi;
        }
        Fragment recommend = ((FragmentPagerAdapter) vp.getAdapter()).getItem(0);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        strip.getTab(duanzi).performClick(); // 段子页只有它的 2 个作品
        Fragment page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        // The page behind the clicked tab may not have a view yet, so the wait checks for a view
        // before it counts rows.
        TestSupport.idleUntil(() -> page.getView() != null && rows(page) == 2);
        assertEquals("段子", strip.getTab(vp.getCurrentItem()).getText().toString());
    }

    @Test
    public void loadMoreAppendsNextPageAndPullRefreshStartsOver() throws Exception {
        String s = TestSupport.login("13800000001", "123456");
        for (int i = 0; i < 9; i++) {
            publish(s, "joke" + i);
        }
        Fragment_yifu f = new Fragment_yifu(10);
        host(f);
        TestSupport.idleUntil(() -> rows(f) == 10);
        XListView lv = list(f);
        lv.mFooterView.performClick();
        TestSupport.idleUntil(() -> rows(f) == 11);
        assertEquals("没有更多了", ((TextView) lv.mFooterView).getText().toString());
        publish(s, "newest");
        // obtain takes downTime, eventTime, action, x, y and metaState; DOWN at y 0, MOVE to y 300
        // and UP at y 300 make a 300-pixel drag from the top.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // 下拉刷新
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        TestSupport.idleUntil(() -> rows(f) == 10 && "newest".equals(text(row(f, 0), R.id.title)));
        assertEquals("查看更多", ((TextView) lv.mFooterView).getText().toString());
    }

    @Test
    public void failedRequestShowsTheCachedPage() {
        Fragment_yifu online = new Fragment_yifu(10);
        host(online);
        TestSupport.idleUntil(() -> rows(online) == 2);
        Fragment_yifu offline = new Fragment_yifu(10);
        TestSupport.offline(() -> {
            host(offline);
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        });
        assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(offline));
        assertEquals(text(row(online, 0), R.id.title), text(row(offline, 0), R.id.title));
    }

    @Test
    public void failedLoadMoreFetchesThatPageAgain() throws Exception {
        String s = TestSupport.login("13800000001", "123456");
        for (int i = 0; i < 9; i++) {
            publish(s, "joke" + i);
        }
        Fragment_yifu f = new Fragment_yifu(10);
        host(f);
        TestSupport.idleUntil(() -> rows(f) == 10);
        // Toasts from earlier steps may already be counted, so the wait compares against this
        // baseline rather than against zero.
        int toasts = ShadowToast.shownToastCount();
        TestSupport.offline(() -> {
            list(f).mFooterView.performClick();
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        });
        list(f).mFooterView.performClick();
        TestSupport.idleUntil(() -> rows(f) == 11);
    }

    @Test
    public void tapDuringRefreshOpensTheShownWorkAndOneLikeReceiverLivesWithTheView() {
        for (Fragment f : new Fragment[] {new Fragment_yifu(10), new Fragment_yifu2(0)}) {
            FragmentActivity a = host(f);
            TestSupport.idleUntil(() -> rows(f) > 0);
            ChuangYiBean shown = bean(f);
            Object adapter = list(f).getAdapter();
            ((XListView.IXListViewListener) f).onRefresh();
            // Position 1 is used because the tests treat position 1 as the first work, as bean
            // does.
            list(f).performItemClick(row(f, 0), 1, 1); // 回复还没到
            ChuangYiBean opened = (ChuangYiBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("bean");
            assertEquals(shown.getCr_id(), opened.getCr_id());
            // A new adapter object marks that the refresh reply has been applied; the check
            // compares references, not contents.
            TestSupport.idleUntil(() -> list(f).getAdapter() != adapter);
            assertEquals(1, receivers("chuangyidianzan"));
            a.getSupportFragmentManager().beginTransaction().remove(f).commit();
            a.getSupportFragmentManager().executePendingTransactions();
            assertEquals(0, receivers("chuangyidianzan"));
        }
    }

    @Test
    public void leavingBeforeTheReplyIsQuiet() {
        for (Fragment f : new Fragment[] {new Fragment_yifu(10), new Fragment_yifu2(0)})
            TestSupport.leaveBeforeTheReply(f); // 请求已发出，页面已离开；回复到了，没有异常
    }

    /**
     * Counts receivers across the whole application, so a receiver left behind by an earlier
     * fragment in the same test is counted as well.
     */
    public static long receivers(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(action)).count();
    }

    @Test
    public void likeAndDislikeRaiseTheCountOnceAndTheServerKeepsIt() throws Exception {
        Fragment_yifu2 recommend = new Fragment_yifu2(0);
        host(recommend);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        // The id is taken before any tap so the server record can be looked up afterwards.
        String crId = bean(recommend).getCr_id();
        tap(row(recommend, 0).findViewById(R.id.rl_like));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(row(recommend, 0), R.id.like_count));
        TestSupport.login("13800000001", "123456");
        tap(row(recommend, 0).findViewById(R.id.rl_like));
        assertEquals("1", text(row(recommend, 0), R.id.like_count));
        tap(row(recommend, 0).findViewById(R.id.rl_like));
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(recommend, 0), R.id.like_count));
        // The server returns counts as strings, so the expected value is "1", not the number 1.
        assertEquals("1", work(crId).getString("like"));

        Fragment_yifu jokes = new Fragment_yifu(10); // 分类页（YiFuAdapter）踩一下
        host(jokes);
        TestSupport.idleUntil(() -> rows(jokes) == 2);
        tap(row(jokes, 0).findViewById(R.id.rl_unlike));
        assertEquals("1", text(row(jokes, 0), R.id.unlike_count));
        assertEquals("1", work(bean(jokes).getCr_id()).getString("nolike"));
    }

    @Test
    public void bindingRowsAgainStartsNoNewRequestQueues() {
        Fragment_yifu2 recommend = new Fragment_yifu2(0); // YiFuAdapter2
        host(recommend);
        Fragment_yifu jokes = new Fragment_yifu(10); // YiFuAdapter
        host(jokes);
        Fragment_yuanchuangMusic music = new Fragment_yuanchuangMusic(); // YuanChuangMusicAdapter
        ListView songs = (ListView) TestSupport.host(music).findViewById(R.id.lv_yuanchuangyinyue);
        TestSupport.idleUntil(() -> rows(recommend) == 8 && rows(jokes) == 2 && TestSupport.rows(songs) == 2);
        long threads = TestSupport.volleyThreads();
        for (int i = 0; i < 5; i++) {
            for (ListView lv : new ListView[]{list(recommend), list(jokes), songs}) lv.getAdapter().getView(1, null, lv);
        }
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void openWorkAndItsBigPictureAndACommentIsKept() throws Exception {
        TestSupport.login("13800000001", "123456");
        Fragment_yifu2 recommend = new Fragment_yifu2(0);
        FragmentActivity a = host(recommend);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        ChuangYiBean bean = bean(recommend);
        row(recommend, 0).findViewById(R.id.title).performClick();
        // The detail activity is built from the intent the row click started, so it receives the
        // bean extra exactly as the list sent it.
        ChuangyiDetail detail = Robolectric.buildActivity(ChuangyiDetail.class, shadowOf(a).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The check uses startsWith because the URL has more after the slash that follows the id.
        assertTrue(url.startsWith(URLUtils.getChuangyiDetailApi + bean.getCr_id() + "/"));
        // Fetches the page over HTTP, so the title must appear in what the server renders, not
        // only in the app.
        assertTrue(page(url).contains(bean.getTitle()));
        row(recommend, 0).findViewById(R.id.iv_pic).performClick();
        TieZiBigPicActivity big = Robolectric.buildActivity(TieZiBigPicActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList(bean.getPath()), big.getIntent().getExtras().getStringArrayList("piclist"));
        assertEquals("1/1", text(big.getWindow().getDecorView(), R.id.tv_index));

        tap(detail.findViewById(R.id.btn_send));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("好作品 & 赞");
        tap(detail.findViewById(R.id.btn_send));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The key is spelled as the server returns it.
        assertEquals("1", work(bean.getCr_id()).getString("commnents"));
        assertTrue(page(url).contains("好作品 &amp; 赞"));
    }

    @Test
    public void authorPageFriendBlacklistAndTheirPostsAndWorks() throws Exception {
        String s = TestSupport.login("13800000001", "123456");
        Fragment_yifu2 recommend = new Fragment_yifu2(0);
        FragmentActivity home = host(recommend);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        String mid = bean(recommend).getMid();
        String info = TestSupport.API + "api_user_member_info&plum_session_api=" + s + "&mid=" + mid;
        row(recommend, 0).findViewById(R.id.avatar).performClick();
        AuthorDetail a = Robolectric.buildActivity(AuthorDetail.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        JSONObject who = TestSupport.get(info).getJSONObject("data");
        assertEquals(9, who.getInt("friendStatus"));
        assertEquals(who.getString("nickname"), text(a.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(who.getString("school"), text(a.getWindow().getDecorView(), R.id.tv_school2));

        // The assertions compare the label that tap yields with the label the button should show
        // after the change.
        assertEquals("删除好友", tap(a.findViewById(R.id.btn_addFriend)));
        assertEquals(0, TestSupport.get(info).getJSONObject("data").getInt("friendStatus"));
        a.findViewById(R.id.iv_gengduo).performClick(); // 菜单跟着好友状态（gaps 4），点它删好友
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("删除好友", tap(menu.getContentView().findViewById(R.id.group_menu1_passfile)));
        assertEquals("添加好友", text(a.getWindow().getDecorView(), R.id.btn_addFriend));
        assertEquals(9, TestSupport.get(info).getJSONObject("data").getInt("friendStatus"));
        assertEquals("移出黑名单", tap(a.findViewById(R.id.btn_addBlack)));
        assertEquals(1, TestSupport.get(info).getJSONObject("data").getInt("black"));
        assertEquals("加入黑名单", tap(a.findViewById(R.id.btn_addBlack)));
        assertEquals(0, TestSupport.get(info).getJSONObject("data").getInt("black"));

        a.findViewById(R.id.rl_dongtai).performClick();
        Intent posts = shadowOf(a).getNextStartedActivity();
        // Joining the class name and the mid checks both the target and its extra in a single
        // assertion.
        assertEquals(OtherDongtai.class.getName() + mid, posts.getComponent().getClassName() + posts.getStringExtra("mid"));
        a.findViewById(R.id.rl_chuangyi).performClick();
        Intent works = shadowOf(a).getNextStartedActivity();
        assertEquals(MyChuangYi.class.getName() + mid, works.getComponent().getClassName() + works.getStringExtra("mid"));
    }

    @Test
    public void avatarAndPublishNeedLogin() throws Exception {
        // 登录后的发布按钮见 PublishTest：那里的发布都从这个按钮进去
        Fragment_ChuangYi f = new Fragment_ChuangYi();
        FragmentActivity a = host(f);
        assertEquals(LoginActivity.class.getName(), open(a, f.getView().findViewById(R.id.iv_icon)));
        assertEquals(LoginActivity.class.getName(), open(a, f.getView().findViewById(R.id.iv_publish)));
        TestSupport.login("13800000001", "123456");
        assertEquals(PersonCenterActivity.class.getName(), open(a, f.getView().findViewById(R.id.iv_icon)));
    }

    // 像 MainActivity 那样把页面放进 FragmentActivity，排一次版，ViewPager 才建出页面
    private static FragmentActivity host(Fragment f) {
        FragmentActivity a = TestSupport.host(f);
        View v = a.getWindow().getDecorView();
        // EXACTLY specs give the window a fixed 480 by 800 size, so the measure and layout do not
        // depend on the Robolectric display.
        v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        return a;
    }

    private static XListView list(Fragment f) {
        // Every list fragment in these tests keeps its list under R.id.lv_yifu.
        return (XListView) f.getView().findViewById(R.id.lv_yifu);
    }

    private static int rows(Fragment f) {
        return TestSupport.rows(list(f));
    }

    private static ChuangYiBean bean(Fragment f) {
        // Position 1 is used as the first work; tapRow in the personal-center tests skips one
        // position in the same way.
        return (ChuangYiBean) list(f).getItemAtPosition(1);
    }

    private static View row(Fragment f, int i) {
        return TestSupport.row(list(f), i);
    }

    private static String open(FragmentActivity a, View v) {
        // If the click starts no activity, getNextStartedActivity returns null and the next call
        // throws.
        v.performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void publish(String session, String title) throws Exception {
        // The title is placed in the query without encoding, so callers pass plain ASCII titles.
        // link is sent as the text null.
        api("api_creative_public&plum_session_api=" + session + "&type=10&title=" + title + "&details=d&link=null");
    }

    private static JSONObject work(String crId) throws Exception {
        // Searches only page 0 of the recommend list. A work outside that page gives null, and the
        // caller's getString then throws.
        JSONArray a = api("api_creative_list&type=0&recommend=1&page=0").getJSONArray("data");
        for (int i = 0; i < a.length(); i++) {
            if (crId.equals(a.getJSONObject(i).getString("cr_id"))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static String page(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body. An empty body throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
