// Stand-in for the AdMob SDK: a small do-nothing replacement, not the original.
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
