/*
 * Exercises publishing a creative work from the main screen's publish button. It covers the
 * picture post with its category spinner and image grid, song and video uploads, and the refusals
 * for missing titles, wrong file types and more than nine pictures. Each test clears the camera,
 * music and movie folders, registers a media content provider and logs in. start() then waits for
 * an upload token before building the publish screen from the intent the main screen started.
 * Screens opened for a result are run through answer(), and published works are confirmed by
 * listing the backend's first page of the given type.
 */
package com.dormeza.zhizhi.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.filepicker.LocaleMediaFileBrowser;
import com.dormeza.zhizhi.ui.activitys.MainActivity;
import com.dormeza.zhizhi.ui.activitys.PhotosActivity;
import com.dormeza.zhizhi.ui.activitys.PictureActivity;
import com.dormeza.zhizhi.ui.activitys.PublishChuangYiActivity2;
import com.dormeza.zhizhi.utils.URLUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** 发布创意（从创意页的发布按钮进）：图文（相册选图、拍照、预览删除、上传、发布）、原创音乐、微电影，以及被拒绝的情况 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private static void put(String folder, String name, int size) throws Exception {
        // Writes a zero-filled file of size bytes into the named shared folder; only its name and
        // length matter to the pickers and to assertServed.
        try (FileOutputStream out = new FileOutputStream(new File(TestSupport.folder(folder), name))) {
            out.write(new byte[size]);
        }
    }

    @BeforeClass
    public static void server() {
        TestSupport.startServer(); // 应用启动时就要取创意分类（发布图文时选）
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
        // The test provider is registered under the MediaStore authority, so the app's media
        // queries are answered by it.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, MediaStore.AUTHORITY);
        // Files left by an earlier test are removed so picker positions such as 0 and 1 point at
        // this test's files.
        for (String name : new String[]{"DCIM/Camera", Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_MOVIES}) {
            for (File f : TestSupport.folder(name).listFiles()) f.delete();
        }
    }

    /** 从应用首页的创意页点发布：取上传凭证，打开发布页 */
    private PublishChuangYiActivity2 start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the token first makes the wait below end only on a token fetched because of
        // this click.
        URLUtils.Token = null;
        main.findViewById(R.id.iv_publish).performClick();
        TestSupport.idleUntil(() -> URLUtils.Token != null);
        // The publish screen is built from the intent the main screen started, with whatever
        // extras it carries.
        return Robolectric.buildActivity(PublishChuangYiActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private View page(PublishChuangYiActivity2 host, int tab, String tag) {
        host.findViewById(tab).performClick();
        // The tab click adds its fragment under tag; the wait covers a commit that may not run at
        // once.
        TestSupport.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return host.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** 打开一个为结果启动的界面，让 act 操作它，再把结果交回发布页 */
    private <T extends Activity> T answer(PublishChuangYiActivity2 host, Class<T> type, java.util.function.Consumer<T> act) {
        // Takes the most recent for-result request, so the caller must have triggered exactly the
        // launch it means to answer just before.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        T screen = Robolectric.buildActivity(type, request).setup().get();
        act.accept(screen);
        ShadowActivity shadow = shadowOf(screen);
        // The result code and data the screen set are delivered to the publish screen as if that
        // screen had returned.
        shadowOf(host).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        return screen;
    }

    /** 九宫格“+”→ 从相册选择 → 点前 n 张 → 完成，等上传结束 */
    private void pickPictures(PublishChuangYiActivity2 host, int n) {
        AdapterView<?> grid = host.findViewById(R.id.fatie_grid);
        // Position 0 is the add cell, which opens the source popup menu read on the next line.
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        answer(host, PictureActivity.class, picker -> {
            AdapterView<?> pictures = picker.findViewById(R.id.gv_picture);
            // Each item click passes the same value as position and id.
            for (int i = 0; i < n; i++) pictures.performItemClick(null, i, i);
            picker.findViewById(R.id.tv_picture_done).performClick();
        });
        // Uploading runs behind a dialog, so a closed latest dialog marks the end of the upload.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void pickMedia(PublishChuangYiActivity2 host, View page, int index) {
        page.findViewById(R.id.rl_addMusic).performClick();
        // Picks the file at index in the browser list; answer() then passes the result back to the
        // page.
        answer(host, LocaleMediaFileBrowser.class,
                browser -> ((AdapterView<?>) browser.findViewById(R.id.lv_media)).performItemClick(null, index, index));
    }

    private JSONObject published(int type, String title) throws Exception {
        // Only page 0 is searched, which holds the newest works, so a work published just now is
        // found there; null if no title matches.
        JSONArray list = TestSupport.api("api_creative_list&page=0&type=" + type).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (title.equals(list.getJSONObject(i).getString("title"))) return list.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void publishPicturesFromGalleryAndCameraWithTitleTextAndCategory() throws Exception {
        // 分类是应用启动时存下的（tabName / tabNameId），下拉框的第 2 项
        SharedPreferences ids = RuntimeEnvironment.getApplication().getSharedPreferences("tabNameId", 0);
        // Waits until more than one category has been saved, because the spinner selection below
        // picks item 1.
        TestSupport.idleUntil(() -> ids.getInt("size", 0) > 1);
        put("DCIM/Camera", "IMG_001.jpg", 3000);
        put("DCIM/Camera", "IMG_002.jpg", 3000);

        PublishChuangYiActivity2 host = start();
        ((EditText) host.findViewById(R.id.edt_title)).setText("春天的画");
        ((EditText) host.findViewById(R.id.fatie_text)).setText("两张写生");
        ((Spinner) host.findViewById(R.id.spinner)).setSelection(1);
        pickPictures(host, 2);
        AdapterView<?> grid = host.findViewById(R.id.fatie_grid);
        // Two pictures plus the add cell give 3 grid items.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0); // 再拍一张
        TestSupport.takePhoto(host);
        // The camera photo is uploaded like the picked ones: its dialog closes and the grid
        // reaches 4.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && grid.getAdapter().getCount() == 4);

        // 预览第二张并删除
        grid.performItemClick(null, 2, 2);
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Deleting in the preview drops that picture from the grid, back to 2 pictures and the add
        // cell.
        photos.findViewById(R.id.tv_photos_delete).performClick();
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 3);

        host.findViewById(R.id.btn_publish).performClick();
        TestSupport.idleUntil(host::isFinishing);
        // The category id saved under key "1" matches spinner item 1, so the work is looked up in
        // that type's list; it must keep the 2 remaining pictures.
        JSONObject work = published(Integer.parseInt(ids.getString("1", "")), "春天的画");
        assertEquals(2, work.getJSONArray("path").length());
    }

    @Test
    public void cancelledPickerAndCameraAddNothing() throws Exception {
        PublishChuangYiActivity2 host = start();
        AdapterView<?> grid = host.findViewById(R.id.fatie_grid);
        grid.performItemClick(null, 0, 0);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.item_popupwindows_Photo).performClick();
        // Backing out of the picker returns with nothing selected.
        answer(host, PictureActivity.class, picker -> picker.findViewById(R.id.tv_picture_back).performClick());
        menu.findViewById(R.id.item_popupwindows_camera).performClick();
        // Dialogs are counted before the cancelled camera result, so any upload dialog it started
        // would raise the count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // 没有“上传中...”
        // Only the add cell is left.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void atMostNinePictures() throws Exception {
        // Ten files, one more than the nine-picture limit.
        for (int i = 0; i < 10; i++) put("DCIM/Camera", "IMG_" + i + ".jpg", 2000);
        PublishChuangYiActivity2 host = start();
        String nine = host.getString(R.string.most_have_nine_pic);
        pickPictures(host, 10);
        assertEquals(nine, ShadowToast.getTextOfLatestToast());
        AdapterView<?> grid = host.findViewById(R.id.fatie_grid);
        // The grid stops at 10 items after the tenth pick is refused.
        assertEquals(10, grid.getAdapter().getCount());

        ShadowToast.reset();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With the limit reached, tapping the first cell shows the toast again and opens no popup,
        // so the latest popup is still the same object.
        grid.performItemClick(null, 0, 0);
        assertEquals(nine, ShadowToast.getTextOfLatestToast());
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void publishSong() throws Exception {
        // The song page shows the full file name; type 1 is the song list.
        publishMedia(R.id.tv_tab_music, "music", R.id.tv_musicName, Environment.DIRECTORY_MUSIC, "我的歌.mp3", 40000, "我的歌.mp3", "晚风", 1);
    }

    @Test
    public void publishVideo() throws Exception {
        // 700 * 1024 gives a 716800-byte video. The page is only required to show a name ending in
        // ".mp4", and type 2 is the micro-movie list.
        publishMedia(R.id.tv_tab_vedio, "vedio", R.id.tv_vedio, Environment.DIRECTORY_MOVIES, "trip.mp4", 700 * 1024, ".mp4", "毕业旅行", 2);
    }

    /** 选文件 → 七牛上传（页面显示文件名）→ 填标题发布 → 出现在该类型的列表里，文件可取回 */
    private void publishMedia(int tab, String tag, int nameId, String folder, String file, int size,
                              String shown, String title, int type) throws Exception {
        put(folder, file, size);
        PublishChuangYiActivity2 host = start();
        View page = page(host, tab, tag);
        pickMedia(host, page, 0);
        TextView name = page.findViewById(nameId);
        // The upload is finished once the name view ends with the expected text.
        TestSupport.idleUntil(() -> name.getText().toString().endsWith(shown));
        ((EditText) page.findViewById(R.id.edt_musicTitle)).setText(title);
        page.findViewById(R.id.btn_public).performClick();
        TestSupport.idleUntil(host::isFinishing);
        // The published link must serve a file of exactly the size that was written.
        assertServed(published(type, title).getString("link"), size);
    }

    private void assertServed(String link, int size) throws Exception {
        // On failure the message shows the link that was returned.
        assertTrue(link, link.startsWith("http://media.example/"));
        assertEquals(size, new URL(link).openConnection().getContentLength());
    }

    @Test
    public void emptyTitleAndWrongFileTypeAreRefused() throws Exception {
        put(Environment.DIRECTORY_MUSIC, "song.mp3", 1000);
        put(Environment.DIRECTORY_MUSIC, "铃声.ogg", 1000);
        PublishChuangYiActivity2 host = start();
        // With neither a title nor text, publishing is refused.
        host.findViewById(R.id.btn_publish).performClick();
        assertEquals("帖子标题、内容至少填写一项", ShadowToast.getTextOfLatestToast());

        View vedio = page(host, R.id.tv_tab_vedio, "vedio");
        // The video page refuses to publish with no title and no file.
        vedio.findViewById(R.id.btn_public).performClick();
        assertEquals("标题和微电影缺一不可哦！！", ShadowToast.getTextOfLatestToast());

        View music = page(host, R.id.tv_tab_music, "music");
        TextView name = music.findViewById(R.id.tv_musicName);
        pickMedia(host, music, 1);
        // Index 1 is the .ogg file here; it is refused and the name view stays empty.
        assertEquals("暂支持mp3、wma格式文件上传", ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());

        // 有了音乐、没有标题，也不发布
        pickMedia(host, music, 0);
        // Index 0 is the .mp3, which is accepted; its name appears once it is uploaded.
        TestSupport.idleUntil(() -> "song.mp3".contentEquals(name.getText()));
        music.findViewById(R.id.btn_public).performClick();
        // A file alone is not enough: the missing title still blocks publishing.
        assertEquals("标题和音乐缺一不可哦！！", ShadowToast.getTextOfLatestToast());
    }
}
