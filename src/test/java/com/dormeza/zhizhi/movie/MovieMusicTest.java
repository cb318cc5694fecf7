/*
 * Drives the micro-movie and original-music fragments under Robolectric against a fresh test
 * backend. It checks paging through the XListView footer, the fallback to a saved list when a
 * request fails, inline and full-screen playback, and like and dislike counts. Each test hosts a
 * fragment through shown() or twoPages(), which store the hosting activity in the host field so
 * later assertions can read the intents it started. Backend rows are read back through work(), and
 * media() registers a duration with ShadowMediaPlayer so the playback timers report predictable
 * times. The main looper only moves when a test calls idle() or idleUntil, so replies and timer
 * ticks arrive at points the test chooses.
 */
package com.dormeza.zhizhi.movie;

import static com.dormeza.zhizhi.TestSupport.row;
import static com.dormeza.zhizhi.TestSupport.tap;
import static com.dormeza.zhizhi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.volley.NetworkDispatcher;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.creative.CreativeTest;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.ui.fragment2.Fragement_Movie;
import com.dormeza.zhizhi.ui.fragment2.Fragement_Weidianying;
import com.dormeza.zhizhi.ui.fragment2.Fragment_MyWeidianying;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yuanchuangMusic;
import com.dormeza.zhizhi.vedio.FullVideoActivity;
import com.dormeza.zhizhi.vedio.MediaHelp;
import com.dormeza.zhizhi.view.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import backend.BackendServer;
import backend.State;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** 微电影和原创音乐：列表、分页、缓存、播放、赞和踩 */
@RunWith(RobolectricTestRunner.class)
public class MovieMusicTest {
    /**
     * Activity holding the fragment hosted most recently; shown() overwrites it, so it always
     * refers to the last fragment a test put on screen.
     */
    private FragmentActivity host;

    @Before
    public void reset() {
        // Each test starts from a new backend state, so the row positions and counts asserted
        // below do not carry over from another test.
        TestSupport.freshServer();
        // 播放前准备歌曲的 AsyncTask 就在点击时跑完，不排在整个测试进程共用的串行队列后面
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** 像 app 那样把页面放进 FragmentActivity，等列表里有 n 个作品 */
    private ListView shown(Fragment f, int listId, int n) {
        // The fragment must be hosted before the lookup on the next line, because f.getView() is
        // only non-null once the fragment is attached.
        host = TestSupport.host(f);
        ListView lv = (ListView) f.getView().findViewById(listId);
        // Waits on the row count instead of a fixed time, so the call returns only after the reply
        // is shown. n counts items without the header and footer: 12 rows give a getCount of 14 in
        // WorkTabTest.
        TestSupport.idleUntil(() -> TestSupport.rows(lv) == n);
        return lv;
    }

    private static void idle(int ms) {
        // Runs the main looper for ms of simulated time, which is what moves the playback position
        // timers checked in the song and video tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 后台里第 i 个某类作品（新的在前） */
    private static JSONObject work(int type, int i) throws Exception {
        // Pages hold 10 items, so index i maps to page i / 10 and slot i % 10. For example, i = 11
        // reads page 1, slot 1, the second item of the second page; after twoPages the two seeded
        // works sit at 10 and 11.
        return TestSupport.api("api_creative_list&type=" + type + "&page=" + i / 10).getJSONArray("data").getJSONObject(i % 10);
    }

    /** 登记 type 类第 i 个作品的媒体时长，返回它的地址 */
    private static String media(int type, int i, int duration) throws Exception {
        String url = work(type, i).getString("link");
        // The app opens the link the backend reports, so registering that exact URL lets the
        // shadow player prepare it with this duration; 125000 ms is shown as 02:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return url;
    }

    /** 后台里再加 10 个 type 类作品（title0..9，原有的两个挪到第二页），放上页面，点“加载更多”，等两页共 12 个 */
    private ListView twoPages(Fragment f, int listId, int type, String title) {
        // The backend state is shared with the server thread, so the ten works are added under its
        // lock and no request sees a half-filled list.
        synchronized (BackendServer.lock()) {
            for (int i = 0; i < 10; i++) {
                State.Work w = new State.Work();
                // Taking ids from the shared sequence gives each new work an id past every
                // existing one.
                w.crId = ++BackendServer.state().workSeq;
                w.mid = 2;
                w.type = type;
                w.title = title + i;
                w.detail = w.date = "";
                BackendServer.state().works.add(w);
            }
        }
        // Ten new works fill the first page exactly, title9 first, so the list must show 10 rows
        // before the footer is used.
        ListView lv = shown(f, listId, 10);
        ((XListView) lv).mFooterView.performClick();
        // The footer click requests page 1, which holds only the two seeded works, so the count
        // goes from 10 to 12.
        TestSupport.idleUntil(() -> TestSupport.rows(lv) == 12);
        return lv;
    }

    @Test
    public void microMovieListPagesCachesAndOpensTheWork() throws Exception {
        ListView lv = twoPages(new Fragement_Weidianying(), R.id.lv_weidianying, 2, "短片");
        String link = work(2, 11).getString("link");
        // Row 11 is built from the second page, so this checks that an appended row binds its own
        // work's link to its player.
        assertEquals(link, ((JCVideoPlayer) row(lv, 11).findViewById(R.id.videoview)).getUrl());
        assertEquals("图书馆奇遇记", text(row(lv, 11), R.id.title));
        row(lv, 11).findViewById(R.id.title).performClick();
        // Started intents are read back in order from the shadow's queue: the title opens the
        // detail screen with the work under "bean", then the avatar opens the author page.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ChuangyiDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(link, ((ChuangYiBean) open.getSerializableExtra("bean")).getLink());
        row(lv, 11).findViewById(R.id.avatar).performClick();
        assertEquals(AuthorDetail.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // 后台不通：列表从 dianying.txt 来（最后存下的是第二页）
        TestSupport.offline(() -> shown(new Fragement_Weidianying(), R.id.lv_weidianying, 2));
        // The failure toast still appears even though rows were filled from the saved list.
        assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());

        // JieCao 的列表：每行的 JCVideoPlayer 显示标题，显示到最后一行时取下一页
        ListView jc = shown(new Fragment_MyWeidianying(), R.id.lv_weidianying, 10);
        // Row 0 is the newest work, title9 from twoPages, read here from the player's own view id.
        assertEquals("短片9", text(row(jc, 0), R.id.jc_video));
        // row() is called only for its side effect of building row 9, the last one, which sends
        // the request for the next page.
        row(jc, 9);
        TestSupport.idleUntil(() -> TestSupport.rows(jc) == 12);
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads; starting a RequestQueue adds its own
        // dispatchers, so an unchanged count means no new queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void movieListOnANewViewAndAfterAFailedRefreshKeepsItsRowsOnce() {
        TestSupport.leaveBeforeTheReply(new Fragement_Movie());
        Fragement_Movie f = new Fragement_Movie();
        twoPages(f, R.id.lv_weidianying, 2, "短片");
        // 视图销毁又重建（fragment 还在）：第一页重新取，不接在旧的两页后面
        host.getSupportFragmentManager().beginTransaction().detach(f).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(f).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The rebuilt view has its own list; a change from the adapter it was created with marks
        // the arrival of the refetched first page.
        XListView lv = (XListView) f.getView().findViewById(R.id.lv_weidianying);
        Object first = lv.getAdapter();
        TestSupport.idleUntil(() -> lv.getAdapter() != first);
        // Exactly 10 rows, so the first page replaced the earlier two pages instead of being added
        // after them.
        assertEquals(10, TestSupport.rows(lv));
        // 断网刷新失败后加载更多：第二页接在显示着的列表后面
        TestSupport.offline(() -> {
            // Refresh is called directly while offline, and the toast is the only sign that it
            // failed; the 10 rows on screen must stay the base for paging.
            f.onRefresh();
            TestSupport.idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Back online, the footer must append the second page to the 10 rows shown, giving 12,
        // rather than restarting or doubling the list.
        lv.mFooterView.performClick();
        TestSupport.idleUntil(() -> TestSupport.rows(lv) == 12);
    }

    @Test
    public void microMovieFirstLoadOfflineWithoutCacheStopsTheSpinnerAndRowsShareOneQueue() {
        TestSupport.leaveBeforeTheReply(new Fragement_Weidianying());
        Fragement_Weidianying f = new Fragement_Weidianying();
        TestSupport.offline(() -> {
            // Hosted offline and before anything was saved, so the failure toast is the only
            // result there can be.
            TestSupport.host(f);
            TestSupport.idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The progress bar must be hidden even though no rows were ever loaded.
        assertEquals(View.GONE, f.getView().findViewById(R.id.progressbar).getVisibility());
        ListView lv = shown(new Fragement_Weidianying(), R.id.lv_weidianying, 2);
        // Adapter positions include the header, so 1 and 2 are the two works. The first getView
        // call may set up the request queue, so threads are counted only after it.
        lv.getAdapter().getView(1, null, lv);
        long threads = volleyThreads();
        lv.getAdapter().getView(2, null, lv);
        lv.getAdapter().getView(1, null, lv);
        // Building another row and the same row again adds no dispatcher threads, so every row
        // uses one queue.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void songListPagesAndASongPlaysPausesShowsItsTimeAndPlaysFromTheCacheOffline() throws Exception {
        Fragment_yuanchuangMusic music = new Fragment_yuanchuangMusic();
        // Type 1 is the song type here. After this call work 10 is the first song of the second
        // page, and row 10 in the list.
        ListView lv = twoPages(music, R.id.lv_yuanchuangyinyue, 1, "歌");
        media(1, 10, 125000);
        View bar = ((ViewGroup) music.getView()).getChildAt(1); // 底下的播放条（行里也有 tv_title）
        ImageView icon = (ImageView) bar.findViewById(R.id.img_icon);
        row(lv, 10).findViewById(R.id.img_play).performClick(); // 第二页的第一首
        // The total time appears once the song is prepared; 125000 ms is 2 minutes 5 seconds.
        TestSupport.idleUntil(() -> text(bar, R.id.tv_sumTime).equals("02:05"));
        assertEquals(work(1, 10).getString("title"), text(bar, R.id.tv_title));
        // Drawables cannot be compared directly, so the icon is identified by the resource id it
        // was created from.
        assertEquals(R.mipmap.img_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        idle(3500); // 模拟时钟空转时会多走几毫秒，多等半秒
        // 3.5 s of simulated playback floors to 3 whole seconds.
        assertEquals("00:03", text(bar, R.id.tv_currentTime));

        // The click pauses the song: the icon changes, and 3 s of idling leave the time at 00:03,
        // so the timer stops while paused.
        icon.performClick();
        assertEquals(R.mipmap.img_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        idle(3000);
        assertEquals("00:03", text(bar, R.id.tv_currentTime));
        // Playback resumes from where it paused, so only the time after this click is added.
        icon.performClick();
        idle(1500);
        assertEquals("00:04", text(bar, R.id.tv_currentTime));

        // 后台不通：从 yinyue.txt 读出的列表（最后存下的第二页）也能播（gaps 13）
        media(1, 11, 65000);
        TestSupport.offline(() -> {
            Fragment_yuanchuangMusic cached = new Fragment_yuanchuangMusic();
            // Offline, the list has the two songs of the last saved page, so row 1 is work 11,
            // whose media was just registered.
            row(shown(cached, R.id.lv_yuanchuangyinyue, 2), 1).findViewById(R.id.img_play).performClick();
            TestSupport.idleUntil(() -> text(cached.getView(), R.id.tv_sumTime).equals("01:05"));
        });
    }

    @Test
    public void leavingTheSongListStopsThePlayerAndDropsItsReceivers() throws Exception {
        Fragment_yuanchuangMusic music = new Fragment_yuanchuangMusic();
        ListView lv = shown(music, R.id.lv_yuanchuangyinyue, 2);
        // Counted while two rows are shown, so a single receiver means the rows do not each
        // register their own.
        assertEquals(1, CreativeTest.receivers("chuangyidianzan")); // 一个，不是每行一个
        media(1, 0, 60000);
        row(lv, 0).findViewById(R.id.img_play).performClick();
        // 60000 ms is shown as 01:00; the 2.5 s that follow move the seek bar off zero.
        TestSupport.idleUntil(() -> text(music.getView(), R.id.tv_sumTime).equals("01:00"));
        idle(2500);
        SeekBar bar = (SeekBar) music.getView().findViewById(R.id.pro);
        int at = bar.getProgress();
        assertTrue(at > 0);
        // Removing the fragment must stop playback: after 3 more seconds the seek bar still holds
        // the same progress.
        host.getSupportFragmentManager().beginTransaction().remove(music).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        idle(3000);
        assertEquals(at, bar.getProgress());
        // Both named receivers must be unregistered once the fragment is gone, so their sum is 0.
        assertEquals(0, CreativeTest.receivers("chuangyidianzan") + CreativeTest.receivers("stopOther"));
    }

    @Test
    public void videoPlaysInlineAndFullScreenGoesOnAtItsPosition() throws Exception {
        // Work 0 of type 2 is the newest micro movie and appears in row 0.
        String link = media(2, 0, 60000);
        ListView lv = shown(new Fragement_Movie(), R.id.lv_weidianying, 2);
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        row(lv, 0).findViewById(R.id.play_btn).performClick();
        View player = row(lv, 0).findViewById(R.id.video);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.video).getVisibility());
        // 4.2 s of clock gives 00:04 of a 01:00 video.
        idle(4200);
        assertTrue(MediaHelp.getInstance().isPlaying());
        assertEquals("00:04/01:00", text(player, R.id.video_time));

        player.findViewById(R.id.video_full).performClick();
        Intent full = shadowOf(host).getNextStartedActivity();
        // The position extra is in milliseconds; dividing by 1000 compares whole seconds, so the
        // few extra milliseconds the clock runs do not matter.
        assertEquals(4, full.getIntExtra("position", 0) / 1000);
        assertEquals(link, ((ChuangYiBean) full.getSerializableExtra("video")).getLink());
        // The full-screen activity is built from the exact intent the row started, so it resumes
        // from that position; 1.2 more seconds bring it to 00:05.
        FullVideoActivity f = Robolectric.buildActivity(FullVideoActivity.class, full).setup().get();
        idle(1200);
        assertEquals("00:05/01:00", text(f.findViewById(R.id.video), R.id.video_time));
        f.onBackPressed();
        // Back returns the current position as the result, still in milliseconds.
        assertEquals(5, shadowOf(f).getResultIntent().getIntExtra("position", 0) / 1000);
        player.findViewById(R.id.video_close).performClick();
        // Closing the inline player hides it again.
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void likeAndDislikeCountOnceOnTheServer() throws Exception {
        // The votes below are sent as this logged-in user.
        TestSupport.login("13800000001", "123456");
        ListView lv = shown(new Fragement_Weidianying(), R.id.lv_weidianying, 2);
        tap(row(lv, 0).findViewById(R.id.rl_like));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(lv, 0), R.id.like_count));
        // The backend's count is read back as well, so the row's 1 is not only a local increment.
        assertEquals("1", work(2, 0).getString("like"));

        ListView songs = shown(new Fragment_yuanchuangMusic(), R.id.lv_yuanchuangyinyue, 2);
        tap(row(songs, 1).findViewById(R.id.unlike));
        // The second dislike on the same song is refused with a toast, and both the row and the
        // server stay at 1.
        tap(row(songs, 1).findViewById(R.id.unlike));
        assertEquals("已经踩过了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(songs, 1), R.id.unlike_count));
        assertEquals("1", work(1, 1).getString("nolike"));
    }
}
