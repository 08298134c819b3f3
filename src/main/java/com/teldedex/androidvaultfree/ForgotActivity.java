/*
 * Lets a user reset the vault's lock by answering the stored security question and matching the
 * stored secn value, both kept in the private MyPref preferences under secq, seca and secn. A
 * match sets correct and launches the password-confirm screen or the pattern-creation screen,
 * chosen by the listpreflock setting. A wrong match and Back send the user home and finish
 * AndVaultMain.fa along with this activity. onStop reads correct to decide whether leaving was a
 * successful recovery or should close the vault.
 */
package com.teldedex.androidvaultfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldedex.patternlocklib.prefs.DisplayPrefs;
import com.teldedex.patternlocklib.prefs.SecurityPrefs;

public class ForgotActivity extends Activity {

    /**
     * Shows the stored question; secA and secN are the two inputs compared against the stored seca
     * and secn values.
     */
    private TextView secQ;
    private EditText secA;
    private EditText secN;
    /**
     * Set in onCreate and used as the context by the button listeners and preference lookups.
     */
    static Context cont=null;
    private SharedPreferences prefs;
    /**
     * Name of the private preferences file that holds the question and both stored answers.
     */
    private String prefName="MyPref";

    public static final String SECQ="secq";
    public static final String SECA="seca";
    public static final String SECN="secn";
    /**
     * Set only by a successful match; onStop reads it and clears it after one stop.
     */
    boolean correct=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try
        {
            super.onCreate(savedInstanceState);
            cont=this;
            // requestWindowFeature and setTheme take effect only before setContentView, so they
            // come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            final SharedPreferences value=PreferenceManager.getDefaultSharedPreferences(cont.getApplicationContext());
            // theme 0, the default, picks the black style and 1 the white one; any other value
            // keeps the manifest theme.
            String theme=value.getString("theme", "0");

            if(theme.equals("0"))
                setTheme(R.style.Theme_BlackCode);
            else if(theme.equals("1"))
                setTheme(R.style.Theme_WhiteCode);
            // Fullscreen and the system-alert window type are best effort; any exception is
            // ignored and the screen still opens.
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }catch(Exception ed)
            {

            }
            setContentView(R.layout.forgot);




            Toast.makeText(getBaseContext(),
                    "Locale should be English",
                    Toast.LENGTH_LONG).show();

            TextView secApp = (TextView) findViewById(R.id.secforgotapp_name);

            TextView secMan = (TextView) findViewById(R.id.secManForgot);
            TextView secNt = (TextView) findViewById(R.id.secQNForgot);


            secQ = (TextView) findViewById(R.id.secQForgot);
            secA = (EditText) findViewById(R.id.secAForgot);
            secN = (EditText) findViewById(R.id.secNForgot);
            prefs = cont.getSharedPreferences(
                    prefName, Context.MODE_PRIVATE);
            String s = prefs.getString(SECQ, "");
            // A stored question is shown with a leading asterisk, e.g. *First school?; with
            // nothing stored the label stays empty.
            if (!s.equals(""))
                s = "*" + s;
            secQ.setText(s);
            // The white theme needs black text on these four labels; the two input fields keep
            // their default colours.
            if(theme.equals("1"))
            {
                //Set Color For Views
                try
                {
                    secApp.setTextColor(Color.BLACK);

                    secMan.setTextColor(Color.BLACK);
                    secNt.setTextColor(Color.BLACK);


                    secQ.setTextColor(Color.BLACK);

                }catch(Exception ee)
                {

                    ee.printStackTrace();
                }
            }

            Button saveBut= (Button) findViewById(R.id.buttonForgotRecover);
            // Replaced when onStart, which always follows onCreate, registers its own listener on
            // the same button, so the onStart copy is the one that runs; both must be kept in
            // step.
            saveBut.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    prefs= cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                    // Both answers must equal their stored values exactly: case-sensitive,
                    // untrimmed string equality, with MyPref read again on every press.
                    if(secA.getText().toString().equals(prefs.getString(SECA, ""))&&secN.getText().toString().equals(prefs.getString(SECN, "")))
                    {

                        // Set before anything is launched, because the next screen and finish both
                        // stop this activity and onStop must already see the success.
                        correct=true;

                        final SharedPreferences lockValue=PreferenceManager.getDefaultSharedPreferences(cont.getApplicationContext());
                        // 0, the default, means password lock and 1 pattern lock; for any other
                        // value nothing is launched, but the activity still finishes.
                        String lock=lockValue.getString("listpreflock", "0");

                        if(lock.equals("0"))
                        {
                            Intent intentActivity = new Intent(cont, PasswordConfirmActivity.class);
                            intentActivity.setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intentActivity.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                            cont.getApplicationContext().startActivity(intentActivity);


                        }else if(lock.equals("1"))
                        {

                            //Creating Pattern
                            SecurityPrefs.setAutoSavePattern(cont.getApplicationContext(), true);
                            // These library preferences are written before the pattern screen is
                            // started: auto-save on, LPEncrypter as the encrypter class, stealth
                            // mode off.
                            SecurityPrefs.setEncrypterClass(cont.getApplicationContext(), LPEncrypter.class);
                            DisplayPrefs.setStealthMode(cont.getApplicationContext(), false);
                            // The create_pattern action and this app's package name go to
                            // PatternActivity, along with the same key/value extra the password
                            // route sends.
                            Intent intentPattern = new Intent("com.teldedex.patternlocklib.LockPatternActivity.create_pattern", null, cont.getApplicationContext(), PatternActivity.class);
                            intentPattern.putExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename", "com.teldedex.androidvaultfree");
                            intentPattern.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                            intentPattern.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            cont.getApplicationContext().startActivity(intentPattern);

                        }
                        finish();
                    }else
                    {
                        Toast.makeText(getBaseContext(),
                                "Wrong security answers!",
                                Toast.LENGTH_LONG).show();

                        // A mismatch sends the user to the launcher and also finishes the activity
                        // held in AndVaultMain.fa; if that call throws, the exception is printed
                        // and this screen still finishes.
                        Intent intent= new Intent();
                        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cont.getApplicationContext().startActivity(intent);
                        try
                        {
                            AndVaultMain.fa.finish();
                        }catch(Exception ed)
                        {
                            ed.printStackTrace();
                        }


                        finish();


                    }}});}catch(Exception ed){}}
    @Override
    public void onStart()
    {
        // Wires the recovery button again, overriding onCreate's listener; on a wrong answer this
        // copy also passes false to AndVaultMain.setFirstTime before finishing AndVaultMain.fa.
        try
        {

            super.onStart();
            Button saveBut= (Button) findViewById(R.id.buttonForgotRecover);
            saveBut.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    prefs= cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                    if(secA.getText().toString().equals(prefs.getString(SECA, ""))&&secN.getText().toString().equals(prefs.getString(SECN, "")))
                    {

                        // As in onCreate, set before the launch so the coming onStop treats the
                        // stop as a successful recovery.
                        correct=true;

                        final SharedPreferences lockValue=PreferenceManager.getDefaultSharedPreferences(cont.getApplicationContext());
                        String lock=lockValue.getString("listpreflock", "0");

                        // Same choice as in onCreate: 0 for the password screen, 1 for pattern
                        // creation.
                        if(lock.equals("0"))
                        {
                            Intent intentActivity = new Intent(cont, PasswordConfirmActivity.class);
                            intentActivity.setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intentActivity.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                            cont.getApplicationContext().startActivity(intentActivity);


                        }else if(lock.equals("1"))
                        {

                            //Creating Pattern
                            SecurityPrefs.setAutoSavePattern(cont.getApplicationContext(), true);
                            SecurityPrefs.setEncrypterClass(cont.getApplicationContext(), LPEncrypter.class);
                            DisplayPrefs.setStealthMode(cont.getApplicationContext(), false);
                            Intent intentPattern = new Intent("com.teldedex.patternlocklib.LockPatternActivity.create_pattern", null, cont.getApplicationContext(), PatternActivity.class);
                            intentPattern.putExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename", "com.teldedex.androidvaultfree");
                            intentPattern.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
                            intentPattern.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            cont.getApplicationContext().startActivity(intentPattern);

                        }
                        finish();

                    }else
                    {
                        Toast.makeText(getBaseContext(),
                                "Wrong security answers!",
                                Toast.LENGTH_LONG).show();

                        Intent intent= new Intent();
                        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cont.getApplicationContext().startActivity(intent);
                        AndVaultMain.setFirstTime(false);
                        try
                        {
                            AndVaultMain.fa.finish();
                        }catch(Exception ed)
                        {
                            ed.printStackTrace();
                        }


                        finish();


                    }}});

        }catch(Exception ed)
        {

            // If wiring fails, for example when onCreate threw before setContentView and the
            // button is missing, the user is sent home and both activities are finished; a second
            // failure is ignored.
            try {
                Intent intent= new Intent();
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cont.getApplicationContext().startActivity(intent);
                try
                {
                    AndVaultMain.fa.finish();
                }catch(Exception ed12)
                {
                    ed12.printStackTrace();
                }

                finish();
            } catch(Exception ed2){}
        }
    }
    @Override
    public void onStop(){
        // Leaving without a correct answer closes the vault
        if(!correct)
        {
            // setFirstTime(false) and finishing AndVaultMain.fa come before this screen finishes;
            // a null fa only prints its exception.
            AndVaultMain.setFirstTime(false);

            try
            {
                AndVaultMain.fa.finish();
            }catch(Exception ed)
            {
                ed.printStackTrace();
            }

            finish();
        }else
        {
            // Cleared so a single success covers only the stop it caused; a later stop without a
            // new match closes the vault again.
            correct = false;
        }
        super.onStop();
    }

    public void onDestroy(){
        super.onDestroy();
    }

    //Handling all keys
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back goes to the launcher and finishes AndVaultMain.fa and this activity; other keys go
       // to the superclass, and result stays true if that call throws.
       boolean result=true;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            try
            {
                Intent intent1= new Intent();
                intent1.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);

                try
                {
                    AndVaultMain. fa.finish();
                }catch(Exception ed)
                {
                    ed.printStackTrace();
                }

                finish();

            }catch(Exception ed)
            {

            }

        }else
        {
            try {
                result = super.onKeyDown(keyCode, event);
            }catch(Exception ed)
            {

            }

        }

        return result;
    }

}
