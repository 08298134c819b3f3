/*
 * Main screen of an app locker: it lists installed apps sorted by label, lets the user mark which
 * ones are locked, and on leaving hands the chosen labels and package names to VaultUtil and
 * ScreenService. onCreate and onRestart first send the user to password or security-question setup
 * when these are missing, then start an unlock screen (password or pattern) chosen by the
 * 'listpreflock' preference. State lives in static fields shared across instances: PackInfoList
 * and appNameList are kept in one order, so a list position, itemToggled and both lists agree, and
 * selappNameList is parsed from and saved to SharedPreferences with a '&&&&' separator. firstTime
 * must be set before starting any of the app's own screens, because onStop finishes the activity
 * while it is false, and StartedService keeps onDestroy from starting the locker again once a key
 * handler has done so.
 */
package com.teldedex.androidvaultfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldedex.patternlocklib.prefs.DisplayPrefs;
import com.teldedex.patternlocklib.prefs.SecurityPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AndVaultMain extends Activity {
    /**
     * Static reference to the latest instance; SaveSharedPref and StartVault use it as their
     * Context, so they need onCreate to have run in this process first.
     */
    private static Context cont;
    /**
     * Private preference file named by prefName; most methods fetch it again right before use
     * instead of relying on an earlier assignment.
     */
    private static SharedPreferences prefs;
    /**
     * Raw saved selection: app labels, each followed by constdelimiter, read from SELAPP_NAME in
     * onCreate and parsed by getPrefs.
     */
    private static String prefstrings;
    /**
     * Installed apps except the core 'android' package and this app, reordered by
     * upDateInstallationData so that index i matches appNameList index i.
     */
    private static List<PackInfo> PackInfoList = new ArrayList<PackInfo>();
    /**
     * Labels of the listed apps, sorted case-insensitively; also the source of the search
     * suggestions.
     */
    private static List<String> appNameList = new ArrayList<String>();
    /**
     * Labels the user has marked locked; row clicks add and remove entries and SaveSharedPref
     * persists them. Matching is by label, so apps sharing a label get their packages selected
     * together.
     */
    private static List<String> selappNameList = new ArrayList<String>();
    /**
     * Package names derived from selappNameList by scanning PackInfoList; cleared and rebuilt by
     * getPrefs, StartVault and SaveSharedPref.
     */
    private static List<String> selpackNameList = new ArrayList<String>();
    public static Activity fa;
    /**
     * PackInfo entries of the locked apps, collected in PackInfoList order.
     */
    private static List<PackInfo> selPackInfoList = new ArrayList<PackInfo>();
    /**
     * True while the activity is handing over to one of its own screens or a store page; onStop
     * reads it to decide whether to finish, then resets it to false.
     */
    private static boolean firstTime = false;
    static String prefName = "MyPref";
    /**
     * Appended after every saved entry, so a saved string ends with it. The text has no regex
     * metacharacters, so String.split matches it literally.
     */
    static String constdelimiter = "&&&&";
    /**
     * Cached PROMO_ENTERED flag; read again on each row click and in onCreate.
     */
    private static boolean pro_enabled = false;
    static BroadcastReceiver mReceiver = null;
    /**
     * Set once a key handler has started the locker (or chosen not to); onDestroy starts it only
     * while this is false. onCreate resets it to false.
     */
    private static boolean StartedService = false;
    /**
     * Search field found in onCreate; onStart and onRestart rebuild its dropdown.
     */
    private AutoCompleteTextView auttxt;

    public static String getPrefstrings() {
        return prefstrings;
    }

    public static void setPrefstrings(String prefstrings) {
        AndVaultMain.prefstrings = prefstrings;
    }

    public static boolean isFirstTime() {
        return firstTime;
    }

    public static void setFirstTime(final boolean firsTime) {
        firstTime = firsTime;
    }

    private ListView lv;
    /**
     * Preference key of the saved label string; SELPACK_NAME holds the matching package names, and
     * SaveSharedPref writes both in one commit.
     */
    public static final String SELAPP_NAME = "selectedapp";
    public static final String SELPACK_NAME = "selectedpackname";
    /**
     * Key of the agreement flag checked on the back key; while it is false, leaving shows the
     * agreement dialog before the locker is started.
     */
    public static final String EULA_AGREED = "eulaagreed";
    /**
     * One lock flag per list row, indexed like PackInfoList and appNameList. It is allocated in
     * onCreate only when upDateInstallationData succeeds, and the same array is shared with the
     * adapter.
     */
    private static boolean itemToggled[];
    /**
     * Created along with the activity on the main thread, so the posted dialog runnables run on
     * that thread.
     */
    Handler mHandler = new Handler();
    /**
     * Tells onCreate and onRestart to start the unlock screen; they clear it when they use it, and
     * the back key sets it again.
     */
    boolean showLock = true;

    /**
     * Posted 2500 ms after onCreate to close the loading dialog; the null check covers a run in
     * which mCreatedialog failed before assigning it.
     */
    private Runnable mCanceldialog = new Runnable() {
        @Override
        public void run() {
            try {
                if (dialog != null)
                    dialog.cancel();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows a non-cancelable loading dialog. It is posted with zero delay, so it runs only after
     * onCreate has returned.
     */
    private Runnable mCreatedialog = new Runnable() {
        @Override
        public void run() {
            try {
                final String s = "Loading Apps...";
                dialog = new Dialog(cont);
                dialog.setTitle(s);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
            // Removes any copy of this runnable still in the queue.
            mHandler.removeCallbacks(mCreatedialog);
        }
    };

    /**
     * Steps run in this order: the loading dialog, the setup redirects, the unlock screen, the app
     * list and its handlers, then the usage-count prompts. The list, its adapter and the click
     * handler are set up only when upDateInstallationData returns true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        cont = this;
        fa = this;
        mReceiver = new ScreenDetect();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlist);
        try {
            // The dialog shows once onCreate returns and closes 2.5 seconds after it was posted,
            // however long the loading takes.
            mHandler.postDelayed(mCreatedialog, 0);
            mHandler.postDelayed(mCanceldialog, 2500);
        } catch (Exception e) {
        }
        // A fresh instance has not started the locker yet, so onDestroy may still start it.
        setStartedService(false);

        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        final SharedPreferences prefsp1 = PreferenceManager
                .getDefaultSharedPreferences(cont.getApplicationContext());
        // Lock mode: '0' and '2' start PasswordActivity, '1' starts the pattern screen, and any
        // other value starts no unlock screen.
        final String lock = prefsp1.getString("listpreflock", "0");
        // A password that was never stored reads back as PASDEF.
        String pass = prefs.getString("passww", PASDEF);
        // Only password mode checks setup here. A missing password, or an incomplete security
        // question, answer or secn (secn needs at least 4 characters), sends the user to set them.
        if (lock.equals("0")) {
            String secq = prefs.getString("secq", "");
            String seca = prefs.getString("seca", "");
            String secn = prefs.getString("secn", "");

            // making sure security is set first time.
            if (pass.equals(PASDEF)) {
                try {
                    Intent intentActivity = new Intent(cont,
                            PasswordConfirmActivity.class);
                    // The action string depends on whether the security data is complete; the
                    // target class is PasswordConfirmActivity in both cases.
                    if (secq.length() > 0 && seca.length() > 0
                            && secn.length() > 3) {
                        intentActivity
                                .setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");
                    } else {
                        intentActivity
                                .setAction("com.teldedex.androidvaultfree.SecurityActivity");
                        firstTime = true;
                    }
                    intentActivity.putExtra(
                            "com.teldedex.androidvaultfree.valid_ita_tor_key",
                            "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                    // Set before starting, so the onStop that follows does not finish this
                    // activity.
                    setFirstTime(true);
                    cont.startActivity(intentActivity);
                    // A user who still has to set a password gets no unlock screen below.
                    showLock = false;
                } catch (Exception e) {
                }
            } else {
                // Password already set but security data incomplete: the security screen is
                // started, and because showLock stays true, the unlock screen below is started as
                // well.
                if (secq.length() <= 0 || seca.length() <= 0
                        || secn.length() <= 3) {
                    Intent intentActivity = new Intent(cont,
                            SecurityActivity.class);
                    intentActivity
                            .setAction("com.teldedex.androidvaultfree.SecurityActivity");
                    intentActivity.putExtra(
                            "com.teldedex.androidvaultfree.valid_ita_tor_key",
                            "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                    setFirstTime(true);
                    cont.startActivity(intentActivity);
                }
            }
        }

        // Cleared before the mode's screen is started, so each arming of showLock yields at most
        // one unlock screen.
        if (showLock == true) {
            showLock = false;
            if (lock.equals("0")) {
                try {
                    // Started through the application context, which requires
                    // FLAG_ACTIVITY_NEW_TASK; this app's own package is passed under
                    // 'blockedPackageName'.
                    Intent dialogIntent = new Intent(getBaseContext(),
                            PasswordActivity.class);
                    Bundle ext = new Bundle();
                    ext.putString("blockedPackageName",
                            "com.teldedex.androidvaultfree");
                    dialogIntent.putExtras(ext);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setFirstTime(true);
                    getApplication().startActivity(dialogIntent);
                } catch (Exception e) {
                }
            } else if (lock.equals("1")) {
                try {
                    // Configures the pattern library before launching it: patterns are saved
                    // automatically with LPEncrypter as the encrypter, and stealth mode is
                    // switched on when 'checkBoxshowpattern' is false.
                    SecurityPrefs.setAutoSavePattern(cont.getApplicationContext(), true);
                    SecurityPrefs.setEncrypterClass(cont.getApplicationContext(),
                            LPEncrypter.class);
                    if (!prefsp1.getBoolean("checkBoxshowpattern", true))
                        DisplayPrefs.setStealthMode(cont.getApplicationContext(),
                                true);

                    // compare_pattern here, unlike the create_pattern action used by the password
                    // button.
                    Intent intentActivity = new Intent(
                            "com.teldedex.patternlocklib.LockPatternActivity.compare_pattern",
                            null, cont.getApplicationContext(),
                            PatternActivity.class);
                    intentActivity
                            .putExtra(
                                    "com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename",
                                    "com.teldedex.androidvaultfree");
                    intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setFirstTime(true);
                    getApplication().startActivity(intentActivity);
                } catch (Exception e) {
                }
            } else if (lock.equals("2")) {
                // Mode '2' starts the same PasswordActivity as mode '0', but without the setup
                // checks above.
                try {
                    Intent dialogIntent = new Intent(getBaseContext(),
                            PasswordActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle ext = new Bundle();
                    ext.putString("blockedPackageName",
                            "com.teldedex.androidvaultfree");
                    dialogIntent.putExtras(ext);
                    setFirstTime(true);
                    getApplication().startActivity(dialogIntent);
                } catch (Exception e) {
                }
            }
        }

        try {
            // Cancels notification id 8 on the manager held by BroadCastAndVault; any failure,
            // such as a null manager, is ignored.
            NotificationManager myNotificationManager = BroadCastAndVault
                    .getMyNotificationManager();
            myNotificationManager.cancel(8);
        } catch (Exception e1) {
        }

        // The saved selection is read before the list is built, so that getPrefs can restore
        // selappNameList.
        prefstrings = prefs.getString(SELAPP_NAME, "");
        // Runs before upDateInstallationData, so its package lists come from whatever PackInfoList
        // already held; only the label list depends on the saved string alone.
        getPrefs();
        lv = (ListView) findViewById(android.R.id.list);
        auttxt = (AutoCompleteTextView) findViewById(R.id.search_filter);
        // If package loading failed, the list gets no adapter and no click handler, and
        // itemToggled keeps its earlier value.
        if (upDateInstallationData()) {

            // Sized to the freshly loaded list and pre-set from the restored selection: a row is
            // marked when its label appears in selappNameList.
            itemToggled = new boolean[PackInfoList.size()];

            Arrays.fill(itemToggled, false);
            for (int j = 0; j < PackInfoList.size(); j++) {
                if (selappNameList.contains(PackInfoList.get(j).getAppName()))
                    itemToggled[j] = true;
            }

            // The adapter receives the same itemToggled array that the click handlers change in
            // place.
            CArrayAdapter adapter = new CArrayAdapter(this, appNameList,
                    PackInfoList, itemToggled);
            lv.setAdapter(adapter);
            lv.setFocusable(true);
            auttxt.clearFocus();
            // Suggestions come from a snapshot of appNameList and appear after two typed
            // characters.
            String[] cs = appNameList.toArray(new String[appNameList.size()]);
            ArrayAdapter adapt = new ArrayAdapter(this,
                    android.R.layout.simple_dropdown_item_1line, cs);
            auttxt.setThreshold(2);
            auttxt.setAdapter(adapt);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Keeps the keyboard closed when the screen opens.
            imm.hideSoftInputFromWindow(auttxt.getWindowToken(), 0);
            // Free users may lock at most five apps. With five or more already selected, tapping
            // an unlocked row opens the upgrade dialog instead; for example, with 5 locked,
            // tapping a sixth app calls pro(), while tapping a locked one still unlocks it and
            // drops the count to 4.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View itemView,
                                        int position, long id) {
                    try {
                        prefs = cont.getSharedPreferences(prefName,
                                MODE_PRIVATE);
                        // Read again on every click, so a promo entered in the meantime takes
                        // effect.
                        pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
                        if (selappNameList.size() >= 5
                                && itemToggled[position] == false
                                && pro_enabled == false) {
                            pro();
                        } else {
                            // The flag and the row icon change together, and selappNameList is
                            // then updated to match.
                            itemToggled[position] = !itemToggled[position];
                            ImageView imageView = (ImageView) itemView
                                    .findViewById(R.id.row_options_button);
                            imageView.setImageResource(itemToggled[position] ? R.drawable.lockallselector
                                    : R.drawable.unlockallkselector);
                            if (itemToggled[position]) {
                                final String s = appNameList.get(position);
                                selappNameList.add(s);
                                String ss = s + " Locked";
                                Toast.makeText(getBaseContext(), ss,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // The contains check decides only whether to remove and show the
                                // toast; List.remove(Object) drops just the first matching label.
                                if (selappNameList.contains(appNameList
                                        .get(position))) {
                                    final String s = appNameList.get(position);
                                    selappNameList.remove(s);
                                    String ss = s + " Unlocked";
                                    Toast.makeText(getBaseContext(), ss,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // While the list scrolls, the search bar is made invisible but keeps its space, and the
        // button bar is removed from the layout; both come back when scrolling stops.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    LinearLayout lsearch = (LinearLayout) findViewById(R.id.linsearchr);
                    RelativeLayout rbutts = (RelativeLayout) findViewById(R.id.relbuts);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        lsearch.setVisibility(View.VISIBLE);
                        rbutts.setVisibility(View.VISIBLE);
                    } else {
                        lsearch.setVisibility(View.INVISIBLE);
                        rbutts.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        // Defaults to 1, so the very first launch is checked as count 1.
        m_numused = prefs.getInt(NUMBER_USAGE, 1);

        hasrated = prefs.getBoolean(HAS_RATED, false);
        prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
        pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
        // Counter-driven prompts: the pro dialog shows users without the promo on counts 7, 20,
        // 33, ... and the rate dialog on 9, 26, 43, ..., both only while HAS_RATED is false.
        if (!pro_enabled && m_numused % 13 == 7 && hasrated == false) {
            pro();
        }
        if (m_numused % 17 == 9 && hasrated == false) {
            rate();
        }
        // Incremented after the checks and committed synchronously, so each onCreate uses up one
        // count.
        m_numused++;
        prefs.edit().putInt(NUMBER_USAGE, m_numused).commit();
    }

    /**
     * Loading dialog shared by the two runnables; null until mCreatedialog runs.
     */
    private Dialog dialog = null;

    /**
     * Asks for a rating. 'Rate' records HAS_RATED and opens the store, 'Never Ask' only records
     * it, and 'Later' just closes the dialog. Once HAS_RATED is true, neither counter prompt in
     * onCreate shows again.
     */
    private void rate() {
        try {
            prefs = getSharedPreferences(prefName, MODE_PRIVATE);
            final String s = "\nDo you like Application-Locker? Express your love by rating 5 stars.";

            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle("Love us?")
                    .setMessage(s)
                    .setPositiveButton(R.string.ratefive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        prefs = getSharedPreferences(prefName,
                                                MODE_PRIVATE);
                                        // Recorded before leaving for the store, so the prompt
                                        // does not return even if opening the store fails.
                                        prefs.edit().putBoolean(HAS_RATED, true)
                                                .commit();
                                    } catch (Exception e) {
                                    }
                                    // Leaving for the store then does not make onStop finish this
                                    // activity.
                                    setFirstTime(true);
                                    try {
                                        // The market: scheme is tried first. If no app handles it,
                                        // startActivity throws and the https store page is opened
                                        // instead.
                                        Intent ratein = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.teldedex.androidvaultfree"));
                                        startActivity(ratein);
                                    } catch (Exception e1) {
                                        try {
                                            Intent browserIntent = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.teldedex.androidvaultfree"));
                                            startActivity(browserIntent);
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                            }).setNegativeButton("Later", null)
                    .setNeutralButton("Never Ask", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                prefs = getSharedPreferences(prefName,
                                        MODE_PRIVATE);
                                prefs.edit().putBoolean(HAS_RATED, true)
                                        .commit();
                            } catch (Exception e) {
                            }
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * When true, both the five-app limit and the counter-driven upgrade prompt are skipped.
     */
    private static final String PROMO_ENTERED = "promoentered";
    /**
     * Default returned for 'passww' when nothing is stored; onCreate and onRestart treat a match
     * as no password set yet.
     */
    public static final String PASDEF = "1689168916891689";

    /**
     * Upgrade prompt shown at the five-app limit and by the usage counter. 'Upgrade' opens the
     * store page of a separate package with the same market-then-https fallback as rate(), and
     * 'Never Ask' writes HAS_RATED, which silences the rate prompt too.
     */
    private void pro() {
        try {
            prefs = getSharedPreferences(prefName, MODE_PRIVATE);
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle("Unlock Features")
                    .setMessage(R.string.prostr)
                    .setPositiveButton("Upgrade",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        Intent ratein = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.teldedex.androidvault"));
                                        startActivity(ratein);
                                    } catch (Exception e1) {
                                        try {
                                            Intent browserIntent = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.teldedex.androidvault"));
                                            startActivity(browserIntent);
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                            }).setNegativeButton("Later", null)
                    .setNeutralButton("Never Ask", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                prefs = getSharedPreferences(prefName,
                                        MODE_PRIVATE);
                                prefs.edit().putBoolean(HAS_RATED, true)
                                        .commit();
                            } catch (Exception e) {
                            }
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live list, so changes made by callers show up in the main screen and in
     * StartVault.
     */
    public static List<PackInfo> getPackInfoList() {
        return PackInfoList;
    }

    /**
     * Whatever replaces the list must keep appNameList's order and size, or rows, itemToggled and
     * labels stop matching.
     */
    public static void setPackInfoList(final List<PackInfo> packInfoList) {
        PackInfoList = packInfoList;
    }

    public static List<String> getAppNameList() {
        return appNameList;
    }

    public static void setAppNameList(final List<String> AppNameList) {
        AndVaultMain.appNameList = AppNameList;
    }

    public static List<String> getSelappNameList() {
        return selappNameList;
    }

    /**
     * An instance method, but it replaces the static list shared by every instance.
     */
    public void setSelappNameList(final List<String> SelappNameList) {
        selappNameList = SelappNameList;
    }

    public static List<PackInfo> getSelPackInfoList() {
        return selPackInfoList;
    }

    public static void setSelPackInfoList(List<PackInfo> SelPackInfoList) {
        selPackInfoList = SelPackInfoList;
    }

    /**
     * Runs after onCreate and on every return to the screen. It rebuilds the autocomplete from the
     * current appNameList and attaches the search, row-click, button and scroll handlers again,
     * replacing those set earlier.
     */
    @Override
    public void onStart() {
        // The activity is about to become visible.
        super.onStart();
        auttxt.clearFocus();
        String[] cs = appNameList.toArray(new String[appNameList.size()]);
        ArrayAdapter adapt = new ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line, cs);
        auttxt.setThreshold(2);
        auttxt.setAdapter(adapt);
        lv.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(auttxt.getWindowToken(), 0);

        // A tap enables typing again, which also makes the field focusable after a search has
        // turned that off.
        auttxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                auttxt.setFocusable(true);
                auttxt.setFocusableInTouchMode(true);
                auttxt.setEnabled(true);
                auttxt.requestFocus();
            }
        });
        ImageView searchimg = (ImageView) findViewById(R.id.searchimg);
        // Only an exact, case-sensitive label match moves the list: 'Maps' jumps to that row,
        // while 'maps' or a partial name does nothing. The found index is valid for the rows
        // because appNameList and PackInfoList share one order.
        searchimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tmpsrch = auttxt.getText().toString();
                if (appNameList.contains(tmpsrch)) {
                    int indx = appNameList.indexOf(tmpsrch);
                    auttxt.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(auttxt.getWindowToken(), 0);
                    auttxt.clearFocus();
                    // Focus is taken away so the keyboard stays closed; the click listener above
                    // gives it back.
                    auttxt.setFocusable(false);
                    lv.setFocusable(true);
                    lv.setSelection(indx);
                }
            }
        });
        // Same five-app rule and toggling as the handler set in onCreate, which this one replaces.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView,
                                    int position, long id) {
                try {
                    prefs = cont.getSharedPreferences(prefName,
                            MODE_PRIVATE);
                    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
                    if (selappNameList.size() >= 5
                            && itemToggled[position] == false
                            && pro_enabled == false) {
                        pro();
                    } else {
                        itemToggled[position] = !itemToggled[position];
                        ImageView imageView = (ImageView) itemView
                                .findViewById(R.id.row_options_button);
                        imageView
                                .setImageResource(itemToggled[position] ? R.drawable.lockallselector
                                        : R.drawable.unlockallkselector);
                        if (itemToggled[position]) {
                            final String s = appNameList.get(position);
                            selappNameList.add(s);
                            String ss = s + " Locked";
                            Toast.makeText(getBaseContext(), ss,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (selappNameList.contains(appNameList
                                    .get(position))) {
                                final String s = appNameList.get(position);
                                selappNameList.remove(s);
                                String ss = s + " Unlocked";
                                Toast.makeText(getBaseContext(), ss,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        try {
            Button btn1 = (Button) findViewById(R.id.passwrdbut);
            // The target depends on the lock mode, read again on each click: password mode opens
            // PasswordConfirmActivity, pattern mode opens the library's create_pattern screen, and
            // any other mode only shows a toast.
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final String lock = PreferenceManager
                            .getDefaultSharedPreferences(
                                    cont.getApplicationContext()).getString(
                            "listpreflock", "0");
                    if (lock.equals("0")) {
                        Intent intentActivity = new Intent(cont,
                                PasswordConfirmActivity.class);
                        intentActivity
                                .setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");

                        intentActivity.putExtra(
                                "com.teldedex.androidvaultfree.valid_ita_tor_key",
                                "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                        setFirstTime(true);
                        cont.startActivity(intentActivity);
                    } else if (lock.equals("1")) {
                        Intent intentActivity = new Intent(
                                "com.teldedex.patternlocklib.LockPatternActivity.create_pattern",
                                null, cont, PatternActivity.class);

                        intentActivity
                                .putExtra(
                                        "com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename",
                                        "com.teldedex.androidvaultfree");
                        intentActivity
                                .putExtra(
                                        "com.teldedex.androidvaultfree.valid_ita_tor_key",
                                        "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                        setFirstTime(true);
                        cont.startActivity(intentActivity);
                    } else {
                        Toast.makeText(getBaseContext(),
                                "Fake Crash mode don't have password settings.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e1) {
            // Reached only when finding or wiring the button throws, for example when findViewById
            // returns null.
            Toast.makeText(getBaseContext(), "Operation failed!!",
                    Toast.LENGTH_LONG).show();
        }

        try {
            Button btn2 = (Button) findViewById(R.id.hintbut);
            // Opens the security-question screen in every lock mode.
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intentActivity = new Intent(cont,
                            SecurityActivity.class);
                    intentActivity
                            .setAction("com.teldedex.androidvaultfree.SecurityActivity");
                    intentActivity
                            .putExtra(
                                    "com.teldedex.androidvaultfree.valid_ita_tor_key",
                                    "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                    setFirstTime(true);
                    cont.startActivity(intentActivity);
                }
            });
        } catch (Exception e1) {
            Toast.makeText(getBaseContext(), "Operation failed!!",
                    Toast.LENGTH_LONG).show();
        }

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    LinearLayout lsearch = (LinearLayout) findViewById(R.id.linsearchr);
                    RelativeLayout rbutts = (RelativeLayout) findViewById(R.id.relbuts);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        lsearch.setVisibility(View.VISIBLE);
                        rbutts.setVisibility(View.VISIBLE);
                    } else {
                        lsearch.setVisibility(View.INVISIBLE);
                        rbutts.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * Counts onCreate calls; the prompts above key off its remainders modulo 13 and 17.
     */
    public final String NUMBER_USAGE = "numused";
    /**
     * Once true, it stops both the rate prompt and the counter-driven upgrade prompt.
     */
    public final String HAS_RATED = "hasrated";
    /**
     * Loaded and incremented only in onCreate.
     */
    private int m_numused = 0;
    private boolean hasrated = false;

    /**
     * Repeats the setup checks and unlock screen of onCreate for a stopped instance that comes
     * back, then attaches the same handlers that onStart sets. showLock is false after onCreate
     * and only the back key sets it again, so the unlock screen here follows a back press that
     * left the activity open.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        final SharedPreferences prefsp1 = PreferenceManager
                .getDefaultSharedPreferences(cont.getApplicationContext());
        final String lock = prefsp1.getString("listpreflock", "0");
        String pass = prefs.getString("passww", PASDEF);
        if (lock.equals("0")) {
            String secq = prefs.getString("secq", "");
            String seca = prefs.getString("seca", "");
            String secn = prefs.getString("secn", "");

            // making sure security is set first time.
            if (pass.equals(PASDEF)) {
                try {
                    Intent intentActivity = new Intent(cont,
                            PasswordConfirmActivity.class);
                    if (secq.length() > 0 && seca.length() > 0
                            && secn.length() > 3) {
                        intentActivity
                                .setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");
                    } else {
                        intentActivity
                                .setAction("com.teldedex.androidvaultfree.SecurityActivity");
                        setFirstTime(true);
                    }
                    intentActivity.putExtra(
                            "com.teldedex.androidvaultfree.valid_ita_tor_key",
                            "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                    setFirstTime(true);
                    cont.startActivity(intentActivity);
                    // Setup takes the place of the unlock screen on this return.
                    showLock = false;
                } catch (Exception e) {
                }
            } else {
                // Incomplete security data opens the security screen, and the unlock screen below
                // may start as well.
                if (secq.length() <= 0 || seca.length() <= 0
                        || secn.length() <= 3) {
                    Intent intentActivity = new Intent(cont,
                            SecurityActivity.class);
                    intentActivity
                            .setAction("com.teldedex.androidvaultfree.SecurityActivity");
                    intentActivity.putExtra(
                            "com.teldedex.androidvaultfree.valid_ita_tor_key",
                            "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                    setFirstTime(true);
                    cont.startActivity(intentActivity);
                }
            }
        }

        // Uses up the showLock set by the back key.
        if (showLock == true) {
            showLock = false;
            if (lock.equals("0")) {
                try {
                    Intent dialogIntent = new Intent(getBaseContext(),
                            PasswordActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle ext = new Bundle();
                    ext.putString("blockedPackageName",
                            "com.teldedex.androidvaultfree");
                    dialogIntent.putExtras(ext);
                    setFirstTime(true);
                    getApplication().startActivity(dialogIntent);
                } catch (Exception e) {
                }
            } else if (lock.equals("1")) {
                try {
                    // Same pattern-library setup as in onCreate, applied again in case the
                    // settings changed while the activity was stopped.
                    SecurityPrefs.setAutoSavePattern(cont.getApplicationContext(), true);
                    SecurityPrefs.setEncrypterClass(cont.getApplicationContext(),
                            LPEncrypter.class);
                    if (!prefsp1.getBoolean("checkBoxshowpattern", true))
                        DisplayPrefs.setStealthMode(cont.getApplicationContext(),
                                true);

                    Intent intentActivity = new Intent(
                            "com.teldedex.patternlocklib.LockPatternActivity.compare_pattern",
                            null, cont.getApplicationContext(),
                            PatternActivity.class);
                    intentActivity
                            .putExtra(
                                    "com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename",
                                    "com.teldedex.androidvaultfree");
                    intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setFirstTime(true);
                    getApplication().startActivity(intentActivity);
                } catch (Exception e) {
                }
            } else if (lock.equals("2")) {
                try {
                    Intent dialogIntent = new Intent(getBaseContext(),
                            PasswordActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle ext = new Bundle();
                    ext.putString("blockedPackageName",
                            "com.teldedex.androidvaultfree");
                    dialogIntent.putExtras(ext);
                    setFirstTime(true);
                    getApplication().startActivity(dialogIntent);
                } catch (Exception e) {
                }
            }
        }

        // Rebuilt from the current appNameList; onStart runs next and attaches the same handlers
        // once more.
        auttxt.clearFocus();
        String[] cs = appNameList.toArray(new String[appNameList.size()]);
        ArrayAdapter adapt = new ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line, cs);
        auttxt.setThreshold(2);
        auttxt.setAdapter(adapt);
        lv.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(auttxt.getWindowToken(), 0);

        auttxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                auttxt.setFocusable(true);
                auttxt.setFocusableInTouchMode(true);
                auttxt.setEnabled(true);
                auttxt.requestFocus();
            }
        });
        // Search jumps only on an exact label match, as in onStart.
        ImageView searchimg = (ImageView) findViewById(R.id.searchimg);
        searchimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tmpsrch = auttxt.getText().toString();
                if (appNameList.contains(tmpsrch)) {
                    int indx = appNameList.indexOf(tmpsrch);
                    auttxt.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(auttxt.getWindowToken(), 0);
                    auttxt.clearFocus();
                    auttxt.setFocusable(false);
                    lv.setFocusable(true);
                    lv.setSelection(indx);
                }
            }
        });
        // Five-app limit and toggling as in onCreate.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView,
                                    int position, long id) {
                try {
                    prefs = cont.getSharedPreferences(prefName,
                            MODE_PRIVATE);
                    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
                    if (selappNameList.size() >= 5
                            && itemToggled[position] == false
                            && pro_enabled == false) {
                        pro();
                    } else {
                        itemToggled[position] = !itemToggled[position];
                        ImageView imageView = (ImageView) itemView
                                .findViewById(R.id.row_options_button);
                        imageView
                                .setImageResource(itemToggled[position] ? R.drawable.lockallselector
                                        : R.drawable.unlockallkselector);
                        if (itemToggled[position]) {
                            final String s = appNameList.get(position);
                            selappNameList.add(s);
                            String ss = s + " Locked";
                            Toast.makeText(getBaseContext(), ss,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (selappNameList.contains(appNameList
                                    .get(position))) {
                                final String s = appNameList.get(position);
                                selappNameList.remove(s);
                                String ss = s + " Unlocked";
                                Toast.makeText(getBaseContext(), ss,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        try {
            Button btn1 = (Button) findViewById(R.id.passwrdbut);
            // Mode read on each click, as in onStart.
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final String lock = PreferenceManager
                            .getDefaultSharedPreferences(
                                    cont.getApplicationContext()).getString(
                            "listpreflock", "0");
                    if (lock.equals("0")) {
                        Intent intentActivity = new Intent(cont,
                                PasswordConfirmActivity.class);
                        intentActivity
                                .setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");

                        intentActivity.putExtra(
                                "com.teldedex.androidvaultfree.valid_ita_tor_key",
                                "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                        setFirstTime(true);
                        cont.startActivity(intentActivity);
                    } else if (lock.equals("1")) {
                        Intent intentActivity = new Intent(
                                "com.teldedex.patternlocklib.LockPatternActivity.create_pattern",
                                null, cont, PatternActivity.class);

                        intentActivity
                                .putExtra(
                                        "com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename",
                                        "com.teldedex.androidvaultfree");
                        intentActivity
                                .putExtra(
                                        "com.teldedex.androidvaultfree.valid_ita_tor_key",
                                        "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                        setFirstTime(true);
                        cont.startActivity(intentActivity);
                    } else {
                        Toast.makeText(getBaseContext(),
                                "Fake Crash mode don't have password settings.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e1) {
            Toast.makeText(getBaseContext(), "Operation failed!!",
                    Toast.LENGTH_LONG).show();
        }

        try {
            // Security-question screen, independent of the lock mode.
            Button btn2 = (Button) findViewById(R.id.hintbut);
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intentActivity = new Intent(cont,
                            SecurityActivity.class);
                    intentActivity
                            .setAction("com.teldedex.androidvaultfree.SecurityActivity");
                    intentActivity
                            .putExtra(
                                    "com.teldedex.androidvaultfree.valid_ita_tor_key",
                                    "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                    setFirstTime(true);
                    cont.startActivity(intentActivity);
                }
            });
        } catch (Exception e1) {
            Toast.makeText(getBaseContext(), "Operation failed!!",
                    Toast.LENGTH_LONG).show();
        }

        // Hides the search and button bars while the list moves, as in onCreate.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    LinearLayout lsearch = (LinearLayout) findViewById(R.id.linsearchr);
                    RelativeLayout rbutts = (RelativeLayout) findViewById(R.id.relbuts);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        lsearch.setVisibility(View.VISIBLE);
                        rbutts.setVisibility(View.VISIBLE);
                    } else {
                        lsearch.setVisibility(View.INVISIBLE);
                        rbutts.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * True when FLAG_SYSTEM is set; the result only selects the 'System App' or '3rd Party App'
     * text stored in PackInfo.
     */
    private boolean isSystemPackage(final PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * firstTime tells a handover to one of the app's screens (true, set just before starting it)
     * apart from the user leaving (false). Only when leaving is the activity finished, which leads
     * to onDestroy and possibly to starting the locker; the flag is then reset so the next stop is
     * judged afresh.
     */
    @Override
    public void onStop() {
        // The activity is no longer visible.
        if (!isFirstTime()) {
            setFirstTime(false);
            finish();
        }
        setFirstTime(false);
        super.onStop();
    }

    /**
     * Starts the locker on the way out only when 'listprefrelocktime' is '0' and no key handler
     * has already done it; StartedService is set first so this cannot run twice.
     */
    @Override
    public void onDestroy() {
        // The activity is about to destroyed
        if (PreferenceManager
                .getDefaultSharedPreferences(cont.getApplicationContext())
                .getString("listprefrelocktime", "0").equals("0")
                && !isStartedService()) {
            setStartedService(true);
            StartVault();
        }
        super.onDestroy();
    }

    /**
     * Reloads every installed package into PackInfoList and appNameList, then brings them into one
     * sorted order. If anything throws, it returns false with the lists possibly only partly
     * filled, and onCreate then skips building the list.
     */
    public boolean upDateInstallationData() {
        PackInfoList.clear();
        appNameList.clear();
        try {
            final List<PackageInfo> packagess = getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < packagess.size(); i++) {
                final PackageInfo pack = packagess.get(i);
                // Entries with no package name, the core 'android' package and this app's own
                // package never appear in the list.
                if (pack.packageName != null && !pack.packageName.equals("android")
                        && !pack.packageName.equals("com.teldedex.androidvaultfree")) {
                    String isSys = "3rd Party App";
                    if (isSystemPackage(pack))
                        isSys = "System App";

                    // The label serves as the app's identity everywhere: for sorting, searching
                    // and the saved selection.
                    final String appName = pack.applicationInfo.loadLabel(
                            getPackageManager()).toString();
                    final String packageName = pack.packageName;
                    Drawable appIcon = null;
                    // An icon that fails to load, even with OutOfMemoryError, leaves appIcon null
                    // instead of dropping the app.
                    try {
                        appIcon = pack.applicationInfo.loadIcon(getPackageManager());
                    } catch (OutOfMemoryError ooe) {
                    } catch (Exception e) {
                    }
                    final PackInfo pi = new PackInfo(appName, packageName,
                            isSys, appIcon);

                    PackInfoList.add(pi);
                    appNameList.add(appName);
                }
            }

            // Rebuild PackInfoList in the order of the sorted names, so that adapter row i,
            // itemToggled[i] and appNameList.get(i) all refer to the same app. An app already
            // placed is skipped, so apps sharing a label are placed once each and both lists keep
            // the same length. For example, labels "maps" and "Camera" sort to "Camera", "maps", and
            // the Camera entry lands at index 0.
            final List<PackInfo> tmplist = new ArrayList<PackInfo>();
            Collections.sort(appNameList, String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < appNameList.size(); i++) {
                for (int j = 0; j < PackInfoList.size(); j++) {
                    if (PackInfoList.get(j).getAppName()
                            .equals(appNameList.get(i)) && !tmplist.contains(PackInfoList.get(j))) {
                        // Inserts at position i, which never exceeds the current size because
                        // every earlier label has already been placed.
                        tmplist.add(i, PackInfoList.get(j));
                    }
                }
            }
            // Replaces the static list so later callers see the sorted order.
            PackInfoList = tmplist;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes two strings: labels in selection order and package names in PackInfoList order, each
     * followed by constdelimiter. For example, selecting 'Mail' then 'Camera' stores
     * 'Mail&&&&Camera&&&&' for labels and the Camera package before the Mail package, since
     * PackInfoList is sorted. Both go into one commit, so an exception skips the write entirely.
     */
    public static void SaveSharedPref() {
        try {
            String rtmp = "";
            for (int r = 0; r < getSelappNameList().size(); r++) {
                rtmp += getSelappNameList().get(r);
                rtmp += constdelimiter;
            }
            // Rebuilt from scratch, so apps unlocked since the last save drop out.
            selpackNameList.clear();
            for (int i = 0; i < PackInfoList.size(); i++) {
                if (selappNameList.contains(PackInfoList.get(i).getAppName())) {
                    selpackNameList
                            .add(PackInfoList.get(i).getPackageName());
                }
            }
            String ptmp = "";
            for (int r = 0; r < selpackNameList.size(); r++) {
                ptmp += selpackNameList.get(r);
                ptmp += constdelimiter;
            }

            // Needs cont, so onCreate must have run in this process.
            prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SELAPP_NAME, rtmp);
            editor.putString(SELPACK_NAME, ptmp);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when 'checkBoxlockenabled' is false (it defaults to true). Otherwise it
     * rebuilds the selected lists from the labels, persists them, calls VaultUtil.StartVault and
     * then stops and starts ScreenService again.
     */
    public static void StartVault() {
        if (PreferenceManager.getDefaultSharedPreferences(cont).getBoolean(
                "checkBoxlockenabled", true)) {
            selPackInfoList.clear();
            selpackNameList.clear();
            for (int i = 0; i < PackInfoList.size(); i++) {
                if (selappNameList.contains(PackInfoList.get(i).getAppName())) {
                    selPackInfoList.add(PackInfoList.get(i));
                    selpackNameList.add(PackInfoList.get(i).getPackageName());
                }
            }
            // SaveSharedPref clears selpackNameList and builds it again by the same scan, so the
            // result is the same.
            SaveSharedPref();
            VaultUtil.StartVault(cont.getApplicationContext());
            try {
                Intent i = new Intent(cont, ScreenService.class);
                try {
                    // A failed stop is ignored, so the start is still attempted.
                    cont.stopService(i);
                } catch (Exception e) {
                }
                cont.startService(i);
            } catch (Exception e) {
            }
        }
    }

    void stopAll() {
        VaultUtil.stopAll(cont.getApplicationContext());
    }

    /**
     * Back is always consumed (bKey stays true) and handled here, through the agreement check, the
     * optional exit prompt or a direct start of the locker. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKey = true;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Arms the unlock screen for onRestart in case a dialog below keeps the activity
                // open.
                showLock = true;
                boolean showExit = PreferenceManager.getDefaultSharedPreferences(cont)
                        .getBoolean("checkBoxshowexitdialog", false);

                final SharedPreferences prefss = getSharedPreferences(
                        prefName, Context.MODE_PRIVATE);
                final boolean bln = prefss.getBoolean(EULA_AGREED, false);
                // Until agreement is stored, back shows the agreement dialog: Ok stores it and
                // starts the locker, Exit stores false and leaves without starting it, and Home
                // only closes the dialog.
                if (!bln) {
                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle("Application-Locker")
                            .setMessage(
                                    "\nPress Ok to agree Acme Labs Ltd's End User License Agreement (EULA) and start the locker.\n\nPress Home and select menu to read EULA.\n\nPress Cancel to disagree and exit app without starting locker.\n")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            prefss.edit()
                                                    .putBoolean(EULA_AGREED, true)
                                                    .commit();
                                            setStartedService(true);
                                            StartVault();
                                            finish();
                                        }
                                    })
                            .setNegativeButton("Exit",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            prefss.edit()
                                                    .putBoolean(EULA_AGREED, false)
                                                    .commit();
                                            // Marked as started although nothing starts, so the
                                            // onDestroy after finish does not start the locker
                                            // either.
                                            setStartedService(true);
                                            Toast.makeText(
                                                    getBaseContext(),
                                                    "Locker not started, Apps are not locked!",
                                                    Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }).setNeutralButton("Home", null).show();
                } else {
                    // With 'checkBoxshowexitdialog' on, leaving needs confirmation; otherwise the
                    // selection is saved and the locker started at once.
                    if (showExit) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Exit?")
                                .setMessage("Want to exit Application-Locker now?")
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                setStartedService(true);
                                                StartVault();
                                                finish();
                                            }
                                        }).setNegativeButton(R.string.no, null)
                                .show();
                    } else {
                        SaveSharedPref();
                        try {
                            setStartedService(true);
                            StartVault();
                        } catch (Exception e) {
                        }
                        finish();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                // Saves and finishes without starting the locker here; onDestroy may still start
                // it.
                SaveSharedPref();
                finish();
                bKey = super.onKeyDown(keyCode, event);
            } else {
                bKey = super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
        }
        // If anything failed, bKey keeps its initial true and the key counts as handled.
        return bKey;
    }

    /**
     * Parses prefstrings into selappNameList and rebuilds the package lists from PackInfoList. An
     * empty string leaves the current selection untouched, and any exception, including a null
     * prefstrings, is swallowed.
     */
    public static void getPrefs() {
        try {
            if (prefstrings.length() > 0) {
                final List<String> tmpList = new ArrayList<String>();
                // For example 'Mail&&&&Camera&&&&' splits into 'Mail' and 'Camera'; split drops
                // the trailing empty piece.
                for (String str : prefstrings.split(constdelimiter)) {
                    tmpList.add(str);
                }
                if (!tmpList.isEmpty()) {
                    // The old selection is replaced only after the string has been split.
                    selappNameList.clear();
                    selPackInfoList.clear();
                    selpackNameList.clear();
                    for (int k = 0; k < tmpList.size(); k++) {
                        selappNameList.add(tmpList.get(k));
                    }
                    final List<PackInfo> tmpselPackInfoList = new ArrayList<PackInfo>();
                    for (int j = 0; j < PackInfoList.size(); j++) {
                        if (selappNameList.contains(PackInfoList.get(j).getAppName())) {
                            tmpselPackInfoList.add(PackInfoList.get(j));
                            selpackNameList.add(PackInfoList.get(j).getPackageName());
                        }
                    }
                    // When no loaded app matches, selPackInfoList stays as the cleared list.
                    if (!tmpselPackInfoList.isEmpty()) {
                        selPackInfoList = tmpselPackInfoList;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Read only by onDestroy; the back-key handlers and onCreate set it.
     */
    public static boolean isStartedService() {
        return StartedService;
    }

    public static void setStartedService(boolean startedService) {
        StartedService = startedService;
    }

}
