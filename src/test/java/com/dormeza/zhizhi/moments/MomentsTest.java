/*
 * Robolectric tests of the moments tab, hosted in a FragmentActivity after a fresh backend and a
 * login. show() clicks one of the three tab labels and returns that pager page's XListView, and
 * item() and row() read that list's adapter one position past the header. Tests check what each
 * feed loads and pages, cached results shown when offline, tap targets and the extras they carry,
 * likes and comments on a post's detail page, school switching for the school feed, and the post
 * composer's picture grids. The real-spinner-selection property is set in setUp and cleared in
 * tearDown, so it covers all the tests here. One test builds the four row adapters directly from
 * hand-made beans.
 */
package com.dormeza.zhizhi.moments;

import static com.dormeza.zhizhi.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.adapters.MyViewpagerAdapter;
import com.dormeza.zhizhi.adapters.PengYouAdapter;
import com.dormeza.zhizhi.adapters.TongXiaoAdapter;
import com.dormeza.zhizhi.adapters.XueXiaoAdapter;
import com.dormeza.zhizhi.adapters.ZhiYouAdapter;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.ui.activitys.CropImageActivity;
import com.dormeza.zhizhi.ui.activitys.FaTieActivity2;
import com.dormeza.zhizhi.ui.activitys.PictureActivity;
import com.dormeza.zhizhi.ui.activitys.SchoolSelectActivity;
import com.dormeza.zhizhi.ui.activitys.TieZiBigPicActivity;
import com.dormeza.zhizhi.ui.activitys.TongXiaoDetailActivity;
import com.dormeza.zhizhi.ui.activitys.ZhiYouDetailActivity;
import com.dormeza.zhizhi.ui.fragment2.Fragment_Moment;
import com.dormeza.zhizhi.ui.fragment2.Fragment_TongXiao;
import com.dormeza.zhizhi.ui.fragment2.Fragment_XueXiao;
import com.dormeza.zhizhi.ui.fragment2.Fragment_ZhiYou;
import com.dormeza.zhizhi.view.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/** 朋友圈页签（已登录，像 MainActivity 那样放在 FragmentActivity 里）：三个动态列表、帖子详情、写帖子、选学校 */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    private FragmentActivity host;
    private Fragment_Moment moment;
    /**
     * Session token used for direct backend calls that set up or check data.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        session = TestSupport.login("13800000001", "123456");
        // 像真机那样在布局时才通知 Spinner 的选中项（选择学校页逐条设置省份适配器）
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // moment is assigned inside the call so the same instance is both hosted and kept for
        // later lookups.
        host = TestSupport.host(moment = new Fragment_Moment());
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Fragment page(int i) {
        ViewPager vp = (ViewPager) moment.getView().findViewById(R.id.viewpager);
        // Fragments are taken from the pager's own adapter, so they are the instances the pager
        // shows.
        return ((MyViewpagerAdapter) vp.getAdapter()).getItem(i);
    }

    /** 点页签（0 朋友 1 知友 2 学校），等该页建好 */
    private XListView show(int tab) {
        // The array maps tab 0, 1 and 2 to the friends, zhiyou and school labels.
        moment.getView().findViewById(new int[]{R.id.tv_pengyou, R.id.tv_zhiyou, R.id.tv_xuexiao}[tab]).performClick();
        // The page's view may not exist right after the click, so the test waits for it before
        // looking up the list.
        TestSupport.idleUntil(() -> page(tab).getView() != null);
        return (XListView) page(tab).getView().findViewById(R.id.lv);
    }

    private static PengYouQuanBean item(XListView lv, int i) {
        // i + 1 skips the list's header position, so i = 0 is the first post.
        return (PengYouQuanBean) lv.getAdapter().getItem(i + 1);
    }

    private static View row(XListView lv, int i) {
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private void post(String content) throws Exception {
        // The content is URL-encoded because it is passed as a query parameter.
        TestSupport.api("api_post_public&plum_session_api=" + session + "&content=" + URLEncoder.encode(content, "UTF-8"));
    }

    /** 断网时下拉刷新：提示网络失败，列表用缓存 */
    private void refreshOffline(int tab) {
        TestSupport.offline(() -> {
            ((XListView.IXListViewListener) page(tab)).onRefresh();
            // Waiting for the network-failure toast shows the refresh has finished before the
            // caller checks the cached rows.
            TestSupport.idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void friendsFeedIsOwnAndFriendsPostsZhiyouIsAllWithPicturesAndAuthors() throws Exception {
        XListView friends = show(0);
        // Before any friends are added, the friends feed holds only the user's own three posts.
        TestSupport.idleUntil(() -> rows(friends) == 3);
        for (int i = 0; i < 3; i++) assertEquals("小明", item(friends, i).getNickname());

        XListView zhiyou = show(1);
        TestSupport.idleUntil(() -> rows(zhiyou) == 5);
        assertEquals("今天的晚霞好美", item(zhiyou, 1).getContent());
        GridView grid = (GridView) row(zhiyou, 1).findViewById(R.id.tiezi_list_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicks the second thumbnail, so the big-picture viewer should open at 2 of 2.
        grid.getAdapter().getView(1, null, grid).performClick(); // 第二张图：大图从它开始
        TieZiBigPicActivity big = Robolectric.buildActivity(TieZiBigPicActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("2/2", TestSupport.text(big.getWindow().getDecorView(), R.id.tv_index));
        row(zhiyou, 1).findViewById(R.id.left_rl).performClick();
        Intent author = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthorDetail.class.getName(), author.getComponent().getClassName());
        // The author link carries the whole post bean; post id 2 is row 1 here.
        assertEquals("2", ((PengYouQuanBean) author.getSerializableExtra("bean")).getId());

        // 加小红为好友后，朋友圈刷新出她的帖子
        TestSupport.api("api_friends_handle&plum_session_api=" + session + "&fid=2&sta=0");
        ((XListView.IXListViewListener) page(0)).onRefresh();
        TestSupport.idleUntil(() -> rows(friends) == 5);
        assertEquals("小红", item(friends, 1).getNickname());
    }

    @Test
    public void zhiyouLoadsMoreRefreshesAndShowsItsCacheOffline() throws Exception {
        // With the 5 seeded posts this gives 12, so the first page shows 10 and loading more adds
        // 2.
        for (int i = 1; i <= 7; i++) post("第" + i + "条");
        XListView lv = show(1);
        TestSupport.idleUntil(() -> rows(lv) == 10);
        lv.mFooterView.performClick();
        TestSupport.idleUntil(() -> rows(lv) == 12);
        // ListView keeps its own count until notified, so equal counts prove the adapter reported
        // the change.
        assertEquals(lv.getAdapter().getCount(), lv.getCount()); // 列表收到了变化通知
        assertEquals("没有更多了", ((TextView) lv.mFooterView).getText().toString());

        post("刷新后可见");
        ((XListView.IXListViewListener) page(1)).onRefresh();
        // Refreshing goes back to the first page of 10, with the newest post on top.
        TestSupport.idleUntil(() -> rows(lv) == 10 && "刷新后可见".equals(item(lv, 0).getContent()));
        // Offline, the rows are the cached first page from the refresh just before.
        refreshOffline(1);
        assertEquals(10, rows(lv));
        assertEquals("刷新后可见", item(lv, 0).getContent());
    }

    private SchoolSelectActivity selectSchool() {
        ((View) page(2).getView().findViewById(R.id.cEdt)).performClick();
        SchoolSelectActivity select = Robolectric.buildActivity(SchoolSelectActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView schools = (ListView) select.findViewById(R.id.lv);
        // 预选第 10 个省份（江苏）：南京大学
        TestSupport.idleUntil(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 1
                && "南京大学".equals(((Map<?, ?>) schools.getAdapter().getItem(0)).get("name")));
        return select;
    }

    @Test
    public void schoolFeedFollowsTheChosenSchoolFromPageOneAndHasItsOwnCache() throws Exception {
        for (int i = 1; i <= 6; i++) post("校园" + i);
        XListView lv = show(2);
        TextView box = (TextView) page(2).getView().findViewById(R.id.cEdt);
        TestSupport.idleUntil(() -> rows(lv) == 10);
        assertEquals("北京大学", box.getText().toString());
        lv.mFooterView.performClick();
        // The school feed has 11 posts, so the second page adds 1.
        TestSupport.idleUntil(() -> rows(lv) == 11);
        // Tapping the same-school label reloads from the first page, back to 10 rows.
        page(2).getView().findViewById(R.id.tv_tongxiao).performClick(); // 同校：又从第一页起
        TestSupport.idleUntil(() -> rows(lv) == 10);

        SchoolSelectActivity byProvince = selectSchool();
        ((ListView) byProvince.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        // Picking a school closes the picker immediately.
        assertTrue(byProvince.isFinishing());
        // One idle pass delivers the chosen school but not the feed reply, so the cleared list can
        // be checked in between.
        shadowOf(Looper.getMainLooper()).idle(); // 收到选中的学校，回复还没到
        assertEquals(lv.getAdapter().getCount(), lv.getCount()); // 清空的列表通知了列表控件
        // The newly chosen school has no posts, so the feed ends empty.
        TestSupport.idleUntil(() -> "南京大学".equals(box.getText().toString()) && rows(lv) == 0);

        SchoolSelectActivity byName = selectSchool();
        ((EditText) byName.findViewById(R.id.cEdt)).setText("北京");
        byName.findViewById(R.id.tv_search).performClick();
        ListView found = (ListView) byName.findViewById(R.id.lv);
        // Forces a layout while the search is pending; the province's school list has already been
        // cleared, and layout must cope with that.
        found.layout(0, 0, 480, found.getHeight() + 1); // 回复到来前排版：列表已知道省份的学校清空了，不崩
        TestSupport.idleUntil(() -> found.getAdapter().getCount() == 1
                && "北京大学".equals(((Map<?, ?>) found.getAdapter().getItem(0)).get("name")));
        found.performItemClick(null, 0, 0);
        // Choosing the original school by name brings back its first page of 10.
        TestSupport.idleUntil(() -> "北京大学".equals(box.getText().toString()) && rows(lv) == 10);

        refreshOffline(2);
        assertEquals(10, rows(lv));
        // The school feed's cache is kept apart from zhiyou's; its newest post is the last one
        // created here.
        assertEquals("校园6", item(lv, 0).getContent());
    }

    @Test
    public void feedsLeftEarlyOrOfflineWithoutCacheAndARowTappedDuringARefresh() {
        // Each fragment is hosted and left before its reply arrives, which must not crash when the
        // reply does arrive.
        TestSupport.leaveBeforeTheReply(new Fragment_ZhiYou());
        TestSupport.leaveBeforeTheReply(new Fragment_XueXiao());
        Fragment_TongXiao tongxiao = new Fragment_TongXiao();
        TestSupport.offline(() -> {
            TestSupport.host(tongxiao);
            TestSupport.idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The progress bar is hidden even when the first load fails offline and there is no cache.
        assertEquals(View.GONE, tongxiao.getView().findViewById(R.id.progressbar).getVisibility());

        XListView zhiyou = show(1);
        TestSupport.idleUntil(() -> rows(zhiyou) == 5);
        ((XListView.IXListViewListener) page(1)).onRefresh();
        // Position 2 is data row 1 after the header. While the refresh is pending, the tap must
        // open the post still on screen, id 4.
        zhiyou.performItemClick(null, 2, 2); // 刷新的回复还没到：打开的是显示着的那一条
        assertEquals("4", shadowOf(host).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void detailLikesWithBroadcastToTheRowAndKeepsComments() throws Exception {
        XListView zhiyou = show(1);
        TestSupport.idleUntil(() -> rows(zhiyou) == 5);
        zhiyou.performItemClick(null, 2, 2);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("4", open.getStringExtra("id"));
        // type "2" marks a post opened from the zhiyou feed.
        assertEquals("2", open.getStringExtra("type"));
        ZhiYouDetailActivity detail = Robolectric.buildActivity(ZhiYouDetailActivity.class, open).setup().get();
        assertEquals("http://portal.example/post/details/id/4",
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());

        TextView like = (TextView) detail.findViewById(R.id.tv_like);
        like.performClick();
        // A like raises the count to 1 and selects the heart; the second click undoes both.
        TestSupport.idleUntil(() -> "1".equals(like.getText().toString()) && like.isSelected());
        // 广播回知友圈：这一行的红心亮起
        TestSupport.idleUntil(() -> row(zhiyou, 1).findViewById(R.id.like_count).isSelected());
        like.performClick();
        TestSupport.idleUntil(() -> "0".equals(like.getText().toString()) && !like.isSelected());
        TestSupport.idleUntil(() -> !row(zhiyou, 1).findViewById(R.id.like_count).isSelected());

        EditText edit = (EditText) detail.findViewById(R.id.edt_comment);
        // Whitespace alone counts as an empty comment and is refused without a request.
        edit.setText("  ");
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The ampersand checks that the comment text is stored intact, as the backend read below
        // confirms.
        edit.setText("真好看 & 赞");
        detail.findViewById(R.id.btn_send).performClick();
        ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        TestSupport.idleUntil(() -> comments.getAdapter().getCount() == 1);
        // The comment counter on the detail page follows the new comment.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_comment_count)).getText().toString());

        JSONObject kept = TestSupport.api("api_post_comment_list&plum_session_api=" + session + "&pid=4&page=0")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("真好看 & 赞", kept.getString("content"));
        // Entry 1 of the first page for type 1 and uid 1 is post 4. The backend keeps 0 likes
        // after the like was undone, and 1 comment.
        JSONObject onServer = TestSupport.api("api_post_list&plum_session_api=" + session + "&page=0&type=1&uid=1")
                .getJSONArray("data").getJSONObject(1);
        assertEquals(0, onServer.getInt("like"));
        assertEquals(1, onServer.getInt("comment"));

        // 同校详情页是同一帖子的网页
        TongXiaoDetailActivity page = Robolectric.buildActivity(TongXiaoDetailActivity.class, open).setup().get();
        assertEquals("http://backend.example/post/details/id/4/platform/android/share/1",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void emptyPostIsRefusedTextWithGalleryAndCameraPhotosIsPublished() throws Exception {
        moment.getView().findViewById(R.id.iv_icon).performClick();
        FaTieActivity2 fatie = Robolectric.buildActivity(FaTieActivity2.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Publishing with no text and no pictures is refused, and the composer stays open.
        fatie.findViewById(R.id.tv_fabu).performClick();
        assertEquals("帖子内容或图片必填一项", ShadowToast.getTextOfLatestToast());
        assertFalse(fatie.isFinishing());

        // 九宫格“+”→ 从相册选择，相册页交回两张图；再拍一张
        GridView grid = (GridView) fatie.findViewById(R.id.fatie_grid);
        // Position 0 of the grid is the "+" cell, which opens the camera/gallery popup.
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(fatie).getNextStartedActivityForResult();
        assertEquals(PictureActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File f = new File(fatie.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file holds 2048 bytes, so the upload has content to send.
                out.write(new byte[2048]);
            }
            paths.add(f.getAbsolutePath());
        }
        shadowOf(fatie).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
        // The grid counts each picture plus the "+" cell: two pictures give 3, and the photo taken
        // next gives 4.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        TestSupport.takePhoto(fatie);
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && grid.getAdapter().getCount() == 4);

        ((EditText) fatie.findViewById(R.id.fatie_text)).setText("周末去爬山");
        fatie.findViewById(R.id.tv_fabu).performClick();
        TestSupport.idleUntil(fatie::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        XListView zhiyou = show(1);
        ((XListView.IXListViewListener) page(1)).onRefresh();
        // The zhiyou feed has 5 seeded posts, so the new post makes 6 and sits first.
        TestSupport.idleUntil(() -> rows(zhiyou) == 6);
        assertEquals("周末去爬山", item(zhiyou, 0).getContent());
        assertEquals(3, item(zhiyou, 0).getImg().length);
        // The third image URL must serve content, which shows the camera photo was actually
        // uploaded.
        assertTrue(new java.net.URL(item(zhiyou, 0).getImg()[2]).openConnection().getContentLength() > 0);
    }

    @Test
    public void postRowsWithoutPicturesOrWithFewerThumbnailsShowWhatTheyHave() {
        // none has neither img nor thum. fewer has two images and only one thumbnail.
        PengYouQuanBean none = new PengYouQuanBean(); // 没有图片（img、thum 都是 null）
        PengYouQuanBean fewer = new PengYouQuanBean(); // 两张图，一张缩略图
        fewer.setImg(new String[]{"http://img.example/1.jpg", "http://img.example/2.jpg"});
        fewer.setThum(new String[]{"http://img.example/t1.jpg"});
        ArrayList<PengYouQuanBean> posts = new ArrayList<>(Arrays.asList(fewer, none));
        for (BaseAdapter a : new BaseAdapter[]{new ZhiYouAdapter(host, posts), new PengYouAdapter(host, posts),
                new TongXiaoAdapter(host, posts), new XueXiaoAdapter(host, posts)}) {
            // Each grid shows one cell per thumbnail, so fewer shows 1, not 2.
            GridView grid = (GridView) a.getView(0, null, null).findViewById(R.id.tiezi_list_grid);
            assertEquals(1, grid.getAdapter().getCount());
            // XueXiaoAdapter is not given the bean without pictures.
            if (!(a instanceof XueXiaoAdapter)) { // 学校的帖子总有 img 和 thumb
                grid = (GridView) a.getView(1, null, null).findViewById(R.id.tiezi_list_grid);
                assertEquals(0, grid.getAdapter().getCount());
            }
        }
    }

    private FaTieActivity2 openFaTie() {
        moment.getView().findViewById(R.id.iv_icon).performClick();
        return Robolectric.buildActivity(FaTieActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** 九宫格“+”→ 从相册选 path，等上传结束，返回九宫格里的格数 */
    private static int pickAndUpload(FaTieActivity2 fatie, String path) {
        GridView grid = (GridView) fatie.findViewById(R.id.fatie_grid);
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ArrayList<String> list = new ArrayList<>(java.util.Collections.singletonList(path));
        shadowOf(fatie).receiveResult(shadowOf(fatie).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("list", list));
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The count includes the "+" cell, so one uploaded picture gives 2.
        return grid.getAdapter().getCount();
    }

    @Test
    public void pictureIsUploadedWhenItsThumbnailFailsAndAFailedUploadLeavesNoPicture() throws Exception {
        FaTieActivity2 fatie = openFaTie();
        File photo = new File(fatie.getCacheDir(), "c.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // A plain file named "upload" in the cache directory keeps a directory of that name from
        // being created, so making the thumbnail fails.
        assertTrue(new File(fatie.getCacheDir(), "upload").createNewFile()); // 缩略图的文件夹建不出来
        // The picture is still uploaded without a thumbnail: one picture plus "+".
        assertEquals(2, pickAndUpload(fatie, photo.getPath())); // 原图上传
        // Offline, the count stays at 2; the failed upload adds no cell for a picture with no
        // address.
        TestSupport.offline(() -> assertEquals(2, pickAndUpload(fatie, photo.getPath()))); // 上传失败：不留没有地址的图
    }

    @Test
    public void linkPictureFromTheCameraIsCroppedAndUploadedAFailedUploadEndsTheDialog() throws Exception {
        FaTieActivity2 fatie = openFaTie();
        GridView grid = (GridView) fatie.findViewById(R.id.link_fatie_grid);
        // The provider stands in for MediaStore, which the app queries about the photo file before
        // opening the camera.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, MediaStore.AUTHORITY); // 打开相机前系统扫描照片文件
        // The offline pass runs first, so its count of 1 is only the "+" cell; the online pass
        // then adds one picture for 2.
        for (boolean online : new boolean[]{false, true}) {
            grid.performItemClick(null, 0, 0);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.item_popupwindows_camera).performClick();
            Intent camera = shadowOf(fatie).getNextStartedActivityForResult().intent;
            // The camera's output URI carries the file path in its "path" query parameter, and the
            // test writes the photo there.
            File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path"));
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            shadowOf(fatie).receiveResult(camera, Activity.RESULT_OK, null);
            Intent crop = shadowOf(fatie).getNextStartedActivityForResult().intent;
            CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            c.findViewById(R.id.btn_crop_ok).performClick();
            Runnable upload = () -> {
                shadowOf(fatie).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
                // In both passes the upload dialog must close, even when the upload fails offline.
                TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            };
            if (online) upload.run(); else TestSupport.offline(upload);
            assertEquals(online ? 2 : 1, grid.getAdapter().getCount());
        }
    }
}
