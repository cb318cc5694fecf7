/*
 * Robolectric tests for the crash handler that MyApplication.onCreate installs. Before each test,
 * the CrashHandler singleton is cleared by reflection and a recording default handler is set, then
 * the app is started so the new handler sits above the recorder. Each test passes a throwable
 * straight to the current default handler. It then checks BackendServer.crashes for an upload,
 * RecordUtils.listRecords for a saved local record, and that the same throwable reached the
 * recorder.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.adapters.MyApplication;
import com.testin.agent.util.RecordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** 未捕获的异常：上报到崩溃接口，失败时存在本地，然后交给之前的处理器 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private MyApplication app;
    private Throwable handedOn;

    @Before
    public void installAgain() throws Exception {
        TestSupport.freshServer();
        // CrashHandler 是单例：为这次的 Application 重新安装，之前的处理器记下交来的异常
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The recorder must be the default handler before app.onCreate runs, so the new
        // CrashHandler keeps it as the previous handler that assertSame later checks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn = e);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() {
        Throwable boom = new IllegalStateException("boom in the feed");
        // Calling uncaughtException directly runs the handler on the test thread without actually
        // throwing, so the asserts can run afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        assertEquals(1, backend.BackendServer.crashes().size());
        assertTrue(backend.BackendServer.crashes().get(0).contains("boom in the feed"));
        assertSame(boom, handedOn);
        assertTrue(RecordUtils.listRecords(app).isEmpty());
    }

    @Test
    public void withoutNetworkTheRecordIsKept() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed ConnectivityManager report offline, so the test
        // expects no upload and one stored record instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        Throwable boom = new IllegalStateException("offline crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        assertTrue(backend.BackendServer.crashes().isEmpty());
        assertEquals(1, RecordUtils.listRecords(app).size());
        assertSame(boom, handedOn);
    }
}
