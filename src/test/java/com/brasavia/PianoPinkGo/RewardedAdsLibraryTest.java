/*
 * Follows one rewarded show from the library to the game, then feeds a close without a reward
 * straight into the listener the library gave the SDK, which must reach the game as a cancel and
 * not as a view.
 */
package com.brasavia.PianoPinkGo;

import static com.brasavia.PianoPinkGo.AppActivityTest.gameHeard;
import static com.brasavia.PianoPinkGo.AppActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.fenvotor.toolkit.RewardedAdsLibrary;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rewarded ads as AppActivity starts them: Admob, no secondary network. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdsLibraryTest {

    @Test
    public void showTellsListenerThenGameOutcomeAndLoadsNext() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

        List<String> heard = new ArrayList<>();
        // The listener records the type with the viewed count at call time, so 'Admob viewed:0'
        // shows it runs inside showReardedAd, before the reward that RewardedVideoAd.show posts.
        RewardedAdsLibrary.setOnRewardedAdShowListener(type -> heard.add(type + " viewed:" + gameHeard("onRewardedAdViewed")));
        RewardedAdsLibrary.showReardedAd();
        assertEquals(List.of("Admob viewed:0"), heard);
        assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
        idle();
        assertEquals(1, gameHeard("onRewardedAdViewed"));
        // After idle the game has heard one view and a new ad has been loaded.
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

        // The player closes the next ad before its reward.
        RewardedVideoAdListener admob = ReflectionHelpers.getField(MobileAds.getRewardedVideoAdInstance(activity), "listener");
        admob.onRewardedVideoAdClosed();
        assertEquals(1, gameHeard("onRewardedAdCanceled"));
        assertEquals(1, gameHeard("onRewardedAdViewed"));
    }
}
