/*
 * Checks that the application singleton exists after startup and that the image loader is
 * initialised. It also checks that JSON saved through NetWorkUtils under a file name reads back
 * unchanged.
 */
package com.dormeza.zhizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dormeza.zhizhi.adapters.MyApplication;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 应用启动：Application 就绪，图片加载已初始化，离线缓存可存可取 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndCacheRoundTrips() {
        MyApplication app = MyApplication.getInstance();
        assertNotNull(app);
        assertTrue(ImageLoader.getInstance().isInited());

        // Constructed before the static save and read calls, which go through NetWorkUtils
        // statics; the instance itself is not kept.
        new NetWorkUtils(app);
        NetWorkUtils.saveJson("pengyou.txt", "{\"ec\":200}");
        assertEquals("{\"ec\":200}", NetWorkUtils.getJson("pengyou.txt"));
    }
}
