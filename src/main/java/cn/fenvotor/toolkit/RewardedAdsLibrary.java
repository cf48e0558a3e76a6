/*
 * Loads and shows rewarded video ads from either Vungle or AdMob for one host Activity, and
 * reports each outcome to native code through three native callbacks. initRewardedAds stores the
 * Activity and the primary network, then startLoadAds triggers reloadRewardedAds, which
 * initialises the chosen network on the UI thread and attaches its listener. AdMob loading is
 * tracked by loading and loaded flags guarded by mLock, so overlapping loads are skipped. When an
 * AdMob load fails, the class switches to the secondary network if one was set, or otherwise tries
 * AdMob again. After each Vungle ad the primary network is reloaded, and after each AdMob close
 * the next AdMob ad is loaded.
 */
package cn.fenvotor.toolkit;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class RewardedAdsLibrary {

    /**
     * Declared native, so the implementation lives in a loaded native library; the listeners below
     * call it for a completed view, and the next two methods for a click and a cancel.
     */
    public static native void onRewardedAdViewed();

    public static native void onRewardedAdClicked();

    public static native void onRewardedAdCanceled();

    /**
     * Called just before an ad is shown, with the network that will show it.
     */
    static OnRewardedAdShowListener mShowListener ;

    public interface OnRewardedAdShowListener {
        void onShow(RewardedAdsType rewardAdType);
    }


    static Activity mTarget;
    /**
     * The network currently in use, which every show, load check and lifecycle call switches on;
     * ForTest matches no case, so with ForTest those calls do nothing.
     */
    static RewardedAdsType mRewardAdType = RewardedAdsType.ForTest;
    static boolean mIsSecondaryAdsEnable;
    static RewardedAdsType mSecondaryRewardAdType = RewardedAdsType.ForTest;
    static String mAdsUnitID = "";
    static String mSecondaryAdsUnitId = "";


    /**
     * Primary network and unit set by initRewardedAds; used by startLoadAds and again after every
     * Vungle ad, so a fallback to the secondary network lasts only until then.
     */
    static String mFirstAdsUnitId = "";
    static RewardedAdsType mFirstRewardAdType = RewardedAdsType.ForTest;

    /**
     * The loading flag blocks a second AdMob load while one is in flight; the loaded or failed
     * callback clears it.
     */
    static boolean mIsRewardedVideoLoading;
    static boolean mIsRewardedVideoLoaded;
    /**
     * Set only on the AdMob path: true when show starts, false when the ad closes.
     */
    public static boolean IsRewardedVideoWatching;

    /**
     * Set by onRewarded and read on close to choose between viewed and canceled, then reset for
     * the next ad.
     */
    static boolean mIsRewardedVideoWatched ;

    static RewardedVideoAd mAdmobVideoAd ;

    /**
     * Does nothing until startLoadAds has run.
     */
    public static void showReardedAd() {

        if(!isStartLoaded)
            return;

        switch (mRewardAdType) {
            case Vungle:
                // If no Vungle ad is playable, nothing is shown and no callback fires.
                if (VunglePub.getInstance().isAdPlayable()) {
                    if(mShowListener!=null)
                        mShowListener.onShow(mRewardAdType);

                    VunglePub.getInstance().playAd();
                }
                break;
            case Admob:

                // The isLoaded check and show run on the UI thread, so the result of this call is
                // not known when it returns.
                mTarget.runOnUiThread(new Runnable() {
                    public void run() {
                        if(mAdmobVideoAd !=null && mAdmobVideoAd.isLoaded()){
                            IsRewardedVideoWatching = true;
                            // isRewardedAdLoaded now reports false until onRewardedVideoAdLoaded
                            // fires for the next ad.
                            mIsRewardedVideoLoaded = false;

                            if(mShowListener!=null)
                                mShowListener.onShow(mRewardAdType);

                            try {
                                mAdmobVideoAd.show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Vungle asks the SDK and AdMob reads the loaded flag; ForTest or any exception gives false.
     */
    public static boolean isRewardedAdLoaded() {
        boolean ret = false;

        try {
            switch (mRewardAdType) {
                case Vungle:
                    ret = VunglePub.getInstance().isAdPlayable();
                    break;
                case Admob:
                    ret = mIsRewardedVideoLoaded;
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only records values; nothing loads until startLoadAds, which needs mTarget set here for
     * runOnUiThread.
     */
    public static void initRewardedAds(
            Activity target,
            RewardedAdsType rewardAdType,
            String adsUnitID) {

        mTarget = target;

        mFirstRewardAdType = rewardAdType;
        mFirstAdsUnitId = adsUnitID;
    }

    private static boolean isStartLoaded;
    /**
     * Only the first call has any effect; later calls return at once.
     */
    public static void startLoadAds(){

        if(isStartLoaded)
            return;

        isStartLoaded = true;

        reloadRewardedAds(mFirstRewardAdType,mFirstAdsUnitId);
    }

    static final Object mLock = new Object();

    /**
     * Type and unit change at once on the caller's thread, while network setup waits for the UI
     * thread.
     */
    private static void reloadRewardedAds(RewardedAdsType rewardAdType,
                                          String adsUnitID) {

        RewardedAdsType lastType = mRewardAdType;

        mRewardAdType = rewardAdType;
        mAdsUnitID = adsUnitID;

        mTarget.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    switch (mRewardAdType) {
                        case Vungle: {
                            Log.e("RewardedAds", "Start to load Vungle ads ...");
                            // This runs again after every Vungle ad, so existing listeners are
                            // cleared before mVungleListener is set.
                            VunglePub.getInstance().init(mTarget, mAdsUnitID);
                            VunglePub.getInstance().clearEventListeners();
                            VunglePub.getInstance().setEventListeners(mVungleListener);
                        }
                        break;
                        case Admob: {
                            Log.e("RewardedAds", "Start to load Admob ads ...");

                            // A new AdMob instance is fetched on each reload, and its listener is
                            // set before loading so no callback is missed.
                            mAdmobVideoAd= MobileAds.getRewardedVideoAdInstance(mTarget);
                            mAdmobVideoAd.setRewardedVideoAdListener(mAdmobListener);

                            loadAdmobRewardedAd();

                        }
                        break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The fallback is used only when an AdMob load fails; nothing here turns it off again.
     */
    public static void setSecondaryAds(
            RewardedAdsType rewardAdType,
            String adsUnitID) {

        mIsSecondaryAdsEnable = true;
        mSecondaryRewardAdType = rewardAdType;
        mSecondaryAdsUnitId = adsUnitID;
    }

    /**
     * Forwards the Activity resume to the network in use.
     */
    public static void onActivityResume() {

        if(!isStartLoaded)
            return;

        switch (mRewardAdType) {
            case Vungle:
                VunglePub.getInstance().onResume();
                break;
            case Admob:
                if(mAdmobVideoAd !=null){
                    mAdmobVideoAd.resume(mTarget);
                }
                break;
            default:
                break;
        }
    }

    public static void onActivityPause() {

        if(!isStartLoaded)
            return;

        switch (mRewardAdType) {
            case Vungle:
                VunglePub.getInstance().onPause();
                break;
            case Admob:
                if(mAdmobVideoAd !=null) {
                    mAdmobVideoAd.pause(mTarget);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only AdMob has anything to release here.
     */
    public static void onActivityDestroy(){

        if(!isStartLoaded)
            return;

        switch (mRewardAdType) {
            case Vungle:
                break;
            case Admob:
                if(mAdmobVideoAd !=null) {
                    mAdmobVideoAd.destroy(mTarget);
                }
                break;
            default:
                break;
        }
    }

    public static void setOnRewardedAdShowListener(OnRewardedAdShowListener listener){
        mShowListener = listener;
    }

    /**
     * Starts a load only when none is in progress, an ad object exists and no ad is ready; it runs
     * under mLock because it is called from reloads and from close and failure callbacks.
     */
    private static void loadAdmobRewardedAd(){

        synchronized (mLock) {
            if(!mIsRewardedVideoLoading && mAdmobVideoAd !=null && !mAdmobVideoAd.isLoaded()){
                Log.e("RewardedAds", "Rewarded Ads[Admob] loadAdmobRewardedAd...");
                try {
                    mIsRewardedVideoLoading = true;
                    // getAdRequest builds a request with no extra settings.
                    mAdmobVideoAd.loadAd(mAdsUnitID, getAdRequest(true));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the end of a Vungle ad to native callbacks. For example, a successful view with a click
     * gives viewed and then clicked, and cancel fires only when both flags are false.
     */
    private static EventListener mVungleListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {

            Log.e("RewardedAds", String.format("Rewarded Ads[Vungle] onAdEnd, wasSuccessfulView:{%s},"
                    + "wasCallToActionClicked:{%s} ", wasSuccessfulView, wasCallToActionClicked));

            if(wasSuccessfulView){
                onRewardedAdViewed();
            }

            if(wasCallToActionClicked) { //clicked
                onRewardedAdClicked();
            }

            if(!wasSuccessfulView && !wasCallToActionClicked){
                onRewardedAdCanceled();
            }

            //preload next ads
            reloadRewardedAds(mFirstRewardAdType,mFirstAdsUnitId);
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
            Log.e("Rewarded Ads", "Rewarded Ads[Vungle] onAdUnavailable, reason "+reason);
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Override
        public void onVideoView(boolean b, int i, int i1) {
        }
    };

    /**
     * Turns AdMob events into native callbacks and keeps the loading and loaded flags current.
     */
    private static RewardedVideoAdListener mAdmobListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {

            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewarded");

            mIsRewardedVideoWatched = true;
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdClosed");

            // Closing without an earlier onRewarded counts as a cancel.
            if(mIsRewardedVideoWatched){
                onRewardedAdViewed();
            }else{
                onRewardedAdCanceled();
            }

            mIsRewardedVideoWatched = false;
            IsRewardedVideoWatching = false;

            //preload next ads
            loadAdmobRewardedAd();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Clearing the loading flag first lets loadAdmobRewardedAd start again; error codes
            // not listed leave the message empty.
            String error = "";

            mIsRewardedVideoLoading = false;

            switch (errorCode) {
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    error = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    error = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    error = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    error = "No fill";
                    break;
            }

            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdFailedToLoad, error: " + error);

            // With a secondary network set, every AdMob failure switches to it; without one, a new
            // AdMob load starts at once, with no delay between tries.
            if (mIsSecondaryAdsEnable) {

                Log.e("RewardedAds", "Rewarded Ads[Admob] Changing to another rewarded ad :" + mSecondaryRewardAdType.toString());
                reloadRewardedAds(mSecondaryRewardAdType, mSecondaryAdsUnitId);
            }
            else{//reload and try again

                synchronized (mLock) {

                    mIsRewardedVideoLoaded = false;

                    loadAdmobRewardedAd();
                }
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Log.e("RewardedAds", "Rewarded Ads[Admob] onRewardedVideoAdLoaded!");

            // Under mLock, so loadAdmobRewardedAd sees both flags change together.
            synchronized (mLock){

                mIsRewardedVideoLoaded = true;
                mIsRewardedVideoLoading = false;

            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    /**
     * Networks with fixed ids 0, 1 and 2, returned by getValue.
     */
    public enum RewardedAdsType {
        ForTest(0),
        Vungle(1),
        Admob(2);

        private final int id;
        private RewardedAdsType(int index) {
            this.id = index;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Both branches build an AdRequest with no extra settings.
     */
    private static AdRequest getAdRequest(boolean isForTest) {

        if (isForTest) {
            return new AdRequest.Builder().build();
        }

        return new AdRequest.Builder().build();
    }
}
