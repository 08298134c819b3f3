/*
 * Shows a dialog made to look like a system "has stopped unexpectedly" error for the package named
 * in the blockedPackageName extra, so that app appears to have crashed. onCreate builds the
 * dialog, and onStart builds it only when dialog1 is still null, which happens when onCreate threw
 * before assigning it. A long click on the message text is the way out: in normal mode it calls
 * VaultUtil.checkRelock and finishes. Force Close, Back and other keys send the user to the
 * launcher instead. The PRACTISE action turns the same screen into a drill that relaunches itself
 * once and finishes on a successful long click.
 */
package com.teldedex.androidvaultfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class FCrash extends Activity {

    /**
     * Intent action for practise mode: the message gets a hint prefix, Force Close relaunches this
     * activity instead of going home, and a long click ends with a praise toast.
     */
    public static final String PRACTISE = "com.teldedex.androidvaultfree.fake.practise";
    public static final String SHOWFAKE = "com.teldedex.androidvaultfree.fake.show";
    /**
     * Set to this activity in onCreate and used as the context by every listener in the class;
     * being static, it holds whichever instance ran onCreate last.
     */
    static Context cont = null;
    String action = null;
    /**
     * Stays null until one of the two builders succeeds, which is exactly what onStart tests;
     * onDestroy dismisses it.
     */
    AlertDialog dialog1 = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            try {
                // Asks for a system-alert window type so the screen can sit above other apps; any
                // exception is swallowed and the activity carries on as an ordinary window.
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }catch(Exception ed)
            {

            }
            setContentView(R.layout.fake);
            // Must be assigned before any listener below can fire, since all of them reach their
            // context through cont.
            cont = this;

            String appname="";

             Bundle extras = getIntent().getExtras();
            String packName = "";

             // The title starts empty and becomes the app label only when the package lookup below
             // succeeds.
             setTitle("");

            if (extras != null)
                packName = extras.getString("blockedPackageName");
            // No extras or an empty extra skips the lookup and leaves appname empty; a package
            // that is not installed throws NameNotFoundException, which is caught with the same
            // result.
            if (packName != null && packName.length() > 0) {
                PackageManager pm = getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(packName, 0);
                    appname = ai != null ? pm.getApplicationLabel(ai).toString() : "";
                    setTitle(appname);
                } catch
                        (PackageManager.NameNotFoundException e)
                {
                }
            }
            // Example: packName com.example.notes labelled Notes gives "The application Notes
            // (process com.example.notes) has stopped unexpectedly. Please try again."; with no
            // extras both slots are empty.
            String s = "The application "+appname+" (process "+packName + ") has stopped unexpectedly. Please try again.";
            // Inflated without a parent; the TextView is attached only when the dialog installs it
            // as its custom view.
            TextView myMsg = (TextView) this.getLayoutInflater().inflate(R.layout.tvtemplate, null);

            String action = getIntent().getAction();
            if(action!=null)
            {
                try
                {
                    if(action.equals(PRACTISE))
                    {
                        // The hint is prepended with a blank line after it, so in practise mode
                        // the real message still follows underneath.
                        s = "[[Fake Crash Practise: Long click me]]\n\n" + s;


                    }
                }catch(Exception e)
                {

                }
            }
            myMsg.setText(s);
            // In practise mode the long click shows praise, passes true to
            // AndVaultMain.setFirstTime and finishes. Any other non-null action calls
            // VaultUtil.checkRelock, may show Welcome, and finishes. With a null action nothing
            // happens, but the click is still consumed and the dialog stays.
            myMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    try
                    {

                        String action = getIntent().getAction();
                        if(action!=null)
                        {
                            if(action.equals(PRACTISE))
                            {

                                Toast.makeText(cont,
                                        "Great! You did it Master.",
                                        Toast.LENGTH_LONG).show();
                                AndVaultMain.setFirstTime(true);
                                finish();



                            }else
                            {
                                // checkRelock runs before finish, while cont still refers to this
                                // live instance.
                                VaultUtil.checkRelock(cont);

                                SharedPreferences value=PreferenceManager.getDefaultSharedPreferences(cont);
                                // Defaults to true, so the Welcome toast shows unless the
                                // preference has been turned off.
                                boolean showWel=value.getBoolean("checkBoxshowWelcometoast", true);

                                if(showWel)
                                {
                                    Toast.makeText(getBaseContext(),
                                            "Welcome",
                                            Toast.LENGTH_LONG).show();
                                }

                                finish();

                            }
                        }
                    }catch(Exception ed)
                    {
                        // Any failure in the handler still closes the screen, passing false to
                        // setFirstTime as the home routes do.
                        AndVaultMain.setFirstTime(false);
                        finish();
                    }


                    // Returning true consumes the long click so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });



            // The span covers the whole word, indexes 0 to 6 of "Sorry!", forcing the dialog title
            // to white.
            Spannable WordtoSpan = new SpannableString("Sorry!");
            WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int icId=R.drawable.ic_dialog_alert;
            // On API 11 and later the holo-dark alert icon replaces the plain one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                icId=R.drawable.ic_dialog_alert_holo_dark;
            // Not cancelable, so touching outside cannot dismiss it; key presses go through the
            // OnKeyListener below instead.
            dialog1 =new AlertDialog.Builder(this)
                    .setTitle(WordtoSpan)
                    .setView(myMsg)
                    .setIcon(
                            icId
                    )
                    .setPositiveButton("Force Close", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //Start Home Launcher
                            try
                            {

                                String action = getIntent().getAction();
                                if(action!=null)
                                {
                                    if(action.equals(PRACTISE))
                                    {
                                        // Starts a fresh FCrash with the same action and this
                                        // app's own package as blockedPackageName, so the second
                                        // dialog shows this app's label and waits for the long
                                        // click. NEW_TASK is needed because the start goes through
                                        // the application context.
                                        Intent practiceIntent = new Intent(PRACTISE, null, cont.getApplicationContext(), FCrash.class);

                                        practiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        Bundle extras = new Bundle();
                                        extras.putString("blockedPackageName", "com.teldedex.androidvaultfree");
                                        practiceIntent.putExtras(extras);

                                        FCrash.this.getApplication().startActivity(practiceIntent);

                                        Toast.makeText(cont,
                                                "Pressing this will get you Home! Now practise long clicking center text.",
                                                Toast.LENGTH_LONG).show();

                                        AndVaultMain.setFirstTime(true);
                                        // This instance finishes right after launching its
                                        // replacement, so only the relaunched dialog remains on
                                        // screen.
                                        finish();

                                    }
                                    else
                                    {
                                        Intent intent = new Intent();
                                        // ACTION_MAIN with CATEGORY_HOME opens the launcher;
                                        // NEW_TASK is required because the application context,
                                        // not an activity, starts it.
                                        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        cont.getApplicationContext().startActivity(intent);

                                        // Every route to the launcher passes false to setFirstTime
                                        // before finishing, while the practise Force Close and
                                        // long-click routes pass true.
                                        AndVaultMain.setFirstTime(false);
                                        finish();
                                    }
                                }else {
                                    // A launch without an action takes the same route home as
                                    // normal mode.
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        cont.getApplicationContext().startActivity(intent);

                                        AndVaultMain.setFirstTime(false);
                                        finish();
                                    } catch (Exception ed) {

                                    }
                                }

                            }catch(Exception edd)
                            {
                                // If anything above threw, one more attempt is made to go home and
                                // finish; a second failure is ignored.
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    cont.getApplicationContext().startActivity(intent);

                                    AndVaultMain.setFirstTime(false);
                                    finish();
                                }catch(Exception ed)
                                {

                                }
                            }



                        }
                    }).setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            try
                            {
                                // Only the down event acts; Back goes to onKeyDown.
                                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return true;
                                // Returning true everywhere means the dialog never handles a key
                                // itself; on the down event any key other than Back, volume
                                // included, goes straight to the launcher.
                                if (i == KeyEvent.KEYCODE_BACK) return onKeyDown(i, keyEvent);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                cont.getApplicationContext().startActivity(intent);

                                AndVaultMain.setFirstTime(false);
                                finish();
                            }catch(Exception ed)
                            {

                            }


                            // Reached after the launcher start or a swallowed exception; either
                            // way the key is consumed.
                            return true;
                        }
                    })
                    .create();

            dialog1.show();


        }
        catch(Exception ed)
        {

        }
    }

    /**
     * Builds the same dialog as onCreate, needed only when onCreate failed before setting dialog1;
     * the two copies are identical in behaviour, so a change to one must be made in the other.
     */
    public void onStart()
    {
        super.onStart();
        // A dialog that onCreate built is not built a second time.
        if (dialog1 != null) return;

        try
        {
            String appname="";

            Bundle extras = getIntent().getExtras();
            String packName = "";

            // The title is reset and the label looked up again exactly as in onCreate, with the
            // same empty results on a missing extra or unknown package.
            setTitle("");

            if (extras != null)
                packName = extras.getString("blockedPackageName");
            if (packName != null && packName.length() > 0) {
                PackageManager pm = getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(packName, 0);
                    appname = ai != null ? pm.getApplicationLabel(ai).toString() : "";
                    setTitle(appname);
                } catch
                        (PackageManager.NameNotFoundException e)
                {
                }
            }
            // The same message format as onCreate, with the practise hint added below when the
            // action matches.
            String s = "The application "+appname+" (process "+packName + ") has stopped unexpectedly. Please try again.";
            TextView myMsg = (TextView) this.getLayoutInflater().inflate(R.layout.tvtemplate, null);

            String action = getIntent().getAction();
            if(action!=null)
            {
                try
                {
                    if(action.equals(PRACTISE))
                    {
                        s = "[[Fake Crash Practise: Long click me]]\n\n" + s;


                    }
                }catch(Exception e)
                {

                }
            }
            myMsg.setText(s);
            myMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    try
                    {

                        // Same branches as onCreate's handler: praise and setFirstTime(true) in
                        // practise mode, relock check and optional Welcome otherwise, nothing for
                        // a null action.
                        String action = getIntent().getAction();
                        if(action!=null)
                        {
                            if(action.equals(PRACTISE))
                            {

                                Toast.makeText(cont,
                                        "Great! You did it Master.",
                                        Toast.LENGTH_LONG).show();
                                AndVaultMain.setFirstTime(true);
                                finish();



                            }else
                            {

                                VaultUtil.checkRelock(cont);
                                SharedPreferences value=PreferenceManager.getDefaultSharedPreferences(cont);
                                boolean showWel=value.getBoolean("checkBoxshowWelcometoast", true);

                                if(showWel)
                                {
                                    Toast.makeText(getBaseContext(),
                                            "Welcome",
                                            Toast.LENGTH_LONG).show();
                                }
                                finish();

                            }


                        }
                    }catch(Exception ed)
                    {
                        AndVaultMain.setFirstTime(false);
                        finish();
                    }


                    return true;
                }
            });



            Spannable WordtoSpan = new SpannableString("Sorry!");
            WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int icId=R.drawable.ic_dialog_alert;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                icId=R.drawable.ic_dialog_alert_holo_dark;
            // Not cancelable here either, so only the button, the key listener and the long click
            // can end the screen.
            dialog1 =new AlertDialog.Builder(this)
                    .setTitle(WordtoSpan)
                    .setView(myMsg)
                    .setIcon(
                            icId
                    )
                    .setPositiveButton("Force Close", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //Start Home Launcher
                            try
                            {
                                String action = getIntent().getAction();
                                if(action!=null)
                                {
                                    if(action.equals(PRACTISE))
                                    {
                                        // Relaunches FCrash in practise mode with this app's
                                        // package, from the application context, hence NEW_TASK.
                                        Intent practiceIntent = new Intent(PRACTISE, null, cont.getApplicationContext(), FCrash.class);

                                        practiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        Bundle extras = new Bundle();
                                        extras.putString("blockedPackageName", "com.teldedex.androidvaultfree");

                                        practiceIntent.putExtras(extras);

                                        FCrash.this.getApplication().startActivity(practiceIntent);

                                        Toast.makeText(cont,
                                                "Pressing this will get you Home! Now practise long clicking center text.",
                                                Toast.LENGTH_LONG).show();

                                        AndVaultMain.setFirstTime(true);
                                        finish();


                                    }else
                                    {
                                        // Normal mode goes to the launcher and passes false to
                                        // setFirstTime before finishing.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        cont.getApplicationContext().startActivity(intent);

                                        AndVaultMain.setFirstTime(false);
                                        finish();

                                    }
                                }else {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        cont.getApplicationContext().startActivity(intent);

                                        AndVaultMain.setFirstTime(false);
                                        finish();
                                    } catch (Exception ed) {

                                    }
                                }
                            }catch(Exception edd)
                            {
                                // Last attempt to go home after an exception above; a second
                                // failure is swallowed.
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    cont.getApplicationContext().startActivity(intent);

                                    AndVaultMain.setFirstTime(false);
                                    finish();
                                }catch(Exception ed)
                                {

                                }

                            }




                        }
                    }).setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            try
                            {
                                // Only the down event acts; Back goes to onKeyDown.
                                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return true;
                                // Back is delegated so the dialog and the activity share one Back
                                // behaviour; other keys go home on their down event.
                                if (i == KeyEvent.KEYCODE_BACK) return onKeyDown(i, keyEvent);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                cont.getApplicationContext().startActivity(intent);

                                AndVaultMain.setFirstTime(false);
                                finish();
                            }catch(Exception ed)
                            {

                            }


                            return true;
                        }
                    })
                    .create();

            dialog1.show();


        }
        catch(Exception ed)
        {

        }
    }

    /**
     * Finishing whenever the activity stops means leaving it, by Home or by something covering it,
     * ends it for good instead of keeping the old dialog to resume.
     */
    @Override
    public void onStop(){

        finish();
        super.onStop();
    }

    public void onDestroy(){
        // Dismissing before super.onDestroy keeps the dialog window from outliving its activity,
        // which Android reports as a leaked window.
        if (dialog1 != null) dialog1.dismiss();
        super.onDestroy();
    }

    /**
     * Also called directly by the dialog's key listener for Back, because the dialog holds key
     * focus while it is shown. In practise mode Back only passes false to setFirstTime and
     * finishes; otherwise, null action included, it opens the launcher first.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true, so Back, or an exception thrown by the superclass, reports the key as
        // handled.
        boolean result=true;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                String action = getIntent().getAction();
                if(action!=null)
                {
                    if(action.equals(PRACTISE))
                    {

                        AndVaultMain.setFirstTime(false);
                        finish();


                    }else
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started from this activity itself rather than the application context,
                        // with NEW_TASK added as in the other home routes.
                        startActivity(intent);

                        AndVaultMain.setFirstTime(false);
                        finish();

                    }
                }else
                {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                AndVaultMain.setFirstTime(false);
                finish();
                }

            }
            else
            result = super.onKeyDown(keyCode, event);
        }catch(Exception ed)
        {

        }
        return result;
    }

}
