/*
 * Starts the game's ads from a single activity: the native game library is loaded when the class
 * loads, an empty FrameLayout becomes the content view, and an AdmobLibrary gets that frame with
 * the banner and interstitial unit ids and starts loading. The static RewardedAdsLibrary is then
 * set up on Admob with the rewarded unit and started, and each later resume, pause and destroy is
 * passed on to it.
 */
package com.brasavia.PianoPinkGo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.fenvotor.toolkit.AdmobLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary;

public class AppActivity extends Activity {

    // Google's published sample ad unit ids.
    static final String BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    static final String FULL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    static final String REWARDED_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    static {
        // The game's native side; the toolkit's native callbacks land in it.
        System.loadLibrary("game");
    }

    /**
     * Package-visible so the tests can read it after setup.
     */
    AdmobLibrary mAdmobLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);

        mAdmobLibrary = new AdmobLibrary(this, frame, BANNER_UNIT_ID, FULL_UNIT_ID);
        mAdmobLibrary.startLoadAds();

        RewardedAdsLibrary.initRewardedAds(this, RewardedAdsLibrary.RewardedAdsType.Admob, REWARDED_UNIT_ID);
        RewardedAdsLibrary.startLoadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RewardedAdsLibrary.onActivityResume();
    }

    @Override
    protected void onPause() {
        RewardedAdsLibrary.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RewardedAdsLibrary.onActivityDestroy();
        super.onDestroy();
    }
}
