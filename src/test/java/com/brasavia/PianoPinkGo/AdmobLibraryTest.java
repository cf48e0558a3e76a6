/*
 * Runs AdmobLibrary under Robolectric against the ad classes in this build, whose loads accept
 * only unit ids of the form ca-app-pub-digits/digits and answer 100 ms later on the main looper.
 * Each test starts AppActivity, takes its library and advances time with idle; the banner and
 * interstitial are read from private fields by reflection, and load attempts are counted from the
 * library's log lines.
 */
package com.brasavia.PianoPinkGo;

import static com.brasavia.PianoPinkGo.AppActivityTest.gameHeard;
import static com.brasavia.PianoPinkGo.AppActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvotor.toolkit.AdmobLibrary;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdmobLibraryTest {
    static final String BAD_UNIT_ID = "not-a-unit";

    AppActivity activity;
    AdmobLibrary admob;
    FrameLayout frame;

    @Before
    public void launch() {
        // The interstitial's AsyncTask does its background work when the task is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        admob = activity.mAdmobLibrary;
        // Not attached to the activity; only libraries the tests build themselves draw into it, so
        // the activity's own banner frame is left alone.
        frame = new FrameLayout(activity);
        idle();
    }

    AdView banner() {
        // Read by field name through reflection, so renaming m_adView in AdmobLibrary breaks every
        // banner check here.
        return (AdView) ReflectionHelpers.getField(admob, "m_adView");
    }

    int bannerGravity() {
        return ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity;
    }

    InterstitialAd fullAd(AdmobLibrary library) {
        return ReflectionHelpers.getField(library, "m_fullAdUnit");
    }

    /** A new library on the sample banner, started from the game's thread so its banner is not built yet. */
    void startOnGameThread() throws InterruptedException {
        admob = new AdmobLibrary(activity, frame, AppActivity.BANNER_UNIT_ID, null);
        Thread game = new Thread(admob::startLoadAds);
        game.start();
        // join only waits for startLoadAds to return; the main looper is not idled, so anything it
        // posted there stays queued until the caller's idle.
        game.join();
    }

    long logged(String prefix) {
        // ShadowLog keeps every line of the test, so counts add up over libraries: in
        // failingBannerIsRetriedThenReplacedBySecondaryUnit the second library takes the total
        // from MAX_LOAD_BANNER_TRY_TIMES to twice that.
        return ShadowLog.getLogsForTag(AdmobLibrary.tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    @Test
    public void bannerPlacementFollowsSideAndAlignment() throws InterruptedException {
        admob.setBannerIsTop(true);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, bannerGravity());
        // As these asserts map them, 0 aligns left, 2 right and 3 fills the width; the side keeps
        // the last setBannerIsTop.
        admob.setHorizontalAlignment(0);
        assertEquals(Gravity.TOP | Gravity.LEFT, bannerGravity());
        admob.setHorizontalAlignment(2);
        assertEquals(Gravity.TOP | Gravity.RIGHT, bannerGravity());
        admob.setBannerIsTop(false);
        admob.setHorizontalAlignment(3);
        assertEquals(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, bannerGravity());
        // Values outside 0 to 3 keep the last alignment.
        admob.setHorizontalAlignment(4);
        assertEquals(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, bannerGravity());

        // The game's thread asks for the top before the UI thread has built the banner.
        startOnGameThread();
        admob.setBannerIsTop(true);
        idle();
        // The top request made before the build still holds once idle has let the banner be built.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, bannerGravity());
    }

    @Test
    public void bannerHeightIsSmartBannerHeightWhileVisible() throws InterruptedException {
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(0f, admob.getBannerHeight(), 0f);
        admob.setBannerVisible(true);
        assertEquals(View.VISIBLE, banner().getVisibility());
        // The height follows AdSize's smart-banner rule: for a screen 600 dp high at density 2
        // that is 50 dp, or 100 px.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity), admob.getBannerHeight(), 0f);
        admob.setBannerVisible(false);
        assertEquals(0f, admob.getBannerHeight(), 0f);

        // The game's thread asks for it before the UI thread has built the banner.
        startOnGameThread();
        admob.setBannerVisible(true);
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void interstitialLoadsAndIsUsedUpByShow() {
        // A show with nothing requested yet; the count at the end asserts it logged no 'no full
        // ad' line.
        admob.doShowFullAd(false);
        admob.doRequestFullAd();
        idle();
        assertTrue(admob.isFullAdLoaded());
        InterstitialAd ad = fullAd(admob);
        assertEquals(AppActivity.FULL_UNIT_ID, ad.getAdUnitId());
        assertTrue(ad.isLoaded());

        // Showing uses the ad up: InterstitialAd.show clears its loaded flag, and the library
        // reports not loaded either.
        admob.doShowFullAd(false);
        assertFalse(ad.isLoaded());
        assertFalse(admob.isFullAdLoaded());
        assertEquals(0, logged("no full ad"));
        // Only this third show, with nothing loaded, logs 'no full ad'.
        admob.doShowFullAd(false);
        assertEquals(1, logged("no full ad"));
    }

    @Test
    public void callsBeforeStartLoadAdsDoNothing() {
        AdmobLibrary library = new AdmobLibrary(activity, frame, AppActivity.BANNER_UNIT_ID, AppActivity.FULL_UNIT_ID);
        // Both calls come before startLoadAds and leave no interstitial, no banner view and zero
        // height.
        library.setHorizontalAlignment(0);
        library.doRequestFullAd();
        idle();
        assertNull(fullAd(library));
        assertEquals(0, frame.getChildCount());
        assertEquals(0f, library.getBannerHeight(), 0f);

        library.startLoadAds();
        idle();
        admob = library;
        admob.setBannerIsTop(true);
        // The left alignment asked for before the start was dropped: the banner comes out
        // centered.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, bannerGravity());
    }

    @Test
    public void failingBannerIsRetriedThenReplacedBySecondaryUnit() {
        AdmobLibrary library = new AdmobLibrary(activity, frame, BAD_UNIT_ID, null);
        library.setSecondaryUnitIds(AppActivity.BANNER_UNIT_ID, null);
        // BAD_UNIT_ID fails AdRequest's unit-id check on every try.
        library.startLoadAds();
        idle();
        // The failing unit and the secondary together log exactly MAX_LOAD_BANNER_TRY_TIMES
        // attempts, and the frame then holds one AdView, on the secondary unit.
        assertEquals(AdmobLibrary.MAX_LOAD_BANNER_TRY_TIMES, logged("try to load banner"));
        assertEquals(1, frame.getChildCount());
        assertEquals(AppActivity.BANNER_UNIT_ID, ((AdView) frame.getChildAt(0)).getAdUnitId());
        // 2 counts the activity's banner from launch plus this one; the game log spans the whole
        // test.
        assertEquals(2, gameHeard("onBannerShow"));

        // Without a secondary unit the failing banner stays after its retries.
        FrameLayout other = new FrameLayout(activity);
        new AdmobLibrary(activity, other, BAD_UNIT_ID, null).startLoadAds();
        idle();
        assertEquals(2 * AdmobLibrary.MAX_LOAD_BANNER_TRY_TIMES, logged("try to load banner"));
        assertEquals(BAD_UNIT_ID, ((AdView) other.getChildAt(0)).getAdUnitId());
        // Still 2: the banner that never loaded does not tell the game.
        assertEquals(2, gameHeard("onBannerShow"));
    }

    @Test
    public void failingInterstitialIsRetriedThenSecondaryUnitLoads() {
        AdmobLibrary library = new AdmobLibrary(activity, frame, null, BAD_UNIT_ID);
        library.setSecondaryUnitIds(null, AppActivity.FULL_UNIT_ID);
        library.startLoadAds();
        library.doRequestFullAd();
        idle();
        assertEquals(AdmobLibrary.MAX_LOAD_FULL_TRY_TIMES, logged("try to load full"));
        // After MAX_LOAD_FULL_TRY_TIMES logged attempts the interstitial is loaded on the
        // secondary unit.
        assertTrue(library.isFullAdLoaded());
        assertEquals(AppActivity.FULL_UNIT_ID, fullAd(library).getAdUnitId());
    }
}
