package com.dormeza.zhizhi.creative;

import static com.dormeza.zhizhi.creative.Creative.host;
import static com.dormeza.zhizhi.creative.Creative.row;
import static com.dormeza.zhizhi.creative.Creative.rows;
import static com.dormeza.zhizhi.creative.Creative.text;
import static com.dormeza.zhizhi.creative.Creative.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.ui.activitys.TieZiBigPicActivity;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yifu;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yifu2;
import com.dormeza.zhizhi.utils.URLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** 作品：赞和踩、打开详情并评论、看大图 */
@RunWith(RobolectricTestRunner.class)
public class CreativeWorkTest {

    @Before
    public void reset() {
        TestSupport.startServer();
        backend.BackendServer.reset();
    }

    private static void tapAndWaitToast(View v, int toasts) {
        v.performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts);
    }

    @Test
    public void likeAndDislikeRaiseTheCountOnceAndTheServerKeepsIt() throws Exception {
        Fragment_yifu2 recommend = new Fragment_yifu2(0);
        host(recommend);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        View first = row(recommend, 0);
        String crId = ((ChuangYiBean) Creative.list(recommend).getItemAtPosition(1)).getCr_id();
        tapAndWaitToast(first.findViewById(R.id.rl_like), 1);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(row(recommend, 0), R.id.like_count));

        TestSupport.login("13800000001", "123456");
        tapAndWaitToast(row(recommend, 0).findViewById(R.id.rl_like), 2);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(recommend, 0), R.id.like_count));
        tapAndWaitToast(row(recommend, 0).findViewById(R.id.rl_like), 3);
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(recommend, 0), R.id.like_count));
        assertEquals("1", work(crId).getString("like"));

        // 分类页（YiFuAdapter）踩一下
        Fragment_yifu jokes = new Fragment_yifu(10);
        host(jokes);
        TestSupport.idleUntil(() -> rows(jokes) == 2);
        String jokeId = ((ChuangYiBean) Creative.list(jokes).getItemAtPosition(1)).getCr_id();
        tapAndWaitToast(row(jokes, 0).findViewById(R.id.rl_unlike), 4);
        assertEquals("1", text(row(jokes, 0), R.id.unlike_count));
        assertEquals("1", work(jokeId).getString("nolike"));
    }

    @Test
    public void openWorkShowsItsPageAndACommentIsKept() throws Exception {
        Fragment_yifu2 recommend = new Fragment_yifu2(0);
        FragmentActivity a = host(recommend);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        ChuangYiBean bean = (ChuangYiBean) Creative.list(recommend).getItemAtPosition(1);
        row(recommend, 0).findViewById(R.id.title).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(bean.getPath(), open.getStringExtra("displayImage"));
        ChuangyiDetail detail = Robolectric.buildActivity(ChuangyiDetail.class, open).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url.startsWith(URLUtils.getChuangyiDetailApi + bean.getCr_id() + "/"));
        assertTrue(Creative.page(url).contains(bean.getTitle()));

        // 我的评论里只带 cr_id 也能打开并评论
        TestSupport.login("13800000001", "123456");
        ChuangYiBean only = new ChuangYiBean("");
        only.setCr_id(bean.getCr_id());
        only.setPath("");
        ChuangyiDetail d2 = Robolectric.buildActivity(ChuangyiDetail.class,
                new Intent().putExtra("bean", only)).setup().get();
        tapAndWaitToast(d2.findViewById(R.id.btn_send), 1);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) d2.findViewById(R.id.edt_comment)).setText("好作品 & 赞");
        tapAndWaitToast(d2.findViewById(R.id.btn_send), 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) d2.findViewById(R.id.edt_comment)).getText().toString());
        assertEquals("1", work(bean.getCr_id()).getString("commnents"));
        assertTrue(Creative.page(url).contains("好作品 &amp; 赞") || Creative.page(url).contains("好作品 & 赞"));
    }

    @Test
    public void pictureOpensTheBigPicturePager() {
        Fragment_yifu2 recommend = new Fragment_yifu2(0);
        FragmentActivity a = host(recommend);
        TestSupport.idleUntil(() -> rows(recommend) == 8);
        ChuangYiBean bean = (ChuangYiBean) Creative.list(recommend).getItemAtPosition(1);
        row(recommend, 0).findViewById(R.id.iv_pic).performClick();
        TieZiBigPicActivity big = Robolectric.buildActivity(TieZiBigPicActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) big.findViewById(R.id.vp_bigpic)).getAdapter().getCount());
        assertEquals("1/1", ((TextView) big.findViewById(R.id.tv_index)).getText().toString());
        assertEquals(Arrays.asList(bean.getPath()), big.getIntent().getExtras().getStringArrayList("piclist"));

        // 聊天里的图片带着 position
        Bundle b = new Bundle();
        b.putStringArrayList("piclist", new ArrayList<String>(Arrays.asList("http://a.example/1.png", "http://a.example/2.png")));
        b.putInt("position", 1);
        TieZiBigPicActivity two = Robolectric.buildActivity(TieZiBigPicActivity.class, new Intent().putExtras(b)).setup().get();
        assertEquals(1, ((ViewPager) two.findViewById(R.id.vp_bigpic)).getCurrentItem());
        assertEquals("2/2", ((TextView) two.findViewById(R.id.tv_index)).getText().toString());
    }
}
