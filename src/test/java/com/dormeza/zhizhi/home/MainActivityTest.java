/*
 * Robolectric tests build MainActivity against the test server and check the first screen. They
 * cover the five bottom tabs, the creative page with its category tabs and the saved header
 * picture, and switching tabs where some tabs need login. They also check that the "exists"
 * broadcast brings the creative page back and that a destroyed activity leaves no logout receiver.
 * One test checks which name the IM lookup returns for each user id. texts walks the view tree to
 * print and match the visible text.
 */
package com.dormeza.zhizhi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.MainActivity;
import com.dormeza.zhizhi.ui.view.CategoryTabStrip;
import com.dormeza.zhizhi.utils.RongYunUtils;
import com.dormeza.zhizhi.utils.SPUtils;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** 应用的启动：五个选项卡、创意页、顶部图片；切换选项卡和要登录的选项卡；退出登录回到创意页；IM 的名字 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer(); // 应用启动时就要取创意分类
    }

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** 应用的启动命令也是这个测试：打印第一屏上的文字 */
    @Test
    public void startShowsTabsCreativePageAndHeaderPicture() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for three results of startup: the saved header picture, more than 2 list entries
        // and more than one category tab.
        TestSupport.idleUntil(() -> new SPUtils(main).takeicImage() != null
                && ((ListView) main.findViewById(R.id.lv_yifu)).getCount() > 2
                && ((CategoryTabStrip) main.findViewById(R.id.category_strip)).getTabCount() > 1);

        assertTrue(main.findViewById(R.id.ideas).isSelected());
        assertEquals("http://app-server.example/uploads/client.png", new SPUtils(main).takeicImage());
        Fragment chuangyi = main.getSupportFragmentManager().findFragmentByTag("chuangyi");
        assertNotNull(chuangyi);
        StringBuilder screen = new StringBuilder();
        texts(main.getWindow().getDecorView(), screen);
        System.out.println("zhizhi first screen:" + screen);
        // texts starts a new line at the ideas tab and joins the rest with " | ", so the five
        // bottom tabs appear together on one line.
        assertTrue(screen.toString().contains("创意 | 工作 | 朋友圈 | 聊天 | 通讯录"));
        // 第一次启动：分类取回来后，推荐旁边就有第一个分类
        String first = TestSupport.api("api_creative_type").getJSONArray("data").getJSONObject(0).getString("name");
        // Checks that on first start the first category from the server sits right after 推荐.
        assertTrue(screen.toString().contains("推荐 | " + first));
    }

    @Test
    public void tabsNeedLoginAndLogoutBringsCreativeBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The work tab opens without login. The moments tab starts LoginActivity instead, and the
        // selection stays on ideas.
        main.findViewById(R.id.work).performClick();
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("gongzuo") != null);
        assertTrue(main.findViewById(R.id.work).isSelected());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("chuangyi").isVisible());
        main.findViewById(R.id.moments).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.findViewById(R.id.ideas).isSelected());

        TestSupport.login("13800000001", "123456");
        main.findViewById(R.id.moments).performClick();
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("moment") != null);
        assertTrue(main.findViewById(R.id.moments).isSelected());
        main.findViewById(R.id.contacts).performClick();
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tongxunlu") != null);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("moment").isVisible());

        // PersonCenterTest shows that logout sends this action. MainActivity must then show
        // chuangyi again and move the selection from contacts back to ideas.
        main.sendBroadcast(new Intent("exists"));
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("chuangyi").isVisible());
        assertTrue(main.findViewById(R.id.ideas).isSelected());
        assertFalse(main.findViewById(R.id.contacts).isSelected());
    }

    /** 关掉的主页不再留着退出登录的广播接收器 */
    @Test
    public void destroyedMainLeavesNoLogoutReceiver() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matches on the receiver's class name, so any leftover receiver whose name contains
            // ExistsUser fails the test.
            assertFalse(w.broadcastReceiver.getClass().getName().contains("ExistsUser"));
        }
    }

    /** IM 的名字：好友存进 mydb 由用户信息提供者找到，别的人问服务器，每个 id 各是各的名字 */
    @Test
    public void imNamesComeFromSavedFriendsThenFromTheServer() throws Exception {
        // User 2 is saved as a friend and user 3 is registered, so the three ids reach their names
        // by different routes. User 3 must get a name of its own, not the 小明 fetched for id 1.
        String session = TestSupport.login("13800000001", "123456");
        TestSupport.api("api_friends_handle&sta=0&fid=2&plum_session_api=" + session);
        TestSupport.api("api_user_register&mobile=13800000003&pwd=123456");
        // The IM token is cleared before the activity is built, so startup does not reuse a value
        // left by another test.
        RongYunUtils.Token = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        RongIM im = RongIM.getInstance();
        TestSupport.idleUntil(() -> im.findUserInfo("2") != null);
        assertEquals("小红", im.findUserInfo("2").getName());
        TestSupport.idleUntil(() -> im.findUserInfo("1") != null);
        assertEquals("小明", im.findUserInfo("1").getName());
        TestSupport.idleUntil(() -> im.findUserInfo("3") != null);
        assertNotEquals("小明", im.findUserInfo("3").getName());
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible view is skipped together with all of its children, so text on hidden tabs
        // is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A newline starts the output and marks the ideas tab; every other non-empty text is
            // preceded by " | ".
            out.append(out.length() == 0 || view.getId() == R.id.ideas ? "\n" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
