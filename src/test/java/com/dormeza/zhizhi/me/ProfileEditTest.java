/*
 * Robolectric tests that edit the profile screen the way a user would and then check both the
 * screen and the backend's stored profile. open() reaches the screen through the person-center
 * row. child() builds whichever sub-screen the profile started for a result and records its intent
 * in `started`, and back() hands that sub-screen's result to the profile using the same intent.
 * Because of this, back() must follow the child() call it belongs to. JUnit runs setUp before each
 * test, so each test gets a fresh backend and a new login. The tests cover nickname, signature,
 * sex, avatar upload, the school wheels, cancelled choices, empty lists and saves rejected after
 * the backend forgets the login.
 */
package com.dormeza.zhizhi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.ui.activitys.CropImageActivity;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.activitys.PersonalInfomationActivity;
import com.dormeza.zhizhi.ui.activitys.SchoolClass;
import com.dormeza.zhizhi.ui.activitys.SchoolClass2;
import com.dormeza.zhizhi.ui.activitys.UpdataNameActivity;
import com.dormeza.zhizhi.ui.activitys.UpdataNote;
import com.dormeza.zhizhi.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** 个人资料：头像、性别、昵称、签名、学校院系专业年份，改完存在后台，再打开时显示 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    /**
     * Session token from login, sent as the plum_session_api query parameter on every direct
     * backend call.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        // A fresh backend means each test starts from the seeded profile rather than another
        // test's edits.
        TestSupport.freshServer();
        session = TestSupport.login("13800000001", "123456");
    }

    /** 后台里的本人资料 */
    private String info(String key) {
        // Reads data.key from the member-info endpoint for the logged-in session.
        try {
            return TestSupport.api("api_member_get_info&plum_session_api=" + session).getJSONObject("data").getString(key);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so info() can be called inside the lambdas given
            // to idleUntil.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 从个人中心的“个人信息”一行打开资料页 */
    private PersonalInfomationActivity open() {
        // A real click on the center row is used, so the intent that opens the profile is the one
        // the app builds.
        PersonCenterActivity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        center.findViewById(R.id.rl_xinxi).performClick();
        PersonalInfomationActivity a = Robolectric.buildActivity(PersonalInfomationActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        // An empty tv_name means the profile reply has not been shown yet, so callers get a
        // filled-in screen.
        TestSupport.idleUntil(() -> text(a, R.id.tv_name).length() > 0);
        return a;
    }

    /**
     * Request intent of the sub-screen last opened by child(); back() replays it so receiveResult
     * matches that request.
     */
    private Intent started;

    /** 跟着资料页 startActivityForResult 打开子界面 */
    private <T extends Activity> T child(Activity a, Class<T> cls) {
        started = shadowOf(a).getNextStartedActivityForResult().intent;
        // Fails fast if the profile opened a different screen than the test expects.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** 等子界面结束，把它的结果交回 */
    private void back(Activity a, Activity child) {
        // The result code and intent are read only after the child finishes, once its save has
        // completed.
        TestSupport.idleUntil(child::isFinishing);
        shadowOf(a).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void nicknameSignatureAndSexAreSavedAndShownAgain() throws Exception {
        PersonalInfomationActivity a = open();
        a.findViewById(R.id.rll_personalName).performClick();
        UpdataNameActivity name = child(a, UpdataNameActivity.class);
        EditText edt = (EditText) name.findViewById(R.id.edt_updataName);
        // The editor is prefilled with the current nickname from the seeded backend.
        assertEquals("小明", edt.getText().toString());
        // The inner space must survive the save and the reload at the end of the test.
        edt.setText("小明 同学");
        name.findViewById(R.id.btn_save).performClick();
        back(a, name);
        assertEquals("小明 同学", text(a, R.id.tv_name));

        a.findViewById(R.id.rll_personalNote).performClick();
        UpdataNote note = child(a, UpdataNote.class);
        ((EditText) note.findViewById(R.id.edt_note)).setText("爱好：音乐&电影");
        note.findViewById(R.id.tv_save).performClick();
        back(a, note);
        assertEquals("爱好：音乐&电影", text(a, R.id.tv_note));

        // The seeded user starts as male; choosing item 0 in the dialog should store sex "2",
        // which the reopened screen shows as female.
        assertEquals("男", text(a, R.id.tv_sex));
        a.findViewById(R.id.rll_personal_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The sex choice is saved from the dialog with no sub-screen, so the test waits on the
        // backend value itself.
        TestSupport.idleUntil(() -> "2".equals(info("sex")));

        // A second, freshly built profile screen shows what the backend kept, not what the first
        // screen holds in memory.
        PersonalInfomationActivity again = open();
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("小明 同学", text(again, R.id.tv_name));
        assertEquals("爱好：音乐&电影", text(again, R.id.tv_note));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndReadBack() throws Exception {
        avatarFrom(0);
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndReadBack() throws Exception {
        avatarFrom(1);
    }

    /** 点头像选第 item 项（0 本地图片、1 拍照），交回一张照片，在裁剪页点确定，等后台和 SP 里的头像换成上传的那张 */
    private void avatarFrom(int item) throws Exception {
        // Read before opening, so the later wait can detect that the avatar changed.
        String before = info("avatar");
        PersonalInfomationActivity a = open();
        a.findViewById(R.id.rll_personIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent source = shadowOf(a).getNextStartedActivityForResult().intent;
        // Gallery picks are returned by path, so the test places a file in DCIM/Camera. The camera
        // writes to the EXTRA_OUTPUT URI the app supplied, so the file goes there.
        File photo = item == 0 ? new File(TestSupport.folder("DCIM/Camera"), "a.jpg")
                : new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()); // 相机写到这里
        // A real 8×8 JPEG is written so the crop and upload steps get an image they can decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(source, Activity.RESULT_OK,
                item == 0 ? new Intent().putExtra("imagepath", photo.getPath()) : null);
        CropImageActivity crop = child(a, CropImageActivity.class);
        // The crop screen must receive the same file the source produced, in its "PATH" extra.
        assertEquals(photo.getPath(), started.getStringExtra("PATH"));
        crop.findViewById(R.id.btn_crop_ok).performClick();
        back(a, crop);

        TestSupport.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone is not enough; the backend avatar has to differ from the value read
        // before.
        TestSupport.idleUntil(() -> !before.equals(info("avatar")));
        // The "icon" entry in the "user" preferences must match the backend avatar after the
        // upload.
        assertEquals(info("avatar"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).getString("icon", null));
    }

    /** 相机里点取消：不打开裁剪页 */
    @Test
    public void cancelledCameraOpensNoCrop() throws Exception {
        PersonalInfomationActivity a = open();
        a.findViewById(R.id.rll_personIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // No crop screen was started after the cancel, so the most recent started intent is still
        // the camera capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).peekNextStartedActivity().getAction()); // 最后打开的还是相机
    }

    /** 上传时后台不通：进度框关掉，提示上传失败；图传上了但资料没改成（登录已失效）：不算成功，不记头像 */
    @Test
    public void failedAvatarUploadClosesProgress() throws Exception {
        PersonalInfomationActivity a = open();
        a.findViewById(R.id.rll_personIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = new File(TestSupport.folder("DCIM/Camera"), "b.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("imagepath", photo.getPath()));
        // The crop screen is never built. Its result is delivered directly with an "image" extra
        // so the upload step can be run twice from the same request.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        TestSupport.offline(() -> {
            shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image", photo.getPath()));
            TestSupport.idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The progress dialog must be dismissed on the failure path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Captured before the second attempt to show that a rejected save leaves the stored icon
        // untouched.
        String icon = a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("icon", null);
        // Resetting the backend drops the session, so the image upload can go through while the
        // profile update is refused.
        backend.BackendServer.reset(); // 后台不再认得这个登录
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image", photo.getPath()));
        TestSupport.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(icon, a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("icon", null));
    }

    /** 旧的学校页 SchoolClass：后台不通时保存不算成功，通了才带着选中的学校回去 */
    @Test
    public void schoolPageReturnsOnlyWhatTheServerSaved() throws Exception {
        // Spinner selection is then reported at layout as on a device, which lets SchoolClass set
        // its positions from the extras.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // 像真机那样布局时才通知选中项
        SchoolClass s = Robolectric.buildActivity(SchoolClass.class, new Intent().putExtra("sch", info("school"))
                .putExtra("dep", info("depart")).putExtra("pro", info("prof"))).setup().get();
        // professionalPosition is set only once the selections have been delivered; the property
        // is cleared afterwards so later tests do not see it.
        TestSupport.idleUntil(() -> s.professionalPosition != null);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        TestSupport.offline(() -> {
            s.findViewById(R.id.tv_save).performClick();
            TestSupport.idleUntil(() -> s.getString(R.string.netError).equals(ShadowToast.getTextOfLatestToast()));
        });
        // The network error leaves the page open, with no result handed back.
        assertFalse(s.isFinishing());
        s.findViewById(R.id.tv_save).performClick();
        TestSupport.idleUntil(s::isFinishing);
        // The "sc" extra returned must equal the school the backend now holds.
        assertEquals(info("school"), shadowOf(s).getResultIntent().getStringExtra("sc"));
    }

    /** 像手指那样把滚轮拨到第 index 项再松手 */
    private static void pick(WheelView wv, int index) {
        // The wheel's first child holds the rows. The wait needs at least three rows and a
        // measured row height before the scroll offset can be computed.
        ViewGroup rows = (ViewGroup) wv.getChildAt(0);
        TestSupport.idleUntil(() -> rows.getChildCount() > 2 && rows.getChildAt(0).getHeight() > 0);
        // The offset is index × row height; for example, index 28 with 40-pixel rows scrolls to y
        // = 1120.
        wv.scrollTo(0, index * rows.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP acts as the finger lifting, which makes the wheel settle on the nearest
        // row.
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // 300 ms of main-looper time lets the settle finish before the selection is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String pickLast(SchoolClass2 s, int rowId) {
        return pickLast(s, rowId, R.id.tv_ok);
    }

    /** 点一行，等滚轮换上新的内容，拨到最后一项，按 button（确定或取消） */
    private static String pickLast(SchoolClass2 s, int rowId, int button) {
        WheelView wv = (WheelView) s.findViewById(R.id.wv);
        ViewGroup rows = (ViewGroup) wv.getChildAt(0);
        // Row 1 is the first real item. Its text before the click shows when the wheel has been
        // refilled for the newly clicked row.
        String old = rows.getChildCount() > 1 ? ((TextView) rows.getChildAt(1)).getText().toString() : "";
        s.findViewById(rowId).performClick();
        TestSupport.idleUntil(() -> rows.getChildCount() > 2
                && !old.equals(((TextView) rows.getChildAt(1)).getText().toString()));
        // The wheel has one padding row at each end, so the last item sits at count − 3; for
        // example, 7 rows hold 5 items, and the last is at index 4.
        pick(wv, rows.getChildCount() - 3);
        // The selection is read before the button is pressed, because confirming or cancelling may
        // change the wheel.
        String item = wv.getSeletedItem();
        s.findViewById(button).performClick();
        return item;
    }

    @Test
    public void schoolDepartmentMajorAndYearAreSavedAndShownAgain() throws Exception {
        PersonalInfomationActivity a = open();
        // Captured so the test can show that changing only the year leaves the department as it
        // was.
        String depart = text(a, R.id.tv_depart);
        // 只改年份：院系专业保持原样
        a.findViewById(R.id.rll_personalSchool).performClick();
        SchoolClass2 s = child(a, SchoolClass2.class);
        s.findViewById(R.id.tv_year).performClick();
        // 2018 − 1990 = 28, which treats the year wheel as starting at 1990.
        pick((WheelView) s.findViewById(R.id.wv), 2018 - 1990);
        assertEquals("2018", text(s, R.id.tv_year));
        s.findViewById(R.id.tv_save).performClick();
        back(a, s);
        assertEquals(depart, text(a, R.id.tv_depart));
        assertEquals("2018", text(a, R.id.tv_year));

        a.findViewById(R.id.rll_personalSchool).performClick();
        s = child(a, SchoolClass2.class);
        String school = pickLast(s, R.id.tv_school);
        // The last school must differ from the current one, or the change could not be seen.
        assertNotEquals(text(a, R.id.tv_school), school);
        assertEquals(school, text(s, R.id.tv_school));
        String newDepart = pickLast(s, R.id.tv_depart);
        String pro = pickLast(s, R.id.tv_pro);
        s.findViewById(R.id.tv_save).performClick();
        back(a, s);
        assertEquals(school, text(a, R.id.tv_school));

        // The save reaches the backend after the sub-screen closes, so the test waits before
        // reopening.
        TestSupport.idleUntil(() -> school.equals(info("school")));
        PersonalInfomationActivity again = open();
        assertEquals(school, text(again, R.id.tv_school));
        assertEquals(newDepart, text(again, R.id.tv_depart));
        assertEquals(pro, text(again, R.id.tv_pro));
        assertEquals("2018", text(again, R.id.tv_year));
    }

    @Test
    public void cancelledSchoolIsNotSavedAndANewSchoolDropsTheOldDepartment() throws Exception {
        PersonalInfomationActivity a = open();
        String school = text(a, R.id.tv_school), year = text(a, R.id.tv_year);
        a.findViewById(R.id.rll_personalSchool).performClick();
        SchoolClass2 s = child(a, SchoolClass2.class);
        // Picking a school and pressing cancel must leave everything unchanged, including the
        // year, whose wheel was never opened.
        pickLast(s, R.id.tv_school, R.id.tv_cancel); // 拨到别的学校又取消；年份没打开过
        s.findViewById(R.id.tv_save).performClick();
        back(a, s);
        assertEquals(school, text(a, R.id.tv_school));
        assertEquals(year, text(a, R.id.tv_year));
        assertEquals(school, info("school"));

        a.findViewById(R.id.rll_personalSchool).performClick();
        SchoolClass2 s2 = child(a, SchoolClass2.class);
        String other = pickLast(s2, R.id.tv_school); // 换学校，院系专业没重选
        s2.findViewById(R.id.tv_save).performClick();
        back(a, s2);
        assertEquals(other, text(a, R.id.tv_school));
        // A new school without a new department and major clears both fields instead of keeping
        // the old school's values.
        assertEquals("", text(a, R.id.tv_depart));
        assertEquals("", text(a, R.id.tv_pro));
    }

    @Test
    public void emptyDepartmentAndMajorListsDoNotCrash() throws Exception {
        // The lock keeps backend threads from seeing the three fields half cleared; user entry 1
        // is the logged-in account.
        synchronized (backend.BackendServer.lock()) { // 还没填学校院系专业的用户
            backend.State.User me = backend.BackendServer.state().users.get(1);
            me.school = me.depart = me.prof = 0;
        }
        PersonalInfomationActivity a = open();
        a.findViewById(R.id.rll_personalSchool).performClick();
        SchoolClass2 s = child(a, SchoolClass2.class);
        ViewGroup rows = (ViewGroup) ((WheelView) s.findViewById(R.id.wv)).getChildAt(0);
        for (int row : new int[]{R.id.tv_depart, R.id.tv_school, R.id.tv_pro}) {
            s.findViewById(row).performClick();
            // An empty department or major list leaves only the two padding rows; the school list
            // has 5 items plus padding, so 7 rows.
            TestSupport.idleUntil(() -> rows.getChildCount() == (row == R.id.tv_school ? 7 : 2));
            s.findViewById(R.id.tv_cancel).performClick();
        }
    }

    @Test
    public void rejectedNoteOrSchoolSaveStaysOnItsScreen() throws Exception {
        PersonalInfomationActivity a = open();
        a.findViewById(R.id.rll_personalNote).performClick();
        UpdataNote note = child(a, UpdataNote.class);
        a.findViewById(R.id.rll_personalSchool).performClick();
        SchoolClass2 s = child(a, SchoolClass2.class);
        // Both sub-screens are opened before the reset, so each save is then refused for an
        // unknown login.
        backend.BackendServer.reset(); // 后台不再认这次登录
        // Toasts are counted rather than matched by text, so the test can wait for exactly one new
        // toast per save.
        int n = ShadowToast.shownToastCount();
        note.findViewById(R.id.tv_save).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == n + 1);
        s.findViewById(R.id.tv_save).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == n + 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
        // A rejected save must leave both sub-screens open so the user can retry.
        assertFalse(s.isFinishing());
    }
}
