/*
 * Shows a numeric PIN lock screen over a blocked app and either lets the user through or sends
 * them to the home screen. onCreate applies the theme and window flags, loads the stored PIN, and
 * shows the blocked app's label and icon from the intent extras. Each keypad press in onClick adds
 * to or trims the typed string, and any exact match calls finalStuff, which may run extra actions
 * chosen by the intent, then finishes. Back, the back button, and a third failed OK all lead to
 * goHome. State is shared through static fields (cont, activity, pass, pro_enabled) and the
 * "MyPref" preferences.
 */
package com.teldedex.androidvaultfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class PasswordActivity extends Activity {
	/**
	 * Keys for intent extras. onCreate reads the blocked package with a literal string equal to
	 * BlockedPackageName, so renaming this constant alone would not change that lookup.
	 */
	public static final String BlockedSettings = "blockedSettings";
	public static final String BlockedPackageName = "blockedPackageName";
	public static final String BlockedAppName = "blockedAppName";
	/**
	 * Preference key in the "MyPref" file that holds the PIN. It is read here but never written in
	 * this class.
	 */
	public static final String PASWW = "passww";
	static boolean mIsAfterAdminPermissionSettings = false;
	/**
	 * Intent actions that, when the promo flag is set, make a correct PIN also turn on mobile data
	 * (this action) or Wi-Fi (the next one).
	 */
	public static final String ACTION_COMPARE_PASSWORD_FOR_DATA = "com.teldedex.androidvaultfree.compare_password_data";
	public static final String ACTION_COMPARE_PASSWORD_FOR_WIFI = "com.teldedex.androidvaultfree.compare_password_wifi";

	/**
	 * Boolean preference read in onCreate into pro_enabled. It gates the data and Wi-Fi actions
	 * that run after a correct PIN.
	 */
	private final String PROMO_ENTERED = "promoentered";
    /**
     * Static, so it keeps the value read by the most recently created instance.
     */
    private static boolean pro_enabled = false;
      /**
       * Visible field that shows the digits masked. It is kept in step with password by appending
       * and trimming together.
       */
      private EditText numbers;

	/**
	 * Digits typed so far, compared with the PIN after every key press. It is cleared only after a
	 * wrong OK, or when a new activity instance starts.
	 */
	private String password = "";
	/**
	 * Stored PIN used by the digit and delete keys. It is static and loaded once in onCreate,
	 * while the OK key re-reads preferences instead.
	 */
	private static String pass = "pass";
	/**
	 * Label of the blocked app. It is empty when no package extra is given, and it is added to the
	 * failure log only when longer than one character.
	 */
	private String appName = "";
	private static Activity activity;
    private String prefName = "MyPref";
	private SharedPreferences prefs;


	/**
	 * Counts OK presses starting at 1 and is incremented before the check. The wrong presses give
	 * 2 and then 3, which only clear the field, and the third gives 4, which is greater than 3 and
	 * triggers the lockout.
	 */
	int retries = 1;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Reset per instance so each new lock screen gets three OK attempts.
            retries = 1;
            // cont and activity are static and point to the latest instance. The click handler and
            // goHome use them instead of this.
            cont = this;
            activity = this;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Theme comes from the default shared preferences, not "MyPref". "0" gives the black
            // theme, "1" the white one, and any other value keeps the manifest theme.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cont.getApplicationContext());
            String theme = preferences.getString("theme", "0");
            if (theme.equals("0")) {
                setTheme(R.style.Theme_BlackCode);
            } else if (theme.equals("1")) {
                setTheme(R.style.Theme_WhiteCode);
            }
            // Makes the window full screen with the system alert window type so it shows above
            // other apps. Any exception is ignored and the screen continues as a normal activity.
            try {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } catch (Exception e) {
            }
            setContentView(R.layout.password);
            prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // Read on every create, so a change to the promo flag takes effect on the next lock
            // screen.
            pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
            numbers = (EditText) findViewById(R.id.numberField);
            // Number input plus the password transformation shows dots instead of the digits
            // typed.
            numbers.setInputType(InputType.TYPE_CLASS_NUMBER);
            numbers.setTransformationMethod(PasswordTransformationMethod.getInstance());
            prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // Shows the user's stored hint. When none is saved, the literal "hint" appears.
            numbers.setHint(prefs.getString("hint", "hint"));
            ImageView iv = (ImageView) findViewById(R.id.password_app_icon);
            TextView tv = (TextView) findViewById(R.id.password_appname);
            TextView tv2 = (TextView) findViewById(R.id.password_enterpass);
            // In the white theme the dark default text would be hard to read, so the app name and
            // prompt labels are set to black.
            if (theme.equals("1")) {

                tv.setTextColor(Color.BLACK);
                tv2.setTextColor(Color.BLACK);
			}

            prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // When no PIN is saved yet, the default from AndVaultMain.PASDEF is compared instead.
            pass = prefs.getString(PASWW, AndVaultMain.PASDEF);
            

            try {
                // Extras are optional. Without a package name the title and icon keep their layout
                // defaults.
                Bundle bundle = this.getIntent().getExtras();
                if (bundle != null) {
                    String packName = bundle.getString("blockedPackageName");
                    if (packName != null && packName.length() > 0) {
                        Drawable icon = null;
                        // An icon lookup failure, including an Error, is swallowed. The icon stays
                        // null and the launcher icon is used below.
                        try {
                            icon = getPackageManager().getApplicationIcon(packName);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                        PackageManager pm = getApplicationContext().getPackageManager();
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(packName, 0);
                            // getApplicationInfo throws instead of returning null for an unknown
                            // package, so that case goes to the NameNotFoundException handler. The
                            // title, icon and appName then stay unchanged.
                            final String title = ai != null ? pm.getApplicationLabel(ai).toString() : "Application-Locker";
                            appName = ai != null ? pm.getApplicationLabel(ai).toString() : "";
                            tv.setText(title);
                            if (icon != null) {
                                iv.setImageDrawable(icon);
                            } else {
                                iv.setImageResource(R.drawable.ic_launcher);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Underlined "forgot" link. Tapping it opens ForgotActivity over this screen.
            final TextView tv3 = (TextView) findViewById(R.id.forgot);
            tv3.setPaintFlags(tv3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
			tv3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intentActivity = new Intent(cont, ForgotActivity.class);
					cont.startActivity(intentActivity);
				   
					
				}
			});
        } catch (Exception e) {
        }
    }



	/**
	 * Runs after the typed digits match the PIN. It marks success, does the follow-up work chosen
	 * by the intent, then finishes. Both the normal path and the catch path clear AndVaultMain's
	 * first-time flag and finish, so an exception never leaves the lock screen open.
	 */
	public void finalStuff() {
        try {
            // Must be set before finish(), so the onStop that follows sees success and does not
            // close AndVaultMain.fa.
            correct = true;
            VaultUtil.checkRelock(cont);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
            // Welcome toast is on unless the user turned off this default preference.
            boolean welcomeToast = settings.getBoolean("checkBoxshowWelcometoast", true);
            if (welcomeToast) {
                Toast.makeText(getBaseContext(), "Welcome", Toast.LENGTH_LONG).show();
            }
            // This action (a literal, not one of the constants above) also calls
            // ApplockerUtil.bttogg with true after unlocking.
            if ("com.teldedex.androidvaultfree.compare_password_bt".equals(getIntent().getAction())) {
                ApplockerUtil.bttogg(true, cont);
            }
            // When started from the quick notification with the extra equal to its own key, a
            // correct PIN turns the lock off. It saves checkBoxlockenabled as false, then calls
            // MakeNotification and MasterStopVault.
            if (getIntent().hasExtra(QuickNotifClass.CUSTOM_INTENT)) {//from notification
                if (getIntent().getStringExtra(QuickNotifClass.CUSTOM_INTENT).equals(QuickNotifClass.CUSTOM_INTENT)) {
                    try {
                        settings.edit().putBoolean("checkBoxlockenabled", false).commit();
                        VaultUtil.MakeNotification(true, cont);
                        VaultUtil.MasterStopVault(cont);

                    } catch (Exception e) {
                    }
                }
            }
            AndVaultMain.setFirstTime(false);
            finish();
        } catch (Exception e) {
            AndVaultMain.setFirstTime(false);
            finish();
}
	}
	/**
	 * True only between a correct PIN and the next onStop, which resets it. It decides whether
	 * leaving the screen also closes AndVaultMain.fa.
	 */
	boolean correct = false;
	@Override
	public void onStop() {

        // Leaving without a correct PIN, for example by switching apps, closes the main activity
        // too, so it cannot be reached past the lock.
        if (!correct) {
            AndVaultMain.setFirstTime(false);

            try {
                AndVaultMain.fa.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reset and finish on every stop, so the lock screen never stays in the back stack.
        // Returning needs a new instance and a new PIN entry.
        correct = false;
        finish();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Handles all keypad buttons by view id. The switch runs inside one try/catch, so an exception
     * during a press is ignored. Digit keys unlock as soon as the typed string equals the PIN,
     * without OK. For example, with PIN "1234" the fourth press, on 4, calls finalStuff.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.button1: {

                    // The same steps repeat for every digit: append to both password and the
                    // masked field, then test for a match against the static pass.
                    password += "1";
                    numbers.append("1");
                    if (pass.equals(password)) {
                   	 // Extra actions need the promo flag and run before finalStuff. Any failure
                   	 // here, including a null intent action, is swallowed and the unlock still
                   	 // goes ahead.
                   	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                // Devices above API level 9 use one VaultUtil method to enable
                                // mobile data, and older ones use another.
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button2: {
                    password += "2";
                    numbers.append("2");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button3: {
                    password += "3";
                    numbers.append("3");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button4: {
                    password += "4";
                    numbers.append("4");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button5: {
                    password += "5";
                    numbers.append("5");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button6: {
                    password += "6";
                    numbers.append("6");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button7: {
                    password += "7";
                    numbers.append("7");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button8: {
                    password += "8";
                    numbers.append("8");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                case R.id.button9: {
                    password += "9";
                    numbers.append("9");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                // The on-screen back key leaves the same way as the hardware back key.
                case R.id.buttonBack: {
                    goHome();
                    break;
                }
                case R.id.button0: {
                    password += "0";
                    numbers.append("0");
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
                }
                // Delete drops the last character from both the string and the field. On empty
                // input nothing changes.
                case R.id.buttonDel: {
                    if (password.length() > 0) {
                        password = password.subSequence(0, password.length() - 1).toString();
                    }
                    if (numbers.getText().length() > 0) {
                        numbers.setText(numbers.getText().subSequence(0, numbers.getText().length() - 1));
                    }
                    // Delete also unlocks on a match. For example, with PIN "123", typing "1234"
                    // and pressing delete leaves "123" and unlocks.
                    if (pass.equals(password)) {
                      	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
                        finalStuff();
                    }
                    break;
				
                }

                // OK re-reads the PIN from preferences instead of using the static pass, so it
                // checks against the latest saved value.
                case R.id.buttonOk: {
                    prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);

                    String p = prefs.getString(PASWW, AndVaultMain.PASDEF);

                    // Counted before the comparison, so correct OK presses also use up attempts.
                    retries++;
                    if (p.equals(password)) {
                   	 if (pro_enabled) { 
                        try {
                            if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_DATA)) {
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                    VaultUtil.setMobileDataEnabledGingerplus(cont,true);
                                }else{
                                    VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
                                }
                            }else if(activity.getIntent().getAction().equals(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)){
                                    VaultUtil.setWifiEnable(cont, true);
                            }
                        }catch(Exception e){}
                   	 }
						finalStuff();

                    } else {
                        // On the third wrong OK the attempt is logged and the user is sent home.
                        // Earlier wrong tries only clear the input and show a toast.
                        if (retries > 3) {
						Toast.makeText(getBaseContext(), "Locker strongly locked. Event logged.", Toast.LENGTH_LONG).show();
                            //log failed
                            try {
                                prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                String s = prefs.getString("LOG", "");
                                String ap = "";
                                // The app name is added only when longer than one character,
                                // giving entries like "| <time>: Password unlock failed for Maps.
                                // Possible breach attempt."
                                if (appName.length() > 1) {
                                    ap = " for " + appName;
                                }
                                s = s + "| " + VaultUtil.getDateTime() + ": Password unlock failed" + ap + ". Possible breach attempt.\n\n";

                                SharedPreferences.Editor editor = prefs.edit();
                                // Caps the log size. Once it passes 5000 characters, the first
                                // 3000 are dropped and the rest is cut to start at the next "|".
                                // For example, a 5200-character log becomes about 2200 characters
                                // starting at a whole entry.
                                if (s.length() > 5000) {
                                    s = s.substring(3000);
                                    s = s.substring(s.indexOf("|"));
                                }
                                editor.putString("LOG", s);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                goHome();
                            } catch (Exception e) {
                            }
                        }else {

                            // A wrong attempt clears both the string and the field, so the next
                            // try starts empty.
                            password = "";
                            numbers.setText(password);
                            numbers.setSelected(true);
                            Toast.makeText(getBaseContext(), "Wrong password!", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }

    }

	/**
	 * Back never returns to the locked app. It always leaves through the home screen.
	 */
	@Override
	public void onBackPressed() {
		goHome();
	}

	/**
	 * Exit path for backing out or failing: clears AndVaultMain's first-time flag, closes
	 * AndVaultMain.fa if possible, starts the home screen, then finishes this screen. correct
	 * stays false, so the onStop that follows also tries to close AndVaultMain.fa.
	 */
	public void goHome() {
        AndVaultMain.setFirstTime(false);
        try {
            AndVaultMain.fa.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Home intent with CLEAR_TOP and NEW_TASK. A failure to start it is ignored and the
            // screen still finishes.
            Intent in = new Intent();
            in.setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            cont.startActivity(in);
        } catch (Exception e) {
        }
        // Called even if the home launch failed, so the lock screen always closes.
        finish();
	}

	/**
	 * Set in onCreate to the current instance. It serves as the context for preferences, VaultUtil
	 * calls and starting activities.
	 */
	static Context cont = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the system does not pop back to the locked app. Every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
            goHome();
            } catch (Exception e) {
            }
			return true;
		} else {
            try {
            return super.onKeyDown(keyCode, event);
            } catch (Exception e) {
            }
        }
        // Reached only when the default key handling throws. The key is then reported as handled.
        return true;
	}

}
