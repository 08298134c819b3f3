/*
 * Drives the forgotten-PIN recovery screen under Robolectric. Each test seeds the stored PIN,
 * security question, answer and number in the app preferences, types an answer and a number,
 * presses recover, then checks which screen opens next. In PIN mode the flow goes on into
 * PasswordConfirmActivity until the new PIN is stored. In pattern mode (listpreflock "1") a right
 * answer opens pattern creation, while wrong answers toast, return home and keep the old PIN.
 */
package com.teldedex.androidvaultfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {
    /**
     * Expected value of the validator extra that ForgotActivity puts on the pattern-creation
     * intent; it is compared only as a whole string.
     */
    private static final String VALUE = "com.teldedex.androidvaultfree.valid_ita_tor_va_l";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from PIN 1111, question Pet?, answer Rex and
        // number 4321; commit writes synchronously, so the values are there before the activity
        // reads them.
        TestSupport.myPref().edit().putString("passww", "1111").putString("secq", "Pet?")
                .putString("seca", "Rex").putString("secn", "4321").commit();
    }

    /**
     * Builds and fully starts a new ForgotActivity, fills both answer fields and clicks recover,
     * then returns the activity so callers can check whether it finished.
     */
    private static ForgotActivity answer(String ans, String number) {
        ForgotActivity f = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.secAForgot)).setText(ans);
        ((EditText) f.findViewById(R.id.secNForgot)).setText(number);
        f.findViewById(R.id.buttonForgotRecover).performClick();
        return f;
    }

    // Right answer and number (PIN mode) -> PasswordConfirmActivity stores the new PIN, no SecurityActivity.
    @Test
    public void rightAnswersSetNewPin() {
        ForgotActivity done = answer("Rex", "4321");
        // The stored question is shown with a leading asterisk, so Pet? displays as *Pet?.
        assertEquals("*Pet?", ((TextView) done.findViewById(R.id.secQForgot)).getText().toString());
        assertTrue(done.isFinishing());
        Intent next = TestSupport.nextStarted();
        assertEquals(PasswordConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.teldedex.androidvaultfree.PasswordConfirmActivity", next.getAction());

        PasswordConfirmActivity pc = Robolectric.buildActivity(PasswordConfirmActivity.class, next)
                .setup().get();
        // PasswordConfirmActivity takes the PIN twice; only after the second matching entry of
        // 7777 is passww replaced, and no further screen is started.
        for (int i = 0; i < 2; i++) {
            TestSupport.typeDigits(pc, "7777");
            pc.findViewById(R.id.buttonOk).performClick();
        }
        assertEquals("7777", TestSupport.myPref().getString("passww", null));
        assertTrue(pc.isFinishing());
        assertNull(TestSupport.nextStarted());
    }

    // Pattern mode: right answers open pattern creation; a master word or a wrong number toasts and goes home.
    @Test
    public void patternModeRecoveryAndWrongAnswers() {
        TestSupport.settings().edit().putString("listpreflock", "1").commit();
        answer("Rex", "4321");
        Intent next = TestSupport.nextStarted();
        assertEquals(PatternActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.teldedex.patternlocklib.LockPatternActivity.create_pattern", next.getAction());
        assertEquals(VALUE, next.getStringExtra("com.teldedex.androidvaultfree.valid_ita_tor_key"));

        // Two failing cases: a master word with an empty number, and the right answer with a
        // number off by one (4322 against the stored 4321).
        for (String[] wrong : new String[][] {{"MASTER_PASSWORD", ""}, {"Rex", "4322"}}) {
            ForgotActivity f = answer(wrong[0], wrong[1]);
            assertEquals("Wrong security answers!", ShadowToast.getTextOfLatestToast());
            assertTrue(TestSupport.nextStarted().hasCategory(Intent.CATEGORY_HOME));
            assertTrue(f.isFinishing());
        }
        // Neither failed attempt may change the stored PIN.
        assertEquals("1111", TestSupport.myPref().getString("passww", null));
        assertNull(TestSupport.nextStarted());
    }
}
