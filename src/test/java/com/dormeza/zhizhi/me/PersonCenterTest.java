package com.dormeza.zhizhi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.ui.activitys.AboutUs;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.RongYunUtils;
import com.dormeza.zhizhi.utils.URLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import io.rong.imkit.RongIM;

/** 个人中心：头像昵称、关于我们、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
    private PersonCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        backend.BackendServer.reset();
        TestSupport.login("13800000001", "123456");
        activity = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
    }

    @Test
    public void showsNicknameAndOpensAbout() {
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        activity.findViewById(R.id.rl_about).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), next.getComponent().getClassName());
        AboutUs about = Robolectric.buildActivity(AboutUs.class, next).setup().get();
        WebView wv = (WebView) about.findViewById(R.id.wv_about);
        assertEquals(URLUtils.AboutUs, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsUserCachesAndIm() {
        Application app = RuntimeEnvironment.getApplication();
        new NetWorkUtils(app);
        NetWorkUtils.saveJson("pengyou.txt", "{}");
        NetWorkUtils.saveJson("xuexiao.txt", "{}");
        RongYunUtils.Token = "1:token";
        RongIM.connect(RongYunUtils.Token, null);

        activity.findViewById(R.id.rl_update).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> activity.isFinishing());

        assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(new File(app.getFilesDir(), "pengyou.txt").exists());
        assertFalse(new File(app.getFilesDir(), "xuexiao.txt").exists());
        assertNull(RongYunUtils.Token);
        assertNull(RongIM.getInstance().getConnectedUserId());
        assertNull(URLUtils.plum_session_api);
        assertFalse(URLUtils.Login);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("exists", sent.get(sent.size() - 1).getAction());
    }
}
