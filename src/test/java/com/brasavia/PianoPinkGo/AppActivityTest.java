/*
 * Checks AppActivity end to end and holds the helpers the other tests share: idle runs the main
 * looper over two seconds of test time, and gameHeard counts the Game log lines the tests read as
 * native callbacks received.
 */
package com.brasavia.PianoPinkGo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.fenvotor.toolkit.RewardedAdsLibrary;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** Lets the ad stand-ins answer their loads. */
    static void idle() {
        // Runs tasks due within the window, including those they post, so with AdRequest's 100 ms
        // answer a chain of up to twenty load retries finishes in one call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** How often the game's native side heard the callback. */
    static long gameHeard(String callback) {
        return ShadowLog.getLogsForTag("Game").stream().filter(l -> l.msg.equals(callback)).count();
    }

    @Test
    public void startShowsBannerLoadsRewardedAdAndForwardsLifecycle() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        idle();

        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // The content view's child is the frame AppActivity set; its one child is the banner.
        frame = (FrameLayout) frame.getChildAt(0);
        assertEquals(1, frame.getChildCount());
        AdView banner = (AdView) frame.getChildAt(0);
        assertEquals(AppActivity.BANNER_UNIT_ID, banner.getAdUnitId());
        // By default the banner sits at the bottom, centered.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, gameHeard("onBannerShow"));

        // A second start adds no banner and sends no second onBannerShow.
        activity.mAdmobLibrary.startLoadAds();
        idle();
        assertEquals(1, frame.getChildCount());
        assertEquals(1, gameHeard("onBannerShow"));

        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
        controller.pause().resume();
        assertTrue(MobileAds.getRewardedVideoAdInstance(activity).isLoaded());
        controller.pause().stop().destroy();
        // Only destroy clears the ad; pause and resume leave it loaded.
        assertFalse(MobileAds.getRewardedVideoAdInstance(activity).isLoaded());
    }
}
