/*
 * Shows a screen for entering a security question, its answer, four digits of a phone number and a
 * hint. It loads any saved values from the private "MyPref" preferences and saves them back when
 * the button is tapped. onCreate checks the launching intent, applies the theme set in the default
 * preferences, fills the four fields and sets the save button's starting state. onStart then
 * attaches text watchers that re-check whether saving is allowed after each edit. Saving writes
 * the fields, offers a plain-text backup through a share chooser and finishes; confirming exit
 * with back, or any stop, also calls AndVaultMain.setFirstTime(false) and finishes.
 */
package com.teldedex.androidvaultfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SecurityActivity extends Activity {

	/**
	 * Set to this activity at the start of onCreate and used to reach the preference stores.
	 */
	Context cont = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = this;
		
		// Only proceed when started with the expected action and validation extra
		if(STARTSECACT.equals(getIntent().getAction()) && "com.teldedex.androidvaultfree.valid_ita_tor_va_l".equals(getIntent().getStringExtra("com.teldedex.androidvaultfree.valid_ita_tor_key")))
		{
			// Window features must be requested before setContentView, which runs further down, or
			// Android throws.
			requestWindowFeature( android.view.Window.FEATURE_NO_TITLE);
			// Defaults to "0" when unset, so a fresh install gets the black theme; any value other
			// than "0" or "1" keeps the theme from the manifest.
			String theme=PreferenceManager.getDefaultSharedPreferences(cont
					.getApplicationContext()).getString("theme", "0");
			if(theme.equals("0"))
				setTheme(R.style.Theme_BlackCode);
			else if(theme.equals("1"))
				setTheme(R.style.Theme_WhiteCode);
			// Any exception from these window calls is ignored, so the screen still opens, only
			// without the flags or window type that failed.
			try
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			catch(Exception ex)
			{}
		
		setContentView(R.layout.secquestion);
		
		// Only the white theme recolours the six labels to black; the black theme keeps the
		// layout's colours.
		if(theme.equals("1"))//white
		{
			TextView tvapp=(TextView) findViewById(R.id.sec_app_name);
			TextView tvseca=(TextView) findViewById(R.id.sec_enterseca);
			TextView tvsecq=(TextView) findViewById(R.id.sec_entersecq);
			TextView tvsech=(TextView) findViewById(R.id.sec_entersech);
			TextView tvsecn=(TextView) findViewById(R.id.sec_entersecn);
			TextView tvsecman=(TextView) findViewById(R.id.sec_entersecman);
			
			tvapp.setTextColor(Color.BLACK);
			tvseca.setTextColor(Color.BLACK);
			tvsecq.setTextColor(Color.BLACK);
			tvsech.setTextColor(Color.BLACK);
			tvsecn.setTextColor(Color.BLACK);
			tvsecman.setTextColor(Color.BLACK);
			
		}
		
		secQ=(EditText)findViewById(R.id.secQ);
		secA=(EditText)findViewById(R.id.secA); 
		secN=(EditText)findViewById(R.id.secN);
		secH=(EditText)findViewById(R.id.secH);
		// This is a separate file from the default preferences that hold the theme.
		prefs= cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		// Missing keys give an empty string, so on a first run all four fields start blank.
		secQ.setText(prefs.getString(SECQ, "")); 
		secA.setText(prefs.getString(SECA, "")); 
		secN.setText(prefs.getString(SECN, "")); 
		secH.setText(prefs.getString(HINT, ""));
		
		// The hint plays no part in this check. For example, a stored number "1234" (length 4)
		// with a non-empty question and answer enables the button, while an empty answer disables
		// it.
		if(secA.getText().toString().length()>0 && secN.getText().toString().length()>3 && secQ.getText().toString().length()>0)
			EnableOrDisableSave(true);
		else
			EnableOrDisableSave(false);
		}
		else
		{
			// Reached when the action or the extra does not match. The activity closes before any
			// layout is set, so the fields stay null.
			AndVaultMain.setFirstTime(false);
			finish();
		}
	}
	
	/**
	 * These are the preference keys for the four fields. STARTSECACT is also the action that
	 * onCreate requires on the launching intent.
	 */
	public static final String
	HINT="hint",
	SECQ="secq", 
	SECA="seca", 
	SECN="secn",
	STARTSECACT="com.teldedex.androidvaultfree.SecurityActivity";
	
	private EditText secQ,secA, secN, secH;
	private SharedPreferences prefs;
	private String 
	prefName="MyPref";
	
	/**
	 * Looks the views up again, then writes the hint, question, answer and number into MyPref in a
	 * single commit.
	 */
	private void SaveShared()
	{
		try
		{
		prefs= cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		secQ=(EditText)findViewById(R.id.secQ);
		secA=(EditText)findViewById(R.id.secA); 
		secN=(EditText)findViewById(R.id.secN); 
		secH=(EditText)findViewById(R.id.secH);
		
		editor.putString(HINT, secH.getText().toString());
		editor.putString(SECQ, secQ.getText().toString());
		editor.putString(SECA, secA.getText().toString());
		
		// Only the first four characters are stored, so "98765" is saved as "9876". With fewer
		// than four characters, substring throws, the catch swallows it, and the old SECN value
		// stays in place.
		try
		{editor.putString(SECN, secN.getText().toString().substring(0, 4));}
		catch(Exception ex)
		{}
		
		// commit writes synchronously, so the values are on disk before the share intent starts
		// and the activity finishes.
		editor.commit();
		}
		catch(Exception ex)
		{

		}
	}
	
	@Override
	public void onStart()
	{
		// If onCreate finished early, secQ is still null. The exception that follows is caught
		// below, and no listeners or click handler are attached.
		try{
		super.onStart();
		// Every watcher callback repeats the same test: the question and answer must be non-empty
		// and the number must have exactly four characters. beforeTextChanged sees the text as it
		// was before the edit.
		secQ.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            	
    			if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {           	
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {       
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }
        });
		
		secA.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {           	
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {       
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }
        });
		
		secN.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {            
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }
        });
		
		secH.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {            
            	if(secA.getText().toString().length()>0 && secN.getText().toString().length()==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {                	
            	if(secA.getText().toString().length()>0 && before+1==4 && secQ.getText().toString().length()>0)
    				EnableOrDisableSave(true);
    			else
    				EnableOrDisableSave(false);
            }
        });
		
		
		// The order on tap is save, then offer the backup, then finish. This way the stored values
		// never depend on whether sharing works.
		Button saveBut = (Button) findViewById(R.id.buttonSecSave);
		saveBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SaveShared();
				
				
				try
				{
					// createChooser lets the user pick any app that accepts plain text. If
					// starting it throws, the exception is ignored and the activity still
					// finishes.
					Intent i = new Intent(Intent.ACTION_SEND);  
					i.setType("text/plain");  
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"Your Mail Id here"});  
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Application-Locker Security Backup");  
					i.putExtra(android.content.Intent.EXTRA_TEXT, GetBackupString());  
					startActivity(Intent.createChooser(i, "Backup for recovering password. Highly recommended"));  
				}
				catch (Exception e) {  
				} 
				
				AndVaultMain.setFirstTime(false);
				SecurityActivity.this.finish();
				return;
			}
		});
		}
		catch(Exception ex)
		{
			
			
		}
	}

	/**
	 * Builds the backup text from the question, answer and number fields, but not from the hint.
	 * It returns an empty string if the view lookup throws.
	 */
	String GetBackupString()
	{
		String s=""; 
		try
		{
		secQ=(EditText)findViewById(R.id.secQ);
		secA=(EditText)findViewById(R.id.secA); 
		secN=(EditText)findViewById(R.id.secN); 
		secH=(EditText)findViewById(R.id.secH);
		s="Backup details:\n1. Your question: "+secQ.getText().toString()+"\n2. Your Answer: "+secA.getText().toString()
				+"\n3. Your most remembered phone number\'s last 4 digits: "+secN.getText().toString()+"\nDetails are confidential.\n";
		
		
		}
		catch(Exception ex)
		{}
		return s;
	}
	
	private void EnableOrDisableSave(boolean enabled)
	{
		Button saveBut = (Button) findViewById(R.id.buttonSecSave);
		saveBut.setEnabled(enabled);
		
		
	}

	/**
	 * Back is consumed by returning true, so the activity stays open until Yes is chosen. No only
	 * closes the dialog. Other keys go to the default handler, and if that throws, true is
	 * returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Exit?")
						.setMessage("Want to exit without saving new security inputs?")
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										AndVaultMain.setFirstTime(false);
										SecurityActivity.this.finish();
										return;
									}

								}).setNegativeButton(R.string.no, null).show();
			} catch (Exception ex) {

			}
		} else {
			try {
				result = super.onKeyDown(keyCode, event);
			} catch (Exception e) {

			}
		}
		return result;
	}
	/**
	 * Finishing on every stop means that leaving this screen, for example to the background, ends
	 * it for good instead of leaving it to be resumed.
	 */
	@Override
	public void onStop()
	{
		AndVaultMain.setFirstTime(false);
		SecurityActivity.this.finish();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
