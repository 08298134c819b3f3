// Stand-in for the pattern lock library (perseus name): a small working replacement, not the original.
package com.perseus.patternlocklib.prefs;

public class DisplayPrefs extends com.teldedex.patternlocklib.prefs.DisplayPrefs {
}
