/*
 * Loads and displays AdMob ads for one activity: a smart banner placed in a given FrameLayout, and
 * an interstitial that is loaded on demand. startLoadAds must run first; until then the banner
 * setters, getBannerHeight and doRequestFullAd return early. Banner and interstitial events reach
 * one of two shared MyAdListener objects. These record load state and, on failure, retry the same
 * unit up to a cap before switching once to the secondary unit id. Interstitials are built by
 * NewInterstitialTask and loaded when it completes on the UI thread. The flags
 * m_isFullAdRequesting and m_isFullAdFinished decide whether a new request or a show goes ahead.
 */
package cn.fenvotor.toolkit;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/** admob广告管理*/
public class AdmobLibrary {
	private Activity mContext;
	
	private FrameLayout m_frameTarget = null;
	/**
	 * Set once by startLoadAds and never cleared, so loading starts at most once per instance.
	 */
	private boolean isStartLoaded = false;
	
	//the banner unit part
	private AdView m_adView = null;
	private String m_googleBannerId = null;
	private String mSecondaryBannerId = null; //辅助的bannerId，主用的加载失败后会用到
	/**
	 * Chooses which id requestBanner gives a new AdView; the failure listener sets it and nothing
	 * clears it afterwards.
	 */
	private boolean m_isSecondaryBannerUsed = false; //辅助unit是否已经启用
	private boolean m_isBannerAtTop = false;
	/**
	 * Set by the first successful banner load and never reset. From then on banner failures are
	 * ignored and later loads skip the layout update.
	 */
	private boolean m_isBannerLoaded = false;
	/**
	 * Defaults to false, so a newly created banner is hidden (GONE) until setBannerVisible(true)
	 * is called.
	 */
	private boolean m_bannerVisible = false;
	/**
	 * Horizontal half of the banner gravity; it is combined with TOP or BOTTOM from
	 * m_isBannerAtTop whenever the gravity is rebuilt.
	 */
	private int m_HorizontalPos = Gravity.CENTER_HORIZONTAL;
	private FrameLayout.LayoutParams m_layoutInfo;
	/**
	 * Both caps count retries after the first attempt: a banner unit gets 1 + 4 = 5 loads and a
	 * full unit 1 + 3 = 4 before the fallback.
	 */
	public static int MAX_LOAD_BANNER_TRY_TIMES = 4; //最大banner加载尝试次数
	public static int MAX_LOAD_FULL_TRY_TIMES = 3;   //最大全屏加载尝试次数
	/**
	 * Counts banner retries; it is reset only when switching to the secondary unit, not on
	 * success.
	 */
	private int m_BannerLoadTimes = 0;
	
	//the full screen part
	private InterstitialAd m_fullAdUnit = null;
	private String m_googleFullAdId = null;
	private String mSecondaryFullId = null; //辅助的全屏id，主用的加载失败后会用到
	private boolean m_isSecondaryFullUsed = false;   //辅助全屏是否被使用
	private boolean m_isFullAdFinished = false;
	/**
	 * Static, so every instance shares it. It is true from the task's onPreExecute until the
	 * listener reports a load or a failure, and while it is true impRequestFullAd ignores new
	 * requests.
	 */
	private static boolean m_isFullAdRequesting = false;
	/**
	 * Reset only on the switch to the secondary unit, so it carries over between doRequestFullAd
	 * calls. If it already stands at 3 when a new primary request fails, the switch to the
	 * secondary happens at once.
	 */
	private int m_FullLoadTimes = 0;
	
	public static String tag = "AdmobLibrary";

	public AdmobLibrary(Activity activity, FrameLayout frameLayout, String googleBannerId, String googleFullAdId) 
	{
		mContext = activity;
		m_frameTarget = frameLayout;
		m_googleBannerId = googleBannerId;
		m_googleFullAdId = googleFullAdId;
	}
	
	/**设置辅助unit id 当主要的加载失败次数到达设置的MAX_LOAD_BANNER_TRY_TIMES与MAX_LOAD_FULL_TRY_TIMES后启用*/
	public void setSecondaryUnitIds(String secondaryBannerId, String secondaryFullId)
	{
		mSecondaryBannerId = secondaryBannerId;
		mSecondaryFullId = secondaryFullId;
	}
	
	/**
	 * Starts only the banner; the interstitial must be requested through doRequestFullAd. With a
	 * null or empty banner id the instance is still marked started but shows no banner.
	 */
	public void startLoadAds()
	{
		if (isStartLoaded == true)
			return;
		
		isStartLoaded = true;
		if (m_googleBannerId != null && !m_googleBannerId.isEmpty())
		{
			mContext.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					requestBanner(true);
				}});
		}	
	}

	/** show full screen ad*/	
	public void doShowFullAd(boolean waitingForClose)
	{
		// On API 19 devices full ads are neither requested nor shown.
		if (isExcludeFullAdsDevice())
			return;
		
		// Null until a NewInterstitialTask has finished, so nothing can be shown before the first
		// request completes.
		if (m_fullAdUnit == null)
			return;

		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if (m_isFullAdFinished == true && m_fullAdUnit.isLoaded() == true)
					m_fullAdUnit.show();
				else
					Log.i(tag, "no full ad");
				
				// Cleared whether or not an ad was shown, so a new doRequestFullAd is needed
				// before the next show.
				m_isFullAdFinished = false;
				m_isSecondaryFullUsed = false; //下次可能仍走主要
			}});
	}
	
	/**请求全屏广告 */
	public void doRequestFullAd()
	{
		if (isExcludeFullAdsDevice())
			return;
		
		if (isStartLoaded == false)
			return;
		
		// Skips the request while a loaded ad is waiting to be shown; an in-flight request is
		// filtered out by impRequestFullAd.
		if (!m_isFullAdFinished)
		{
			Log.i(tag, "doRequestFullAd");
			m_isSecondaryFullUsed = false; //下次都使用主要的
			impRequestFullAd();
		}
	}
	
	/**request the full ad*/
	private void impRequestFullAd()
	{
		// Also reached from the failure listener for retries; that path clears the flag first so
		// the retry passes this check.
		if (m_isFullAdRequesting)
			return;
		
		// Execution is posted to the UI thread, where the task's onPreExecute and onPostExecute
		// then run.
		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				new NewInterstitialTask(mFullListener).execute();
			}});
	}
	
	/**设置banner位置 top or bottom*/
	public void setBannerIsTop(final boolean isTop)
	{
		if (isStartLoaded == false)
			return;
		
		// The side is stored even without a banner, so the first successful load can apply it.
		m_isBannerAtTop = isTop;
		if (m_adView == null)
			return;
		
		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
				updateLayout(m_layoutInfo);	
			}});
	}
	
	/**设置banner是否可见 */	
	public void setBannerVisible(final boolean isVisible)
	{
		if (isStartLoaded == false)
			return;
		
		// Stored on the caller's thread, even before the banner exists, so a later requestBanner
		// can reapply it.
		m_bannerVisible = isVisible;
		
		if (m_adView == null)
			return;
		
		// The runnable reads the field when it runs, so when several calls are queued the latest
		// value wins.
		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if (m_adView != null)
					m_adView.setVisibility((m_bannerVisible == true) ? View.VISIBLE : View.GONE);	
			}});
	}

	/**获取banner在显示中的高度 */	
	public float getBannerHeight()
	{
		if (isStartLoaded == false)
			return 0.0f;
		
		float heightInPixels = 0.0f;
		// Reports the standard smart-banner height for this activity's screen instead of measuring
		// the view. It returns 0 when the banner is hidden or not yet created.
		if (mContext != null && m_adView != null && (m_adView.getVisibility() == View.VISIBLE))
  			heightInPixels = AdSize.SMART_BANNER.getHeightInPixels(mContext);

		return heightInPixels;
	}
	
	/**设置banner横向位置*/	
	public void setHorizontalAlignment(final int horiPos)
	{
		if (isStartLoaded == false)
			return;
		
		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Codes 0 to 3 select left, centre, right or fill. Any other value keeps the
				// current horizontal alignment but still reapplies the gravity.
				switch(horiPos)
				{
				case 0: //left
					m_HorizontalPos = Gravity.LEFT;
					updateLayout(m_layoutInfo);	
					break;
				case 1: //center
					m_HorizontalPos = Gravity.CENTER;
					break;
				case 2: //right
					m_HorizontalPos = Gravity.RIGHT;
					break;
				case 3: //fill parent
					m_HorizontalPos = Gravity.FILL_HORIZONTAL;
					break;
				}
				
				//banner尚未创建时没有布局参数
				if (m_layoutInfo == null)
					return;
				
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
				updateLayout(m_layoutInfo);		
			}});
	}
	
	/**全屏是否已经加载*/	
	public boolean isFullAdLoaded()
	{
		return m_isFullAdFinished;
	}

	/**加载banner*/
	private void requestBanner(boolean createAdView)
	{
		try {
			// With createAdView false, only a new request is sent to the existing view, as the
			// retry path does.
			if (createAdView == true)
			{
				// When the view is replaced on the switch to the secondary unit, the old one is
				// removed from the frame first.
				if (m_adView != null)
					m_frameTarget.removeView(m_adView);
				
				m_adView = new AdView(mContext);
				// The failure listener sets m_isSecondaryBannerUsed before calling here, so the
				// new view gets the secondary id.
				m_adView.setAdUnitId(m_isSecondaryBannerUsed ? mSecondaryBannerId : m_googleBannerId);
				m_adView.setAdSize(AdSize.SMART_BANNER);
				
				m_layoutInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// A new view always starts bottom-centred. The stored alignment and side are
				// applied when it first loads.
				m_layoutInfo.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				m_adView.setLayoutParams(m_layoutInfo);
				
		    	m_adView.setAdListener(mBannerListener);
		    	m_frameTarget.addView(m_adView);
		    	
		    	// Runs on the UI thread here; it re-stores m_bannerVisible and posts the
		    	// visibility change, which hides the new view unless the banner was made visible.
		    	setBannerVisible(m_bannerVisible);
			}
	    	
	    	m_adView.loadAd(getAdRequest(false));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**更新banner布局*/	
	private void updateLayout(FrameLayout.LayoutParams pLayoutInfo)
	{
    	if (m_adView != null)
    		m_adView.setLayoutParams(pLayoutInfo);
	}
	
	/**返回admob AdRequest 对象*/	
	private static AdRequest getAdRequest(boolean isTest)
	{
		if (isTest)
			return (new AdRequest.Builder()).build();
		
		return (new AdRequest.Builder()).build();
	} //getAdRequest
	
	private static boolean isExcludeFullAdsDevice()
	{
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) //android 4.4
			return true;
		
		return false;
	}
		
	/**
	 * Tells a shared MyAdListener which branch of its callbacks to take.
	 */
	enum AdmobShowType
	{
		Banner,
		Full
	};
	
	/**
	 * mBannerListener and mFullListener each hold one instance, and every AdView and
	 * InterstitialAd created here reports to the matching one.
	 */
	class MyAdListener extends AdListener
	{
		AdmobShowType mShowType = AdmobShowType.Banner;
		
		MyAdListener(AdmobShowType showType)
		{
			mShowType = showType;
		}
		
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			
			switch(mShowType)
			{
			case Banner:
				// Only the first banner load applies the stored side and alignment and calls
				// FunctionLibrary.onBannerShow; later refreshes pass through.
				if (!m_isBannerLoaded) {
        			m_isBannerLoaded = true;

                	mContext.runOnUiThread(new Runnable(){
	    	        	@Override
	    	            public void run() {
	    	        		Log.i(tag, String.format("banner recv for unit id: %s !", m_adView.getAdUnitId()));
	                		m_frameTarget.requestLayout();
	                		m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
	                		m_adView.setLayoutParams(m_layoutInfo);
	    	        	}});
    				
                	FunctionLibrary.onBannerShow();
        		}
				break;

			case Full:
				// Lets doShowFullAd show this unit, and makes doRequestFullAd skip new requests
				// until the ad is shown.
				m_isFullAdRequesting = false;
				m_isFullAdFinished = true;
				Log.i(tag, String.format("full onAdLoaded for unit id: %s !", m_fullAdUnit.getAdUnitId()));
				break;
			}

		}
		
		@Override
		public void onAdFailedToLoad(int errCode) {
			// Once any banner has loaded, failures of later refreshes cause no retry or switch.
			if (mShowType == AdmobShowType.Banner && m_isBannerLoaded == true)
				return;
			
			if (mShowType == AdmobShowType.Full)
			{
				// Detaches the shared listener from the failed unit; any retry builds a new
				// InterstitialAd through NewInterstitialTask.
				m_fullAdUnit.setAdListener(null);
				m_isFullAdFinished = false;
				m_isFullAdRequesting = false;
			}
			
			String failReason = "??????";
			switch(errCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            	failReason = "Internal error";
                break;
        	case AdRequest.ERROR_CODE_INVALID_REQUEST:
        		failReason = "Invalid request";
            	break;
        	case AdRequest.ERROR_CODE_NETWORK_ERROR:
        		failReason = "Network Error";
            	break;
        	case AdRequest.ERROR_CODE_NO_FILL:
        		failReason = "No fill";
            	break;
            }
			
			if (mShowType == AdmobShowType.Banner) {
				Log.e(tag, "banner onAdFailedToLoad->reason:" + failReason);
				
				//switch to secondary banner unit or re-load main unit
				if (m_BannerLoadTimes < MAX_LOAD_BANNER_TRY_TIMES) {
					m_BannerLoadTimes++; //try again
					
					Log.i(tag, "try to load banner " + m_BannerLoadTimes + " time...");
					requestBanner(false);
	        	}else if (!m_isSecondaryBannerUsed && mSecondaryBannerId != null && !mSecondaryBannerId.isEmpty()) {
	        		m_isSecondaryBannerUsed = true;
					m_BannerLoadTimes = 0;
					
					Log.i(tag, "change to secondary banner unit: " + mSecondaryBannerId);
					// The old view's listener is removed before requestBanner(true) replaces the
					// view, so its later events don't reach the shared listener.
					m_adView.setAdListener(null);
					requestBanner(true);
	        	}
			} else if (mShowType == AdmobShowType.Full) {
				Log.e(tag, "full onAdFailedToLoad->reason:" + failReason);
				// Same scheme for full ads: 1 + 3 primary attempts, then the secondary unit.
				// NewInterstitialTask reads the flag set below in doInBackground.
				if (m_FullLoadTimes < MAX_LOAD_FULL_TRY_TIMES) {
					m_FullLoadTimes++; //try again
					
					Log.i(tag, "try to load full " + m_FullLoadTimes + " time...");
					impRequestFullAd();
				}else if (!m_isSecondaryFullUsed && mSecondaryFullId != null && !mSecondaryFullId.isEmpty()) {
					m_isSecondaryFullUsed = true;
					m_FullLoadTimes = 0;
					
					Log.i(tag, "change to secondary full unit ...");
					impRequestFullAd();
				}
			}
		}
		
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			
			if (mShowType == AdmobShowType.Full)
			{
				
			}
		}
		
	};
	
	/**
	 * These are field initializers, so both listeners exist before the constructor body runs.
	 */
	private MyAdListener mFullListener = new MyAdListener(AdmobShowType.Full);
	private MyAdListener mBannerListener = new MyAdListener(AdmobShowType.Banner);
	
	/**
	 * Builds the InterstitialAd in doInBackground, using the id chosen by m_isSecondaryFullUsed
	 * and the given listener. It then stores and loads the unit in onPostExecute on the UI thread.
	 */
	class NewInterstitialTask extends AsyncTask<Void, Integer, InterstitialAd>
	{
		AdListener mListener = null;
		NewInterstitialTask(AdListener listener)
		{
			super();
			mListener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a request in flight; the listener clears the flag on load or failure.
			m_isFullAdRequesting = true;
		}

		@Override
		protected InterstitialAd doInBackground(Void... params) {
			try {
				InterstitialAd adUnit = new InterstitialAd(mContext);
				adUnit.setAdUnitId(m_isSecondaryFullUsed ? mSecondaryFullId : m_googleFullAdId);
				adUnit.setAdListener(mListener);
				return adUnit;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(InterstitialAd result) {
			super.onPostExecute(result);
			
			if (result != null) {
				try {
					// The new unit replaces any earlier one before loading; the shared listener
					// then reports its result.
					m_fullAdUnit = result;
					
					m_fullAdUnit.loadAd(getAdRequest(true));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	};
}
