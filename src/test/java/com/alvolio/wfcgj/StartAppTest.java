/*
 * Drives the app's start-up screens through Robolectric the way a user would, checking what each
 * screen shows along the way. Time is advanced by idling the main looper rather than by waiting,
 * so splash countdowns and pager animations finish at once. Screen changes are followed with the
 * base class's follow, and server-filled views are awaited with waitFor. Whether the guide appears
 * depends on whether a user was logged in beforehand.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.alvolio.wfcgj.ui.activity.GuideActivity;
import com.alvolio.wfcgj.ui.activity.SplashActivity;
import com.alvolio.wfcgj.ui.fragment.HomeFragment;
import com.alvolio.wfcgj.ui.fragment.MineFragment;
import com.alvolio.wfcgj.ui.fragment.MineOrderFragment;
import com.alvolio.wfcgj.ui.fragment.ShareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's start as its users run it (the README's start command): the splash countdown, the
 * guide on a first start swiped through, then the home tab with what the server sends.
 */
public class StartAppTest extends AppTestBase {

    /**
     * No user is logged in first, so the splash leads to the guide rather than to home.
     */
    @Test
    public void firstStartRunsSplashAndGuideToHome() {
        SplashActivity splash = launch(SplashActivity.class);
        print(splash);
        // Three seconds of looper time lets the splash countdown run out and start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GuideActivity guide = follow(splash, GuideActivity.class);
        print(guide);
        ViewPager pages = guide.findViewById(R.id.guide_page);
        assertEquals(3, pages.getAdapter().getCount());
        // Three swipes for three pages: the first two move to pages 2 and 3, and the third, on the
        // last page, leaves the guide for MainActivity while the current item stays at 2.
        for (int i = 0; i < 3; i++) {
            System.out.println("== guide page " + (pages.getCurrentItem() + 1) + " of 3, swiping left");
            swipeLeft(pages);
        }
        assertEquals(2, pages.getCurrentItem());
        MainActivity main = follow(guide, MainActivity.class);
        // The root view is taken once so the later text search covers the whole home screen, not
        // just the pager.
        View home = main.findViewById(R.id.ad_pager).getRootView();
        waitFor("the ads", () -> ((ViewPager) main.findViewById(R.id.ad_pager)).getAdapter() != null);
        waitFor("the bulletins", () -> ((ViewFlipper) main.findViewById(R.id.mViewFlipper)).getChildCount() > 0);
        print(main);
        int ads = ((ViewPager) main.findViewById(R.id.ad_pager)).getAdapter().getCount();
        System.out.println("== home: " + ads + " ads, "
                + ((ViewFlipper) main.findViewById(R.id.mViewFlipper)).getChildCount() + " bulletins, car card "
                + (main.findViewById(R.id.car_info_empty).isShown() ? "empty (add a car)" : "shown"));
        assertEquals(3, ads);
        assertTrue(texts(home).contains("快速查询没有返回信息时，还有精准查询可以用哦~"));
        // A new user has no car yet, so the empty car card with its add prompt is the one shown.
        assertTrue(main.findViewById(R.id.car_info_empty).isShown());
    }

    @Test
    public void laterStartGoesStraightToHome() {
        loginNewUser();
        // A splash left by back during its countdown opens nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The full countdown is idled after destroy, so any timer still pending would have started
        // an activity by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        SplashActivity splash = launch(SplashActivity.class);
        click(splash, R.id.tv_skip);
        follow(splash, MainActivity.class);
    }

    /**
     * Home is clicked last, so each tab is checked after switching away from another one,
     * including home itself.
     */
    @Test
    public void fourTabsSwitchPages() {
        MainActivity main = launch(MainActivity.class);
        int[] tabs = {R.id.rb_share, R.id.rb_order, R.id.rb_mine, R.id.rb_home};
        Class<?>[] pages = {ShareFragment.class, MineOrderFragment.class, MineFragment.class, HomeFragment.class};
        String[] titles = {"分享", "我的订单", "个人中心", "我的爱车"};
        for (int t = 0; t < tabs.length; t++) {
            click(main, tabs[t]);
            assertEquals(tabs[t], ((RadioGroup) main.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
            // Exactly one fragment, the one matching the clicked tab, may be visible; every other
            // one must be hidden.
            for (Fragment page : main.getFragmentManager().getFragments()) {
                assertEquals(page.getClass() == pages[t], page.isVisible());
            }
            assertTrue(titles[t], texts(main.findViewById(R.id.content)).contains(titles[t]));
        }
    }

    /** A finger's drag to the left, past the page's middle. */
    private static void swipeLeft(ViewPager pages) {
        pages.beginFakeDrag();
        // Dragging 60% of the width passes the middle, so on release the pager settles on the next
        // page instead of springing back.
        pages.fakeDragBy(-pages.getWidth() * 0.6f);
        pages.endFakeDrag();
        // The pager settles as it is drawn, frame by frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pages.computeScroll();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": "
                + texts(activity.getWindow().getDecorView()));
    }
}
