/*
 * Drives the login, register and forgot-password screens against the local backend and checks both
 * the UI outcome and the server state. setUp resets the server, clears the static IM token and
 * login flag, disconnects the IM client and opens a fresh LoginActivity, so each test starts
 * logged out. Password changes are verified by calling the login action directly and reading its
 * ec code: 200 means the pair is accepted, 400 that it is refused.
 */
package com.dormeza.zhizhi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.ui.activitys.AgreementActivity;
import com.dormeza.zhizhi.ui.activitys.ForgetActivity;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.MainActivity;
import com.dormeza.zhizhi.ui.activitys.RegisterActivity;
import com.dormeza.zhizhi.utils.RongYunUtils;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.URLUtils;

import cn.smssdk.SMSSDK;
import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** 登录、注册、找回密码 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SharedPreferences user;
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        RongYunUtils.Token = null;
        URLUtils.Login = false;
        RongIM.getInstance().disconnect();
        user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void submitLogin(String phone, String pwd) {
        type(login, R.id.edt_userName, phone);
        type(login, R.id.edt_userPassword, pwd);
        login.findViewById(R.id.btn_userLogin).performClick();
    }

    /**
     * Bypasses the UI, so it reports what the server holds whatever the screens show.
     */
    private static int loginEc(String phone, String pwd) throws Exception {
        return TestSupport.api("api_user_login&mobile=" + phone + "&pwd=" + pwd).getInt("ec");
    }

    @Test
    public void rightPasswordLogsInAndConnectsIm() {
        // 从应用首页进入：未登录时点朋友圈打开登录界面
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moments).performClick();
        // Builds the login screen from the intent MainActivity started, so the test proves the
        // moments tab sends logged-out users there.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        submitLogin("13800000001", "123456");
        // Profile, IM token and IM connection arrive at different times, so all three are awaited
        // before asserting.
        TestSupport.idleUntil(() -> user.getString("id", null) != null && RongYunUtils.Token != null
                && RongIM.getInstance().getConnectedUserId() != null);
        assertEquals("1", user.getString("id", null));
        assertEquals("小明", user.getString("nickname", null));
        assertTrue(user.getString("plum_session_api", "").length() > 0);
        assertTrue(URLUtils.Login);
        // The token kept in memory must match the one SPUtils persisted.
        assertEquals(RongYunUtils.Token, new SPUtils(login).takeToken());
        assertEquals("1", RongIM.getInstance().getCurrentUserInfo().getUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        submitLogin("13800000001", "654321");
        // The toast text comes from the server reply, so waiting on it also proves the reply text
        // is shown as sent.
        TestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login stores no session and leaves the screen open.
        assertNull(user.getString("plum_session_api", null));
        assertFalse(URLUtils.Login);
        assertFalse(login.isFinishing());
    }

    @Test
    public void clearButtonsEmptyTheirFields() {
        type(login, R.id.edt_userName, "13800000001");
        type(login, R.id.edt_userPassword, "123456");
        View clearName = login.findViewById(R.id.iv_clear0);
        View clearPwd = login.findViewById(R.id.iv_clear);
        // A clear icon shows while its field has text and hides once the field is emptied.
        assertEquals(View.VISIBLE, clearName.getVisibility());
        clearName.performClick();
        clearPwd.performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.edt_userName)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edt_userPassword)).getText().toString());
        assertEquals(View.INVISIBLE, clearName.getVisibility());
    }

    @Test
    public void registerThenLoginWithTheNewAccount() {
        login.findViewById(R.id.tv_registerNow).performClick();
        // Registration is started for a result; the same intent is needed later to deliver that
        // result back.
        Intent start = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();

        // 已注册的手机号
        type(reg, R.id.edt_phone, "13800000002");
        type(reg, R.id.edt_password, "abcdef");
        reg.findViewById(R.id.btn_register).performClick();
        TestSupport.idleUntil(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A duplicate number keeps the register screen open for another try.
        assertFalse(reg.isFinishing());

        // Only the phone changes; the password typed earlier is reused and must come back in the
        // result as passWord.
        type(reg, R.id.edt_phone, "13800000009");
        reg.findViewById(R.id.btn_register).performClick();
        TestSupport.idleUntil(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        Intent data = shadowOf(reg).getResultIntent();
        assertEquals("13800000009", data.getStringExtra("userName"));
        assertEquals("abcdef", data.getStringExtra("passWord"));

        // Handing the result to the login screen makes it log in with the new credentials without
        // any typing.
        shadowOf(login).receiveResult(start, Activity.RESULT_OK, data);
        TestSupport.idleUntil(() -> user.getString("id", null) != null);
        // The server names new users after their number, e.g. 13800000009 gives 知友0009.
        assertEquals("知友0009", user.getString("nickname", null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItWithAnSmsCodeAndShowsTheAgreement() throws Exception {
        // 60 秒倒计时的 AsyncTask 不跑：它与这件事无关，也不该在后面的测试里还占着线程、改按钮
        ShadowPausedAsyncTask.overrideExecutor(countdown -> { });
        login.findViewById(R.id.tv_forgetPassword).performClick();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        forget.findViewById(R.id.tv_agreement).performClick();
        Intent open = shadowOf(forget).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), open.getComponent().getClassName());
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, open).setup().get();
        // The agreement page loads the URL held in URLUtils.AGREENMENT into its WebView.
        assertEquals(URLUtils.AGREENMENT, shadowOf((WebView) page.findViewById(R.id.wv_agreement)).getLastLoadedUrl());

        type(forget, R.id.edt_phoneNumber, "13800000001");
        forget.findViewById(R.id.btn_getvertification).performClick();
        // Waiting for the sent toast ensures a code was issued before lastCode reads it.
        TestSupport.idleUntil(() -> forget.getString(R.string.verificationSend).equals(ShadowToast.getTextOfLatestToast()));

        // 错误的验证码
        type(forget, R.id.edt_passwold, "654321");
        type(forget, R.id.edt_passwoldAgin, "654321");
        type(forget, R.id.edt_vertificationCode, "12");
        forget.findViewById(R.id.btn_login).performClick();
        TestSupport.idleUntil(() -> forget.getString(R.string.errorverification).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the old password working.
        assertEquals(200, loginEc("13800000001", "123456"));

        // lastCode gives the code the SMS SDK issued for that number.
        type(forget, R.id.edt_vertificationCode, SMSSDK.lastCode("13800000001"));
        forget.findViewById(R.id.btn_login).performClick();
        TestSupport.idleUntil(forget::isFinishing);
        // After a valid reset the old password gets 400 and the new one 200.
        assertEquals(400, loginEc("13800000001", "123456"));
        assertEquals(200, loginEc("13800000001", "654321"));
    }

    @Test
    public void sessionSavedThroughSPUtilsIsReadBackAndKefuSendsItAsItsOwnParameter() {
        SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication());
        sp.savePlumSession("abc123");
        assertEquals("abc123", sp.takeUserSession());
        // The customer service URL ends with the parameter name, so the session is appended as its
        // value.
        assertTrue(com.dormeza.zhizhi.bean.Constant.KEFU.endsWith("&plum_session_api="));
    }

    /** 两次输入的密码不一样：提示，不去改密码 */
    @Test
    public void forgotPasswordNeedsTheSamePasswordTwice() throws Exception {
        // Countdown tasks are swallowed here, as in the earlier reset test.
        ShadowPausedAsyncTask.overrideExecutor(countdown -> { });
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.edt_phoneNumber, "13800000001");
        forget.findViewById(R.id.btn_getvertification).performClick();
        type(forget, R.id.edt_passwold, "654321");
        type(forget, R.id.edt_passwoldAgin, "654312");
        type(forget, R.id.edt_vertificationCode, SMSSDK.lastCode("13800000001"));
        forget.findViewById(R.id.btn_login).performClick();
        // Asserted right after the click with no idling: the mismatch is caught before any request
        // goes out.
        assertEquals(forget.getString(R.string.password_different), ShadowToast.getTextOfLatestToast());
        // The old password is still accepted, so no reset reached the server.
        assertEquals(200, loginEc("13800000001", "123456"));
    }

    /** 关掉的找回密码页不再接短信事件：再开一页取验证码只提示一次 */
    @Test
    public void closedForgetPageHearsNoSmsEvents() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(countdown -> { });
        // A first page is created and destroyed; if it stayed registered for SMS events, it would
        // raise a second toast.
        Robolectric.buildActivity(ForgetActivity.class).setup().destroy();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.edt_phoneNumber, "13800000001");
        int toasts = ShadowToast.shownToastCount();
        forget.findViewById(R.id.btn_getvertification).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // The pause and extra idle give such a late duplicate toast time to show before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new toast means only the open page reacted.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
