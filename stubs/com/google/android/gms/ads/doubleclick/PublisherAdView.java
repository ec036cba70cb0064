/*
 * Stand-in for Google Mobile Ads (an ad service): a banner view that serves a blank ad; loadAd tells
 * its listener onAdLoaded at once and never reaches a network.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private String adUnitId;
	private AdListener listener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(PublisherAdRequest request) {
		Log.i("PublisherAdView", "loadAd " + adUnitId);
		if (listener != null)
			listener.onAdLoaded();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Log.i("PublisherAdView", visibility == VISIBLE ? "banner shown" : "banner hidden");
	}

	public void destroy() {
		listener = null;
	}
}
