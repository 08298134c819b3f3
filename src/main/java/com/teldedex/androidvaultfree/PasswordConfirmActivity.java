/*
 * Collects a new numeric PIN in two rounds on a keypad and stores it only when both rounds match.
 * onCreate stops at once unless the intent carries the expected extra. Otherwise it applies the
 * theme chosen in the default preferences and sets up a masked number field. onClick sends digits,
 * deletions, Back and OK into one typed string, and confirm moves between the entry round and the
 * confirming round. Each path that calls finish first sets the static first-time flag on
 * AndVaultMain.
 */
package com.teldedex.androidvaultfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Sets a new PIN: it is typed twice on the keypad and stored as PasswordActivity.PASWW. Started
 * with the SecurityActivity action (first run), it goes on to SecurityActivity afterwards.
 */
public class PasswordConfirmActivity extends Activity {
	static boolean mIsAfterAdminPermissionSettings = false;

	private static final String VALID_KEY = "com.teldedex.androidvaultfree.valid_ita_tor_key";
	private static final String VALID_VALUE = "com.teldedex.androidvaultfree.valid_ita_tor_va_l";
	private String prefName = "MyPref";
	private EditText numbers;
	private TextView prompt;
	private String password = "";
	private String firstPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A start without VALID_KEY set to VALID_VALUE closes before any layout is set, and clears
		// the first-time flag. A missing extra gives null, so it fails the equals check too.
		if (!VALID_VALUE.equals(getIntent().getStringExtra(VALID_KEY))) {
			AndVaultMain.setFirstTime(false);
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Theme "0", which is also the default when nothing is stored, gives the black style and
		// "1" gives the white one. Any other value sets no theme here.
		String theme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("theme", "0");
		if (theme.equals("0")) {
			setTheme(R.style.Theme_BlackCode);
		} else if (theme.equals("1")) {
			setTheme(R.style.Theme_WhiteCode);
		}
		setContentView(R.layout.password);
		numbers = (EditText) findViewById(R.id.numberField);
		numbers.setInputType(InputType.TYPE_CLASS_NUMBER);
		numbers.setTransformationMethod(PasswordTransformationMethod.getInstance());
		prompt = (TextView) findViewById(R.id.password_enterpass);
		prompt.setText("Enter new password");
		TextView appName = (TextView) findViewById(R.id.password_appname);
		appName.setText("Application-Locker");
		if (theme.equals("1")) {
			appName.setTextColor(Color.BLACK);
			prompt.setTextColor(Color.BLACK);
		}
		findViewById(R.id.forgot).setVisibility(View.GONE);
	}

	/**
	 * OK, Del and Back are matched by id first, so only the remaining Buttons count as digits. A
	 * digit's label is added both to password and to the masked field.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.buttonOk) {
			confirm();
		} else if (v.getId() == R.id.buttonDel) {
			// Del on an empty entry does nothing. Otherwise it drops the last digit and rewrites
			// the field from password, which is the value confirm checks.
			if (password.length() > 0) {
				password = password.substring(0, password.length() - 1);
				numbers.setText(password);
			}
		} else if (v.getId() == R.id.buttonBack) {
			AndVaultMain.setFirstTime(false);
			finish();
		} else if (v instanceof Button) {
			String digit = ((Button) v).getText().toString();
			password += digit;
			numbers.append(digit);
		}
	}

	/**
	 * Every OK press ends by clearing the entry, so each round starts blank. For example, 1234
	 * then 1234 saves the PIN, while 1234 then 1243 drops firstPassword and goes back to the first
	 * round with a toast.
	 */
	private void confirm() {
		if (password.length() == 0) {
			Toast.makeText(getBaseContext(), "Password can not be empty!", Toast.LENGTH_LONG).show();
		} else if (firstPassword == null) {
			firstPassword = password;
			prompt.setText("Confirm new password");
		} else if (!firstPassword.equals(password)) {
			firstPassword = null;
			prompt.setText("Enter new password");
			Toast.makeText(getBaseContext(), "Passwords do not match!", Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
			prefs.edit().putString(PasswordActivity.PASWW, password).commit();
			Toast.makeText(getBaseContext(), "Password saved", Toast.LENGTH_LONG).show();
			// Only the first-run action goes on to SecurityActivity. It passes along the same
			// VALID_KEY pair and sets the first-time flag to true.
			if (SecurityActivity.STARTSECACT.equals(getIntent().getAction())) {
				Intent intentActivity = new Intent(this, SecurityActivity.class);
				intentActivity.setAction(SecurityActivity.STARTSECACT);
				intentActivity.putExtra(VALID_KEY, VALID_VALUE);
				AndVaultMain.setFirstTime(true);
				startActivity(intentActivity);
			} else {
				AndVaultMain.setFirstTime(false);
			}
			finish();
		}
		password = "";
		numbers.setText(password);
	}
}
