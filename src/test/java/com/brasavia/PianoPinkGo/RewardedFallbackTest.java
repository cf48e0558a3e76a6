/*
 * Takes the Admob listener the library registered and calls its failure callback directly. With no
 * secondary network one failure brings exactly one more Admob load; with Vungle set as secondary,
 * a failure brings no Admob load, an ad is ready at once and the show goes to Vungle. Vungle end
 * events are then sent to the library's listener and checked as game callbacks.
 */
package com.brasavia.PianoPinkGo;

import static com.brasavia.PianoPinkGo.AppActivityTest.gameHeard;
import static com.brasavia.PianoPinkGo.AppActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.fenvotor.toolkit.RewardedAdsLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary.RewardedAdsType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Admob load failures, in a JVM whose first start is AppActivity's. */
@RunWith(RobolectricTestRunner.class)
public class RewardedFallbackTest {

    static long admobLoads() {
        // One line per Admob rewarded load, found by the end of its log message.
        return ShadowLog.getLogsForTag("RewardedAds").stream().filter(l -> l.msg.endsWith("loadAdmobRewardedAd...")).count();
    }

    @Test
    public void failedAdmobLoadRetriesOrSwitchesToVungleWhoseOutcomesReachTheGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Read right after setup; only the first Admob load has been made.
        RewardedVideoAdListener admob = ReflectionHelpers.getField(MobileAds.getRewardedVideoAdInstance(activity), "listener");
        assertEquals(1, admobLoads());
        admob.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(2, admobLoads());

        RewardedAdsLibrary.setSecondaryAds(RewardedAdsType.Vungle, "vungle-app-id");
        admob.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        assertEquals(2, admobLoads());
        // Ready with no idle; VunglePub turns playable inside init when the app id is non-empty.
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

        List<RewardedAdsType> shown = new ArrayList<>();
        RewardedAdsLibrary.setOnRewardedAdShowListener(shown::add);
        RewardedAdsLibrary.showReardedAd();
        idle();
        assertEquals(List.of(RewardedAdsType.Vungle), shown);
        assertEquals(1, gameHeard("onRewardedAdViewed"));

        // The player clicks the next ad, then closes another one early.
        List<EventListener> vungle = ReflectionHelpers.getField(VunglePub.getInstance(), "listeners");
        // onAdEnd(false, true) is a clicked ad that was not fully viewed, onAdEnd(false, false)
        // one closed early; neither adds a view.
        vungle.get(0).onAdEnd(false, true);
        vungle.get(0).onAdEnd(false, false);
        assertEquals(1, gameHeard("onRewardedAdClicked"));
        assertEquals(1, gameHeard("onRewardedAdCanceled"));
        assertEquals(1, gameHeard("onRewardedAdViewed"));
    }
}
