// Stand-in for the pattern lock library (perseus name): a small working replacement, not the original.
package com.perseus.patternlocklib.prefs;

public class SecurityPrefs extends com.teldedex.patternlocklib.prefs.SecurityPrefs {
}
