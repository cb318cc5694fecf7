/*
 * Checks the older three-tab pager fragments: their tab labels, which fragment class fills each
 * page, how the indicator line follows a drag, and where the avatar leads depending on login
 * state. Each test logs in on a fresh backend. host() attaches a fragment and drains the main
 * looper so the pager and its pages are built before anything is read. assertPager steps through
 * every page with setCurrentItem, so each page is created and then checked as added.
 */
package com.dormeza.zhizhi.oldpager;

import static com.dormeza.zhizhi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.PersonalInfomationActivity;
import com.dormeza.zhizhi.ui.fragment2.Fragement_Weidianying;
import com.dormeza.zhizhi.ui.fragment2.Fragment_PengYou;
import com.dormeza.zhizhi.ui.fragment2.Fragment_ZiYouke;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yuanchuangMusic;
import com.dormeza.zhizhi.ui.fragments.BasePagerFragment;
import com.dormeza.zhizhi.ui.fragments.GarmentDesignFragment;
import com.dormeza.zhizhi.ui.fragments.IdeasFragment;
import com.dormeza.zhizhi.ui.fragments.MomentsFragment;
import com.dormeza.zhizhi.ui.fragments.WorkFragment;
import com.dormeza.zhizhi.utils.URLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** 旧版分页：三个标签和下面的页面、指示线、头像 */
@RunWith(RobolectricTestRunner.class)
public class OldPagerTest {

    @Before
    public void reset() throws Exception {
        // Each test starts logged in on a fresh backend; the avatar test later sets URLUtils.Login
        // by hand.
        TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
    }

    static FragmentActivity host(BasePagerFragment f) {
        FragmentActivity a = TestSupport.host(f);
        // Draining the main looper runs the pending setup, so the view, tab texts and pager
        // adapter exist before they are used.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** 三个标签的文字，点到每一页时那一页已放进分页里 */
    static void assertPager(BasePagerFragment f, String tabs, Class<?>... pages) {
        host(f);
        View v = f.getView();
        // The labels are joined with single spaces so one string can be compared for all three
        // tabs.
        assertEquals(tabs, text(v, R.id.top_tv_first) + " " + text(v, R.id.top_tv_second) + " " + text(v, R.id.top_tv_thrid));
        ViewPager vp = (ViewPager) v.findViewById(R.id.ideas_vp_container);
        for (int i = 0; i < pages.length; i++) {
            // Switching without smooth scrolling and then idling lets the pager create and add
            // page i before it is checked.
            vp.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            // isAdded is checked on the adapter's item for position i, so that item must be the
            // fragment the pager attached.
            Fragment page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
            assertEquals(pages[i], page.getClass());
            assertTrue(page.isAdded());
        }
    }

    @Test
    public void eachPagerShowsItsTabsAndTheirPages() {
        // 想法的三页按标签排（gaps 20）
        assertPager(new IdeasFragment(), "微电影 原创音乐 衣服设计",
                Fragement_Weidianying.class, Fragment_yuanchuangMusic.class, GarmentDesignFragment.class);
        // The work and moments pagers use the same fragment classes on more than one tab, and the
        // expected lists record that as it is.
        assertPager(new WorkFragment(), "自由客 兼职 全职",
                Fragment_ZiYouke.class, Fragment_yuanchuangMusic.class, Fragment_ZiYouke.class);
        assertPager(new MomentsFragment(), "朋友圈 同校 操场",
                Fragment_PengYou.class, Fragment_yuanchuangMusic.class, Fragment_ZiYouke.class);
    }

    @Test
    public void swipingMovesTheLineAndTheAvatarFollowsLogin() {
        IdeasFragment ideas = new IdeasFragment();
        FragmentActivity a = host(ideas);
        View v = ideas.getView();
        View line = v.findViewById(R.id.top_iv_line);
        // The line moves one third of the tab row per page. For example, a 300 px row gives third
        // = 100, so half a page of drag should put it at start + 50.
        int third = v.findViewById(R.id.top_ll).getWidth() / 3;
        assertEquals(View.VISIBLE, line.getVisibility());
        int start = ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin;

        // 滑到一半松手（选中第二页），再滑完后半程
        ViewPager vp = (ViewPager) v.findViewById(R.id.ideas_vp_container);
        vp.beginFakeDrag();
        vp.fakeDragBy(-vp.getWidth() / 2f);
        // Mid-drag the margin is allowed to be off by up to 2 px.
        assertTrue(Math.abs(start + third / 2 - ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin) <= 2);
        // Letting go past halfway selects the next page.
        vp.endFakeDrag();
        assertEquals(1, vp.getCurrentItem());
        vp.beginFakeDrag();
        vp.fakeDragBy(-vp.getWidth() / 2f);
        vp.endFakeDrag();
        // After the second half of the drag, the line sits exactly one third past its start, the
        // place for page 1, with no tolerance.
        assertEquals(start + third, ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin);

        // URLUtils.Login is set directly to choose the avatar's target without going through a
        // login screen.
        URLUtils.Login = false;
        v.findViewById(R.id.avatar).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        URLUtils.Login = true;
        v.findViewById(R.id.avatar).performClick();
        assertEquals(PersonalInfomationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
