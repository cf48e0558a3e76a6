/*
 * Checks that in a fresh JVM a first start with ForTest loads no rewarded ad, and that a later
 * init and start with Admob still load nothing, neither in the library nor in the SDK's rewarded
 * ad object.
 */
package com.brasavia.PianoPinkGo;

import static com.brasavia.PianoPinkGo.AppActivityTest.idle;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import cn.fenvotor.toolkit.RewardedAdsLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary.RewardedAdsType;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A first start with ForTest; RewardedAdsLibrary's statics are fresh in this test's JVM. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdsStartTest {

    @Test
    public void forTestLoadsNothingAndLaterStartsDoNothing() {
        // A plain Activity, so AppActivity's own rewarded start does not run first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedAdsLibrary.initRewardedAds(activity, RewardedAdsType.ForTest, AppActivity.REWARDED_UNIT_ID);
        RewardedAdsLibrary.startLoadAds();
        idle();
        assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());

        RewardedAdsLibrary.initRewardedAds(activity, RewardedAdsType.Admob, AppActivity.REWARDED_UNIT_ID);
        RewardedAdsLibrary.startLoadAds();
        idle();
        assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
        assertFalse(MobileAds.getRewardedVideoAdInstance(activity).isLoaded());
    }
}
