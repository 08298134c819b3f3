// Stand-in for the Google Analytics SDK: a small do-nothing replacement, not the original.
package com.google.android.gms.analytics;

import java.util.Map;

/** Sends nothing anywhere. */
public class Tracker {

	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
	}
}
