// Stand-in for the pattern lock library (perseus name): a small working replacement, not the original.
package com.perseus.patternlocklib;

public class LockPatternActivity extends com.teldedex.patternlocklib.LockPatternActivity {
}
