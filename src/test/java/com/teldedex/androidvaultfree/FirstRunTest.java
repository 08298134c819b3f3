/*
 * Follows first run from AndVaultMain with no stored PIN, through PasswordConfirmActivity and
 * SecurityActivity, and checks what each screen stores and which screen it starts next. enter
 * types digits through TestSupport and presses OK. confirm and the inline intents add the
 * VALID_KEY pair that both screens are started with. Further tests cover which recovery fields
 * enable Save and how the PIN screen refuses bad input.
 */
package com.teldedex.androidvaultfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * These match the key and value PasswordConfirmActivity checks in onCreate. Without them that
     * screen finishes at once.
     */
    private static final String KEY = "com.teldedex.androidvaultfree.valid_ita_tor_key";
    private static final String VALUE = "com.teldedex.androidvaultfree.valid_ita_tor_va_l";

    private static void enter(Activity a, String pin) {
        TestSupport.typeDigits(a, pin);
        a.findViewById(R.id.buttonOk).performClick();
    }

    /**
     * Lets each test choose the action, either the first-run one or the plain one.
     */
    private static PasswordConfirmActivity confirm(String action) {
        Intent i = new Intent(action);
        i.setClass(TestSupport.app(), PasswordConfirmActivity.class);
        i.putExtra(KEY, VALUE);
        return Robolectric.buildActivity(PasswordConfirmActivity.class, i).setup().get();
    }

    private static void fill(Activity a, String q, String ans, String n) {
        ((EditText) a.findViewById(R.id.secQ)).setText(q);
        ((EditText) a.findViewById(R.id.secA)).setText(ans);
        ((EditText) a.findViewById(R.id.secN)).setText(n);
    }

    // No PIN: AndVaultMain -> new PIN twice -> SecurityActivity -> saved, backup mail chooser.
    @Test
    public void firstRunSetsPinThenRecoveryData() {
        // No PIN is stored in this test, so start-up goes to PIN setup under the first-run action.
        Robolectric.buildActivity(AndVaultMain.class).setup();
        Intent next = TestSupport.nextStarted();
        assertEquals(PasswordConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SecurityActivity.STARTSECACT, next.getAction());

        // The started intent is passed back unchanged, so it must carry the VALID_KEY pair, or
        // onCreate would finish before the keypad exists.
        PasswordConfirmActivity pc = Robolectric.buildActivity(PasswordConfirmActivity.class, next)
                .setup().get();
        // Two matching rounds store 2580 under passww. Because the action is the first-run one,
        // the screen then goes on to SecurityActivity.
        enter(pc, "2580");
        enter(pc, "2580");
        assertEquals("2580", TestSupport.myPref().getString("passww", null));
        assertTrue(pc.isFinishing());
        Intent sec = TestSupport.nextStarted();
        assertEquals(SecurityActivity.class.getName(), sec.getComponent().getClassName());

        SecurityActivity sa = Robolectric.buildActivity(SecurityActivity.class, sec).setup().get();
        Button save = (Button) sa.findViewById(R.id.buttonSecSave);
        // Save starts disabled and becomes enabled once a question, an answer and a 4-digit number
        // are filled in. The hint is optional but is still saved.
        assertFalse(save.isEnabled());
        fill(sa, "Pet?", "Rex", "4321");
        ((EditText) sa.findViewById(R.id.secH)).setText("dog");
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals("Pet?", TestSupport.myPref().getString("secq", null));
        assertEquals("Rex", TestSupport.myPref().getString("seca", null));
        assertEquals("4321", TestSupport.myPref().getString("secn", null));
        assertEquals("dog", TestSupport.myPref().getString("hint", null));
        // After saving, a chooser wraps an ACTION_SEND intent whose text includes the answer.
        Intent chooser = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Your Answer: Rex"));
        assertTrue(sa.isFinishing());
    }

    // Save needs question, answer and exactly 4 digits.
    @Test
    public void saveEnabledOnlyWithAllRecoveryFields() {
        Intent i = new Intent(SecurityActivity.STARTSECACT);
        i.setClass(TestSupport.app(), SecurityActivity.class);
        i.putExtra(KEY, VALUE);
        SecurityActivity sa = Robolectric.buildActivity(SecurityActivity.class, i).setup().get();
        Button save = (Button) sa.findViewById(R.id.buttonSecSave);
        // Each case changes one field of the valid set, for example 432 instead of 4321, so any
        // single bad field keeps Save disabled.
        fill(sa, "Pet?", "Rex", "432");
        assertFalse(save.isEnabled());
        fill(sa, "", "Rex", "4321");
        assertFalse(save.isEnabled());
        fill(sa, "Pet?", "", "4321");
        assertFalse(save.isEnabled());
        fill(sa, "Pet?", "Rex", "4321");
        assertTrue(save.isEnabled());
    }

    // Empty PIN and differing PINs are refused with a toast and store nothing.
    @Test
    public void confirmRefusesEmptyAndMismatchedPins() {
        PasswordConfirmActivity pc = confirm("com.teldedex.androidvaultfree.PasswordConfirmActivity");
        // An empty OK is refused before any round starts. Then 1234 followed by 1243 fails the
        // second round and resets, leaving nothing stored and the screen still open.
        enter(pc, "");
        assertEquals("Password can not be empty!", ShadowToast.getTextOfLatestToast());
        enter(pc, "1234");
        enter(pc, "1243");
        assertEquals("Passwords do not match!", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.myPref().contains("passww"));
        assertFalse(pc.isFinishing());
    }

    // Without the valid extra it finishes at once.
    @Test
    public void confirmWithoutValidKeyFinishes() {
        Intent i = new Intent(SecurityActivity.STARTSECACT);
        i.setClass(TestSupport.app(), PasswordConfirmActivity.class);
        // Only create is run, because onCreate finishes before any layout is set, and nothing is
        // started.
        PasswordConfirmActivity pc = Robolectric.buildActivity(PasswordConfirmActivity.class, i)
                .create().get();
        assertTrue(pc.isFinishing());
        assertNull(TestSupport.nextStarted());
    }
}
