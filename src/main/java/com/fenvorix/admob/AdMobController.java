/*
 * Manages one AdMob banner and one interstitial ad for an Android activity through static state,
 * doing all view work on the UI thread. tryCreateBanner finds any earlier banner by its view id,
 * destroys it and removes its wrapping layout, then adds a new full-screen RelativeLayout holding
 * a newly configured PublisherAdView and starts a load. The banner listener reports back to the
 * caller through the stored Handler using the two status codes. The visibility, destroy and query
 * methods find the banner again by view id, so they must get the id that was used at creation. The
 * interstitial is rebuilt on each request and must be requested before ShowInterstitialAd is
 * called.
 */
package com.fenvorix.admob;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdMobController {

	private static final boolean DEBUG = true;
	private static final String CBF_BANNER_AD = "ResultBanner";
	private static final String CBF_INTERSTITIAL_AD = "ResultIntersitial";
	private static final String GAME_OBJECT = "AdmobAndroidEvent";

	// status code
	public static int AD_STATUS_REFRESH = 2200; // 광고 갱신
	public static int AD_STATUS_CLICKED = 2201; // 유료 광고 클릭

	/**
	 * Replaced on every interstitial request and null until the first request's UI-thread runnable
	 * has run.
	 */
	public static InterstitialAd interstitialAd;

	static String TAG = "AdBannerController";
	private static int position = 0;
	/**
	 * Set true each time a banner is created and cleared on its first successful load.
	 */
	static boolean isLoad = true;

	/**
	 * Receives status messages from the banner listener; while null, no messages are sent.
	 */
	static Handler handle = null;

	static boolean isClicked = false;

	/**
	 * Wrapper of the most recently created banner, read by setPositionTest.
	 */
	static RelativeLayout layout;
	static final int bannerViewId = 1713033990;

	/**
	 * Must be called after requestInterstitalAd's runnable has created interstitialAd; the assert
	 * only fires when assertions are enabled.
	 */
	public static void ShowInterstitialAd() {

		assert (null != interstitialAd) : "interstitialAd is null";
		interstitialAd.show();
	}

	/**
	 * The Handler is stored right away on the caller's thread, while the view work is posted to
	 * the UI thread. layoutParam goes to RelativeLayout.setGravity, so it is a Gravity value, and
	 * adSize fixes the banner size.
	 */
	public static void tryCreateBanner(final Activity activity,
			Handler _handle, final String publisher, final String testDevice,
			final int layoutParam, final AdSize adSize, final int id) {
		Log.i(TAG, "Fenvorix admob V1.130626_2");
		handle = _handle;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				PublisherAdView adBanner = activity.findViewById(id);
				Log.i(TAG, "adBanner start:"+adBanner);
				// An existing banner with this id is destroyed and its parent wrapper is removed
				// from the content view, so repeated calls replace the banner instead of stacking
				// layouts.
				if (adBanner != null) {
					adBanner.destroy();
					ViewGroup oldLayout = (ViewGroup) adBanner.getParent();
					((ViewGroup) oldLayout.getParent()).removeView(oldLayout);
					adBanner = null;
				}
				if (adBanner == null) {
					isLoad = true;
					// The wrapper fills the content area and its gravity places the banner; for
					// example, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL puts it bottom center.
					layout = new RelativeLayout(activity);
					activity.addContentView(layout, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT));
					layout.setGravity(layoutParam);

					// 공통 속성
					adBanner = new PublisherAdView(activity);
					adBanner.setAdSizes(adSize);
					adBanner.setAdUnitId(publisher);
					// Giving the view this id is what lets the other methods find it with
					// findViewById(id).
					adBanner.setId(id);

					layout.addView(adBanner);
					adBanner.setAdListener(new AdListener() {
						// 1. 광고가 로드됨
						@Override
						public void onAdLoaded() {
							PrintDebug("(onAdLoaded) ");
							if (isLoad) {
								isLoad = false;
							}

							// Every successful load, including later refreshes, sends
							// AD_STATUS_REFRESH.
							if (handle != null)
								handle.sendEmptyMessage(AD_STATUS_REFRESH);
						}

						// 2. 광고가 로드되지 않음
						@Override
						public void onAdFailedToLoad(int errorCode) {
							PrintDebug("(onAdFailedToLoad) ");
						}

						// 3. 새로운 액티비티를 표시
						@Override
						public void onAdOpened() {
							PrintDebug("(onAdOpened) ");
						}

						// 4. 활성화되어 있는 광고를 제거하고, 유저가 어플리케이션으로
						// 돌아옴
						@Override
						public void onAdClosed() {
							PrintDebug("(onAdClosed) ");
						}

						// 5. 사용자가 어플리케이션에서 나갔음
						@Override
						public void onAdLeftApplication() {
							PrintDebug("(onAdLeftApplication) ");
							// AD_STATUS_CLICKED is sent only when isClicked is already set, and
							// the flag is then reset so one click gives one message.
							if (isClicked) {
								if (handle != null)
									handle.sendEmptyMessage(AD_STATUS_CLICKED);

								isClicked = false;
							}
						}
					});

				}

				if (adBanner != null) {
					PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
					adBanner.loadAd(adRequest);
				}
			}

		});
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the banner keeps its space in the layout.
	 */
	public static void setVisible(final Activity activity,
			final boolean isVisible, final int id) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PublisherAdView adBanner = activity.findViewById(id);
				if (adBanner != null) {
					if (isVisible) {
						adBanner.setVisibility(View.VISIBLE);
					} else {
						adBanner.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * The int goes straight to setVisibility, so callers pass View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	public static void SetVisible(final Activity activity, final int visible,
			final int id) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PublisherAdView adBanner = activity.findViewById(id);
				if (adBanner != null) {
					adBanner.setVisibility(visible);
					PrintDebug("SetVisible:" + visible);
				}
			}
		});
	}

	/**
	 * Releases the ad but leaves the view and its wrapper in the hierarchy, so IsVisible still
	 * returns true afterwards; a later tryCreateBanner with the same id removes them.
	 */
	public static void Destroy(final Activity activity, final int id) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PublisherAdView adBanner = activity.findViewById(id);
				if (adBanner != null) {
					adBanner.destroyDrawingCache();
					adBanner.destroy();
				}
			}
		});

	}

	/**
	 * Only checks that a view with this id exists, not its visibility, and runs on the caller's
	 * thread.
	 */
	public static boolean IsVisible(Activity activity, int id) {
		PublisherAdView adBanner = activity.findViewById(id);
		return adBanner != null;
	}

	/**
	 * A new InterstitialAd replaces the earlier one before loading, so an ad that was loaded but
	 * not yet shown is dropped.
	 */
	public static void requestInterstitalAd(final Activity activity,
			final String publisherId, final boolean isAuto) {
		PrintDebug("(requestInterstitalAd) publisherId : " + publisherId);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				SetInterstitialAd(activity, publisherId, isAuto);

				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
		});
	}

	public static void requestInterstitalAd(final Activity activity,
			final String publisherId, final String testDevice, final boolean isAuto) {
		PrintDebug("(requestInterstitalAd) publisherId : " + publisherId);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				SetInterstitialAd(activity, publisherId, isAuto);

				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
		});
	}

	/**
	 * Builds a new InterstitialAd bound to the activity with the given ad unit id.
	 */
	private static void SetInterstitialAd(final Activity activity,
			String publisherId, final boolean isAuto) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(publisherId);
		interstitialAd.setAdListener(new AdListener() {
		});
	}

	// Debug출력
	public static void PrintDebug(String msg) {
		if (DEBUG) {
			Log.v(TAG, msg);
		}
	}

	/**
	 * Copies the wrapper's params with a -100 left margin and applies them as FrameLayout params,
	 * shifting the banner 100 pixels left. It needs layout from tryCreateBanner and must run on
	 * the UI thread.
	 */
	public static void setPositionTest() {
		ViewGroup.MarginLayoutParams layout_position = new ViewGroup.MarginLayoutParams(
				layout.getLayoutParams());
		layout_position.setMargins(-100, 0, 0, 0); // layout을 위치시킬 여백 (왼쪽 -100)

		// 위에서 설정한 좌표대로 이동시킨다.
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				layout_position));
	}

}
