// Stand-in for the AdMob SDK: a small do-nothing replacement, not the original.
// It shows no ad and reaches no network.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private boolean mLoading;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		mLoading = true;
	}

	public void stopLoading() {
		mLoading = false;
	}

	public void destroy() {
		mLoading = false;
	}

	/** True after loadAd until stopLoading or destroy. */
	public boolean isLoading() {
		return mLoading;
	}
}
