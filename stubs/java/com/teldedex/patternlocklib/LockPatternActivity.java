// Stand-in for the pattern lock library: a small working replacement, not the original.
package com.teldedex.patternlocklib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldedex.patternlocklib.prefs.DisplayPrefs;
import com.teldedex.patternlocklib.prefs.SecurityPrefs;

/**
 * Draw a pattern by tapping cells of a 3x3 grid, then press "done".
 * Action names and extras are getClass().getName() plus a suffix.
 */
public class LockPatternActivity extends Activity {

	private static final int MIN_CELLS = 4;
	private static final int MAX_MISSES = 3;

	private String mPrefix;
	private boolean mCreate;
	private boolean mStealth;
	private TextView mInfo;
	private final Button[] mCells = new Button[9];
	private final StringBuilder mPicked = new StringBuilder();
	private String mFirst;
	private int mMisses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPrefix = getClass().getName();
		Intent intent = getIntent();
		int theme = intent.getIntExtra(mPrefix + ".theme", 0);
		if (theme != 0) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		String action = intent.getAction();
		mCreate = action != null && action.endsWith(".create_pattern");
		mStealth = DisplayPrefs.isStealthMode(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		mInfo = new TextView(this);
		mInfo.setTag("info");
		mInfo.setText(mCreate ? "Draw an unlock pattern" : "Draw your pattern");
		root.addView(mInfo);

		TextView label = new TextView(this);
		label.setTag("label");
		label.setText(appLabel(intent.getStringExtra(mPrefix + ".lockapppackagename")));
		root.addView(label);

		for (int row = 0; row < 3; row++) {
			LinearLayout line = new LinearLayout(this);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < 3; col++) {
				final int index = row * 3 + col;
				Button cell = new Button(this);
				cell.setTag("cell" + index);
				cell.setText(String.valueOf(index + 1));
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pick(index);
					}
				});
				mCells[index] = cell;
				line.addView(cell, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(line);
		}

		Button done = new Button(this);
		done.setTag("done");
		done.setText(mCreate ? "Continue" : "OK");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		root.addView(done);

		if (intent.hasExtra(mPrefix + ".forgot")) {
			Button forgot = new Button(this);
			forgot.setTag("forgot");
			forgot.setText("Forgot?");
			forgot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_FIRST_USER + 2);
					finish();
				}
			});
			root.addView(forgot);
		}
		setContentView(root);
	}

	private String appLabel(String packageName) {
		if (packageName == null) {
			return "";
		}
		PackageManager pm = getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	private void pick(int index) {
		char c = (char) ('0' + index);
		if (mPicked.indexOf(String.valueOf(c)) >= 0) {
			return;
		}
		mPicked.append(c);
		if (!mStealth) {
			mCells[index].setText("X");
			mCells[index].setBackgroundColor(Color.CYAN);
		}
	}

	private void clearPicked() {
		mPicked.setLength(0);
		if (!mStealth) {
			for (int i = 0; i < 9; i++) {
				mCells[i].setText(String.valueOf(i + 1));
				mCells[i].setBackgroundColor(Color.LTGRAY);
			}
		}
	}

	private void submit() {
		String pattern = mPicked.toString();
		clearPicked();
		if (mCreate) {
			create(pattern);
		} else {
			compare(pattern);
		}
	}

	private void create(String pattern) {
		if (mFirst == null) {
			if (pattern.length() < MIN_CELLS) {
				mInfo.setText("Connect at least " + MIN_CELLS + " dots");
				return;
			}
			mFirst = pattern;
			mInfo.setText("Draw the pattern again to confirm");
			return;
		}
		if (!mFirst.equals(pattern)) {
			mFirst = null;
			mInfo.setText("Patterns do not match, try again");
			return;
		}
		if (SecurityPrefs.isAutoSavePattern(this)) {
			Encrypter encrypter = encrypter();
			SecurityPrefs.setPattern(this,
					encrypter == null ? pattern : encrypter.encrypt(this, pattern));
		}
		setResult(RESULT_OK);
		finish();
	}

	private void compare(String pattern) {
		String stored = SecurityPrefs.getPattern(this);
		if (stored != null) {
			Encrypter encrypter = encrypter();
			if (encrypter != null) {
				try {
					stored = encrypter.decrypt(this, stored);
				} catch (RuntimeException e) {
					stored = null;
				}
			}
		}
		if (stored != null && stored.equals(pattern)) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		mMisses++;
		if (mMisses >= MAX_MISSES) {
			setResult(RESULT_FIRST_USER + 1);
			finish();
			return;
		}
		mInfo.setText("Wrong pattern, try again");
	}

	/** The encrypter class stored in the library prefs, or null if none (or it cannot be made). */
	private Encrypter encrypter() {
		String name = SecurityPrefs.getEncrypterClass(this);
		if (name == null) {
			return null;
		}
		try {
			return (Encrypter) Class.forName(name).newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	private void cancel() {
		if (isFinishing()) {
			return;
		}
		setResult(RESULT_CANCELED);
		ResultReceiver receiver = getIntent().getParcelableExtra(mPrefix + ".result_receiver");
		if (receiver != null) {
			receiver.send(RESULT_CANCELED, null);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
