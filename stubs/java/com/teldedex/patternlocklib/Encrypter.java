// Stand-in for the pattern lock library: a small working replacement, not the original.
package com.teldedex.patternlocklib;

import android.content.Context;

/** Turns a pattern (cell indices '0'..'8' in the order picked) into stored text and back. */
public interface Encrypter {

	String encrypt(Context context, String pattern);

	String decrypt(Context context, String encrypted);
}
