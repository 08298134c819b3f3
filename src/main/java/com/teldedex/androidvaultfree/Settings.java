/*
 * Builds the locker's settings screen from R.xml.prefs, attaches a listener to each preference,
 * and keeps enabled states and summaries matched to the stored values. Most listeners either open
 * another activity or call static helpers on VaultUtil and AndVaultMain to start, stop or
 * reconfigure the locker. The fromSett field ties these together. Each handler that opens a child
 * screen sets it to true first, so the onStop caused by that child keeps this activity alive
 * instead of finishing it and the main activity. The Back key shows a EULA dialog until agreement
 * is stored, then an optional exit dialog.
 */
package com.teldedex.androidvaultfree;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * A PreferenceActivity, so preferences are loaded and looked up through the deprecated
 * activity-level API rather than a fragment, which is why onCreate suppresses deprecation
 * warnings.
 */
public class Settings extends PreferenceActivity 
{
	/**
	 * Set to this activity in onCreate and used as the Context by every listener; onKeyDown also
	 * reads it, so it relies on onCreate having run first.
	 */
	private Context cont;
	/**
	 * Reassigned to the private prefName file each time it is needed; this is a different file
	 * from the default shared preferences that the screen's widgets persist into.
	 */
	private SharedPreferences prefs;
    /**
     * Key in the prefName file whose true value marks a promo code as entered and turns on the
     * pro-only options below.
     */
    private final String PROMO_ENTERED = "promoentered";  
    /**
     * Static, so every instance shares it; onCreate and the lock listener re-read it from
     * PROMO_ENTERED before each use rather than trusting a stale value.
     */
    private static boolean pro_enabled = false; 
    /**
     * True while a child activity launched from this screen is in front; onStop reads it to decide
     * whether to finish, then clears it.
     */
    private boolean fromSett = false;
    /**
     * Key in the prefName file set to true when the rate preference is clicked.
     */
    private String HAS_RATED = "hasrated"; 
    public final String RUN_BOOSTER = "runbooster";  
    /**
     * Value that SaveShared writes under RUN_BOOSTER; it starts false and no method in this class
     * assigns it.
     */
    private boolean ruboost = false;
    /**
     * Private preferences file holding the EULA, promo, rating and SCREEN_OFF flags, kept apart
     * from the default preferences file.
     */
    private String prefName = "MyPref"; 
    
    @Override
	protected void onDestroy() 
    {
    	// If the activity is torn down before the vault was started, mark it started first and
    	// then start it, so this check does not request StartVault again.
    	if(!AndVaultMain.isStartedService()) 
    	{
        	AndVaultMain.setStartedService(true);
        	AndVaultMain.StartVault();
    	}
		super.onDestroy();
	}
    
    @Override
	protected void onStop() 
    {
    	// Stops caused by a child screen this activity opened leave it running. Any other stop,
    	// such as the user leaving the app, clears the first-time flag and closes both the main
    	// activity and this one.
    	if(!fromSett)
    	{
			AndVaultMain.setFirstTime(false);
        	try
        	{
        		// fa is a static reference to the main activity; a null or already-finished
        		// reference throws here, and the exception is only printed so that this activity
        		// still finishes.
        		AndVaultMain.fa.finish();
        	}	
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        	
			finish();
    	}
    	
    	// Cleared on every stop, so only the single stop that follows a child launch is spared.
    	fromSett = false;
		super.onStop();
	}
    
    /**
     * Case 0 has no break and runs on into case 1, so both options write ruboost under
     * RUN_BOOSTER; any other opt commits an editor with no changes.
     */
    private void SaveShared(int opt)
	{
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		switch(opt)
		{
		
		case 0:
			editor.putBoolean(RUN_BOOSTER, ruboost);
		case 1:
			editor.putBoolean(RUN_BOOSTER, ruboost);
			break;
		}
		
		editor.commit();
	}
 	
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Holds whether the key was consumed: true for Back, which is fully handled here, or true
    	// after any exception; otherwise it is the framework's default answer.
    	boolean ret;
    	
    	try
    	{    
    		 if (keyCode == KeyEvent.KEYCODE_BACK)
    	 	 {
    			// The exit-dialog flag comes from the default preferences that the checkbox
    			// writes, while the EULA flag lives in the private prefName file.
    			boolean exitDlg = PreferenceManager.getDefaultSharedPreferences(cont).getBoolean("checkBoxshowexitdialog", false);
    			final SharedPreferences prefss = getSharedPreferences(prefName, MODE_PRIVATE);
    			// Until eulaagreed is stored as true, Back opens the agreement dialog instead of
    			// leaving, whatever the exit-dialog setting is.
    			if (!prefss.getBoolean("eulaagreed", false)) 
    			{
    				new AlertDialog.Builder(Settings.this)
        			.setIcon(R.drawable.ic_launcher)
        			.setTitle("Application-Locker")
        			.setMessage("\nPress Ok to agree Example Apps Ltd's End User License Agreement (EULA) and start the locker." +
        					"\n\nPress Home and select menu to read EULA." +
        					"\n\nPress Cancel to disagree and exit app without starting locker.\n")
        			.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
        			{   
            
                		public void onClick(DialogInterface dialog, int which) 
                		{ 
                			// commit writes synchronously, so the agreement is saved before finish
                			// starts tearing the activity down.
                			prefss.edit().putBoolean("eulaagreed", true).commit();
                			if(!AndVaultMain.isStartedService()) 
                			{
		                    	AndVaultMain.setStartedService(true);
		                    	AndVaultMain.StartVault();
                			}
                			AndVaultMain.setFirstTime(false);
                			fromSett = false;
                			finish();
            			}
  
        			})
       				.setNegativeButton("Exit", new DialogInterface.OnClickListener() 
       				{  
					    public void onClick(DialogInterface dialog, int which) 
					    {   
					    	prefss.edit().putBoolean("eulaagreed", false).commit();
					    	// Marks the service as started without calling StartVault, so the
					    	// check in onDestroy also skips starting it and the locker stays off
					    	// after disagreeing.
					    	AndVaultMain.setStartedService(true);
					    	AndVaultMain.setFirstTime(false);
					    	fromSett = false;
					    	finish();
					    }
					
    			 	})
        			.setNeutralButton("Home", new DialogInterface.OnClickListener() 
        			{   
            
                		public void onClick(DialogInterface dialog, int which) 
                		{ 
                			// Home leaves the dialog open without finishing. Setting fromSett lets
                			// the screen survive the next stop, so the user can come back to it
                			// after reading the EULA.
                			AndVaultMain.setFirstTime(true);
                			fromSett = true;
                		}
  
        			}).show();          			
    			}
    			else if(exitDlg)
    			{
		        	new AlertDialog.Builder(Settings.this)
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setTitle("Exit?")
		            .setMessage("Want to exit Application-Locker now?")
		            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		            {   
		                public void onClick(DialogInterface dialog, int which) 
		                { 
		                	if(!AndVaultMain.isStartedService()) 
		                	{
		                    	AndVaultMain.setStartedService(true);
		                    	AndVaultMain.StartVault();
		                	}
		                	AndVaultMain.setFirstTime(false);
		                	fromSett = false;
		        			finish();
		                }
		  
		            })
		            .setNegativeButton(R.string.no, null).show();          	    	
    			}
    			else
    			{
    				// With no dialog configured, Back saves the main activity's preferences and
    				// closes at once.
    				AndVaultMain.SaveSharedPref();
    				AndVaultMain.setFirstTime(false);
        			fromSett = false;
        			finish();
    			}
    			
    			// Returning true consumes Back, so the default handler does not finish the
    			// activity behind the dialogs.
    			ret = true;
       	 	 }
    		 else if(keyCode == KeyEvent.KEYCODE_HOME)
        	 {
    			// Saves and finishes before passing Home on to the default handler, so its result
    			// becomes the return value.
    			AndVaultMain.SaveSharedPref();
        		finish();
	        	ret = super.onKeyDown(keyCode, event);
        	 }
    		 else
    			 ret = super.onKeyDown(keyCode, event);
    	}
    	catch(Exception ex)
    	{
    		// Any exception in the handling above is swallowed and the key is reported as
    		// consumed.
    		ret = true;
    	}
    	
    	return ret;
    }
    
    /**
     * Opens a store page through the market scheme first. If no app handles it, startActivity
     * throws, and the same page is tried in a browser over https; a second failure is ignored.
     */
    private void pro()
	{
		try
		{
			Intent ratein = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teldedex.androidvault"));  
			startActivity(ratein);
		}
		catch(Exception ex)
		{
			try
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.teldedex.androidvault"));
				startActivity(browserIntent);
			}
			catch(Exception ex2) {}
		}		
	}
    
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Must run before any findPreference call below; otherwise those lookups return null.
        addPreferencesFromResource(R.xml.prefs);
        
        cont = this;
        // Default shared preferences, the same file the preference widgets persist into; listeners
        // write it directly when later code must see a new value at once.
        final SharedPreferences prefsp1 = PreferenceManager.getDefaultSharedPreferences(cont.getApplicationContext());
        final ListPreference buttonRelock = (ListPreference)findPreference("listprefrelocktime");
        
	    prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
	    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
	    if(pro_enabled)
	    {
	    	buttonRelock.setEnabled(true);
	    	// With the promo entered, the relock list swaps in the pro entry and value arrays.
	    	buttonRelock.setEntries(R.array.listOptionsrelockPro);
	        buttonRelock.setEntryValues(R.array.listValuesrelockPro);
	    }
	    // Maps the stored relock value to a summary. For example "10000" shows "10 secs"; any
	    // value other than the three listed keeps the summary from the XML.
	    String value = buttonRelock.getValue();
        if(value.equals("0"))
        	buttonRelock.setSummary("Immediately, Utilize this to avoid unlocking every time when you are around. High secure. [PRO]");
        else if(value.equals("10000"))
        	buttonRelock.setSummary("10 secs, Medium secure");
        else if(value.equals("20000"))
        	buttonRelock.setSummary("20 secs, Medium secure");
        
        // Updates the summary for the chosen value. For the timed values it also writes the value
        // and then calls checkRelock.
        buttonRelock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	    {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				if(newValue.toString().equals("0"))
			    {
					buttonRelock.setSummary("Immediately, Utilize this to avoid unlocking every time when you are around. High secure");
			    }
			    else if(newValue.toString().equals("10000"))
			    {
			    	buttonRelock.setSummary("10 secs, Medium secure");
			    	// Written explicitly because the framework persists newValue only after this
			    	// listener returns true; without it, checkRelock would read the old value.
			    	prefsp1.edit().putString("listprefrelocktime", "10000").commit();
			    	VaultUtil.checkRelock(cont);
			    }
			    else if(newValue.toString().equals("20000"))
			    {
			    	buttonRelock.setSummary("20 secs, Medium secure");
			    	prefsp1.edit().putString("listprefrelocktime", "20000").commit();
			    	VaultUtil.checkRelock(cont);
			    }
	            return true;
	       }
	    });
        
        // The checkbox mirrors whether MyAdmin is really active in DevicePolicyManager, not its
        // stored value, so it stays right if admin rights were changed in system settings.
        final CheckBoxPreference enableAdvancedProtection = (CheckBoxPreference)getPreferenceManager().findPreference("enableAdvancedProtection"); 	
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName mAdminName = new ComponentName(cont.getApplicationContext(), MyAdmin.class);
		if(mDPM.isAdminActive(mAdminName))
			enableAdvancedProtection.setChecked(true);
		else
			enableAdvancedProtection.setChecked(false);
		
		enableAdvancedProtection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	    {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		    	ComponentName mAdminName = new ComponentName(cont.getApplicationContext(), MyAdmin.class);
				// A CheckBoxPreference passes a Boolean, so its string form is "true" or "false".
				if(newValue.toString().equals("true"))
			    {
			    	try
			    	{
				    	if(!mDPM.isAdminActive(mAdminName))
				    	{	
							// Opens the system screen that asks the user to grant device-admin
							// rights to MyAdmin. fromSett is set first so the stop caused by that
							// screen does not finish settings.
							Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);					
							intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Application-Locker requires device admin right to stop task killers from killing it's process.");
					        AndVaultMain.setFirstTime(true);
					        fromSett = true;
							startActivity(intent);	
			        	}	
			    	}
			    	catch(Exception ex) { }
			    }
			    else
			    {
			    	try
			    	{
			    		if(mDPM.isAdminActive(mAdminName))
		    			{
		    				// Unchecking removes the admin right at once, with no confirmation.
		    				mDPM.removeActiveAdmin(mAdminName);
		    			}
			    	}
			    	catch(Exception ex) { }
			    }	
			
	            return true;
	       }
	    });
        
        final Preference buttonEditPattern = findPreference("editpattern");
    	buttonEditPattern.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{					
    			// Opens the pattern screen in create mode, along with two fixed string extras.
    			Intent intentActivity = new Intent("com.teldedex.patternlocklib.LockPatternActivity.create_pattern", null, cont, PatternActivity.class);
    			intentActivity.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
    			intentActivity.putExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename", "com.teldedex.androidvaultfree");
				AndVaultMain.setFirstTime(true);
    			fromSett = true;
				cont.startActivity(intentActivity);	   				
	            return true;
	       }
	    });
    	
       final Preference buttonPFake = findPreference("pfakecrash");
    	buttonPFake.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{					
				Intent dialogIntent = new Intent("com.teldedex.androidvaultfree.fake.practise", null, cont.getApplicationContext(), FCrash.class);
				// NEW_TASK is required because the activity is started from the application
				// context, which is not an activity.
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle ext = new Bundle();
				ext.putString("blockedPackageName", "com.teldedex.androidvaultfree");
				dialogIntent.putExtras(ext);
				
				AndVaultMain.setFirstTime(true);
    			fromSett = true;
    			getApplication().startActivity(dialogIntent);
	            return true;
	       }
	    });
        
    	final Preference buttonEditPassword = findPreference("editpassword");
    	buttonEditPassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{					
    			Intent intentActivity = new Intent(cont, PasswordConfirmActivity.class);	
    			intentActivity.setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");
    			intentActivity.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
				AndVaultMain.setFirstTime(true);
    			fromSett = true;
    			cont.startActivity(intentActivity);				
	            return true;
	       }
	    });
    	
    	final ListPreference passOption = (ListPreference)getPreferenceManager().findPreference("listpreflock");
    	final CheckBoxPreference checkboxShowpattern = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxshowpattern"); 	
    	// Sets up the editors for the current lock mode: "0" is PIN, "1" is PATTERN and "2" is
    	// FAKE CRASH. Only the editor for that mode is enabled, and the show-pattern checkbox is
    	// enabled only in PATTERN mode.
    	String lockMode = passOption.getValue();
    	if(lockMode.equals("0"))
		{
			buttonEditPattern.setEnabled(false);
			buttonEditPassword.setEnabled(true);
			buttonPFake.setEnabled(false);
			checkboxShowpattern.setEnabled(false);
			passOption.setSummary("Current Mode: PIN.\nOptions: PIN, PATTERN, FAKE CRASH.");
		}	
		else if(lockMode.equals("1"))
		{
			passOption.setSummary("Current Mode: PATTERN.\nOptions: PIN, PATTERN, FAKE CRASH.");
			buttonEditPassword.setEnabled(false);
			buttonEditPattern.setEnabled(true);
			buttonPFake.setEnabled(false);
			checkboxShowpattern.setEnabled(true);
		}
		else if(lockMode.equals("2"))
		{
			buttonEditPattern.setEnabled(false);
			buttonEditPassword.setEnabled(false);
			checkboxShowpattern.setEnabled(false);
			buttonPFake.setEnabled(true);
			passOption.setSummary("Current Mode: FAKE CRASH.\nOptions: PIN, PATTERN, FAKE CRASH.");
		}
		
	    passOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	    {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{				
				// Each mode change follows the same order: stop everything, write the new mode,
				// update the screen, open that mode's setup screen, and restart the vault. The
				// write comes before StartVault so the restarted vault reads the new mode rather
				// than the old one.
				if(newValue.toString().equals("0"))
			    {
			    	VaultUtil.stopAll(cont.getApplicationContext());
			    	prefsp1.edit().putString("listpreflock", "0").commit();
			    	buttonEditPattern.setEnabled(false);
			    	buttonEditPassword.setEnabled(true);
			    	checkboxShowpattern.setEnabled(false);
			    	buttonPFake.setEnabled(false);
			    	passOption.setSummary("Current Mode: PIN.\nOptions: PIN, PATTERN, FAKE CRASH.");
			    	
			    	Intent intentActivity = new Intent(cont, PasswordConfirmActivity.class);
    				intentActivity.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
    				intentActivity.setAction("com.teldedex.androidvaultfree.PasswordConfirmActivity");
    				AndVaultMain.setFirstTime(true);
    				fromSett = true;
    				cont.startActivity(intentActivity);

    				VaultUtil.StartVault(cont.getApplicationContext());
			    }
			    else if(newValue.toString().equals("1"))
			    {
			    	VaultUtil.stopAll(cont.getApplicationContext());
			    	prefsp1.edit().putString("listpreflock", "1").commit();
			    	passOption.setSummary("Current Mode: PATTERN.\nOptions: PIN, PATTERN, FAKE CRASH.");
			    	buttonEditPassword.setEnabled(false);
			    	buttonEditPattern.setEnabled(true);
			    	checkboxShowpattern.setEnabled(true);
			    	buttonPFake.setEnabled(false);
			    	
			    	Intent intentActivity = new Intent("com.teldedex.patternlocklib.LockPatternActivity.create_pattern", null, cont, PatternActivity.class);
    				intentActivity.putExtra("com.teldedex.androidvaultfree.valid_ita_tor_key", "com.teldedex.androidvaultfree.valid_ita_tor_va_l");
    				intentActivity.putExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename", "com.teldedex.androidvaultfree");
    				AndVaultMain.setFirstTime(true);
    				fromSett = true;
    				cont.startActivity(intentActivity);
    				
    				VaultUtil.StartVault(cont.getApplicationContext());
			    }
			    else if(newValue.toString().equals("2"))
			    {
			    	VaultUtil.stopAll(cont.getApplicationContext());
			    	prefsp1.edit().putString("listpreflock", "2").commit();
			    	buttonEditPattern.setEnabled(false);
			    	buttonEditPassword.setEnabled(false);
			    	checkboxShowpattern.setEnabled(false);
			    	buttonPFake.setEnabled(true);
			    	passOption.setSummary("Current Mode: FAKE CRASH.\nOptions: PIN, PATTERN, FAKE CRASH.");
			    	Intent dialogIntent = new Intent("com.teldedex.androidvaultfree.fake.practise", null, cont.getApplicationContext(), FCrash.class);
			    	dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	Bundle ext = new Bundle();
			    	ext.putString("blockedPackageName", "com.teldedex.androidvaultfree");
			    	dialogIntent.putExtras(ext);
					
					AndVaultMain.setFirstTime(true);
	    			fromSett = true;
	    			getApplication().startActivity(dialogIntent);
	    			
	    			VaultUtil.StartVault(cont.getApplicationContext());	    			
			    }
	            return true;
	       }
	    });
        
        // Shows a static About dialog; Ok just dismisses it.
        final Preference buttonabout = findPreference("about");
    	buttonabout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{
		        new AlertDialog.Builder(cont)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("About")
				.setMessage("\nApplication-Locker Free\nCopyright © 2013\nExample Apps Ltd\nAll Rights Reserved")
				.setPositiveButton("Ok", null).show();   			
	            return true;
	       }
	    });
    	
    	// The admin right is removed first because Android will not uninstall a package while it
    	// is an active device administrator. The screen then finishes whether or not the uninstall
    	// screen opened, and a launch failure is shown as a toast.
    	final Preference buttonuninstallav = findPreference("uninstallav");
    	buttonuninstallav.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{
				DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		    	ComponentName mAdminName = new ComponentName(cont.getApplicationContext(), MyAdmin.class);
		    	if(mDPM.isAdminActive(mAdminName))
    			{
    				mDPM.removeActiveAdmin(mAdminName);
    			}
		    	Uri uri = Uri.fromParts("package", "com.teldedex.androidvaultfree", null);
				Intent it = new Intent(Intent.ACTION_DELETE, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					AndVaultMain.setFirstTime(true);
					fromSett = true;
					cont.getApplicationContext().startActivity(it);
				}
				catch(Exception ex)
				{
					Toast.makeText(cont.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}   
				finish();
				return true;
	       }
	    });
    	
    	final ListPreference buttonTheme = (ListPreference)findPreference("theme");
    	// The theme value "0" shows "Black" and "1" shows "White"; the listener keeps this summary
    	// current on change.
    	String theme = buttonTheme.getValue();
        if(theme.equals("0"))
        {
        	buttonTheme.setSummary("Black");
        }
        else if(theme.equals("1"))
        {
        	buttonTheme.setSummary("White");
        }

        buttonTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	    {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{				
				if(newValue.toString().equals("0"))
			    {
					buttonTheme.setSummary("Black");
			    }
			    else if(newValue.toString().equals("1"))
			    {
			    	buttonTheme.setSummary("White");
			    }
	            return true;
	       }
	    });
        
    	// The rated flag is stored before the store is opened, so it is recorded even if both the
    	// market and the browser launch fail.
    	final Preference buttonrate = findPreference("rateus");
    	buttonrate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{	
				try
				{
					prefs = getSharedPreferences(prefName, MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(HAS_RATED, true);
					editor.commit();	
				}
				catch(Exception ex) {}
				
				try
				{
					Intent ratein = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teldedex.androidvaultfree"));  
					AndVaultMain.setFirstTime(true);
					fromSett = true;
					startActivity(ratein);
				}
				catch(Exception ex)
				{
					try
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.teldedex.androidvaultfree"));
						AndVaultMain.setFirstTime(true);
						fromSett = true;
						startActivity(browserIntent);
					}
					catch(Exception ex2) {}
				}
	            return true;
	       }
    	});

    	// Opens a share chooser for a plain-text support email; if no app can take it, the
    	// exception is ignored.
    	final Preference buttonsupport = findPreference("supportus");
    	buttonsupport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{		
				try
				{
		            Intent i = new Intent(Intent.ACTION_SEND);
		            i.setType("text/plain");
		            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@apps.example" });
		            i.putExtra(Intent.EXTRA_SUBJECT, "Application-Locker Support");
		            i.putExtra(Intent.EXTRA_TEXT, "Edit support");
		            AndVaultMain.setFirstTime(true);
		            fromSett = true;
		            startActivity(Intent.createChooser(i, "Choose Support"));
		        }
		        catch(Exception ex) {}
	            return true;
	       }

    	});
    	
    	// Once the promo is entered, upgrading is disabled and its summary says so. Otherwise a
    	// click marks first-time and starts the activity for the UNLOCK action, ignoring any
    	// failure.
    	final Preference buttonpro = findPreference("upgrade");
	    prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
	    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
	    if(pro_enabled)
	    {
	    	buttonpro.setSummary("Already unlocked features by entering promo code");
	    	buttonpro.setEnabled(false);
	    }
    	else
    	{
    		buttonpro.setEnabled(true);
	    	buttonpro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		    {
				public boolean onPreferenceClick(Preference arg0) 
				{		
					AndVaultMain.setFirstTime(true);
		            try
		            {
		            	cont.startActivity(new Intent("com.teldedex.androidvaultfree.UNLOCK"));
		            }
		            catch(Exception ex) {}
		            
		            return true;
		        }
	    	});
    	}
    	
    	// fromSett is set before either launch is tried, so it stays set even when both the market
    	// and the browser fail.
    	final Preference buttonmore = findPreference("morecoolapps");
    	buttonmore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{		
				AndVaultMain.setFirstTime(true);
				fromSett = true;
				try
				{
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Apps Ltd\""));
					startActivity(goToMarket);
				}
				catch(Exception ex)
				{
					try
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Apps Ltd"));
						startActivity(browserIntent);
					}
					catch(Exception ex2) { }
				}
	            return true;
	       }
    	});
    	
    	final CheckBoxPreference checkboxWiFi = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxWiFiprotection"); 
		final CheckBoxPreference checkboxData = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxdataprotection"); 

		prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
	    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
	    // The network listeners are attached only when the promo is entered, so without it,
	    // toggling these checkboxes does not register or unregister NetworkReceiver.
	    if(pro_enabled)
	    {
		    checkboxWiFi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		    {
				public boolean onPreferenceChange(Preference preference, Object newValue) 
				{
					if(newValue.toString().equals("true"))
				    {
						VaultUtil.RegBroadcast(cont, NetworkReceiver.class, true);	
				    }	
					else 
					{
						// The receiver serves both checkboxes, so it is unregistered only when the
						// other one is also off. For example, turning Wi-Fi off while data stays
						// checked keeps it registered.
						if(!checkboxData.isChecked())
							VaultUtil.RegBroadcast(cont, NetworkReceiver.class, false);	
					}		
		            return true;
		       }
		    });
	    
		    checkboxData.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		    {
				public boolean onPreferenceChange(Preference preference, Object newValue) 
				{
					if(newValue.toString().equals("true"))
				    {
						VaultUtil.RegBroadcast(cont, NetworkReceiver.class, true);	
				    }
					else
					{
						if(!checkboxWiFi.isChecked())
							VaultUtil.RegBroadcast(cont, NetworkReceiver.class, false);	
					}	
		            return true;
		       }
		    });
	    }
		    
	    
	    final CheckBoxPreference checkboxQuickNotif = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxQuickNotif");
	    final CheckBoxPreference checkboxEnabled = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxlockenabled");
	    final CheckBoxPreference checkboxin = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxInstallprotection");   	
    	final CheckBoxPreference checkboxunin = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxuninstallprotection");  	
    	final CheckBoxPreference checkboxset = (CheckBoxPreference)getPreferenceManager().findPreference("checkBoxSettingsprotection"); 
    	
    	// The install, uninstall and settings protection options, plus the pro-only network
    	// options, are enabled only while the locker itself is enabled.
    	if(checkboxEnabled.isChecked())
    	{	
			checkboxEnabled.setSummary("Locker locked");	
			checkboxin.setEnabled(true);
    		checkboxunin.setEnabled(true);
    		checkboxset.setEnabled(true);
    		prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
    	    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
    	    if(pro_enabled)
    	    { 
	    		checkboxData.setEnabled(true);
	    		checkboxWiFi.setEnabled(true);
    	    }
    	}
    	else
    	{
    		checkboxEnabled.setSummary("Locker unlocked!");
    		checkboxin.setEnabled(false);
    		checkboxset.setEnabled(false);
    		checkboxunin.setEnabled(false);
    		prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
    	    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
    	    if(pro_enabled)
    	    {
	    		checkboxData.setEnabled(false);
	    		checkboxWiFi.setEnabled(false);
    	    }
    	}
    	
    	// On Jelly Bean and later the summary adds a reminder to allow notifications for the app
    	// in system settings.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			checkboxQuickNotif.setSummary("Lock and Unlock Application-Locker from Notification bar, Make sure \"Show notifications\" for Application-Locker is checked in \"System Settings > Apps > Application-Locker Free\"");
		}
	    
		// Toggles the whole locker. Enabling writes the flag, clears SCREEN_OFF and starts the
		// vault; disabling writes the flag and calls MasterStopVault. Both paths then update the
		// dependent checkboxes the same way onCreate does.
		checkboxEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	    {
			// Its own copy of the default preferences, shadowing onCreate's prefsp1; both refer to
			// the same file.
			final SharedPreferences prefsp1 = PreferenceManager.getDefaultSharedPreferences(cont.getApplicationContext());
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				if(newValue.toString().equals("true"))
			    {
					// Written explicitly so that StartVault, called below before this listener
					// returns, already sees the locker as enabled.
					prefsp1.edit().putBoolean("checkBoxlockenabled", true).commit();
					
					if(checkboxQuickNotif.isChecked())
			    		VaultUtil.MakeNotification(true, cont);			
					
					prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
					prefs.edit().putBoolean("SCREEN_OFF", false).commit();
					checkboxEnabled.setSummary("Locker locked");
					
					VaultUtil.StartVault(cont.getApplicationContext());	
			    	
					checkboxin.setEnabled(true);
			    	checkboxunin.setEnabled(true);
			    	checkboxset.setEnabled(true);
			    	prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
				    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
				    if(pro_enabled)
				    {
				    	checkboxData.setEnabled(true);
				    	checkboxWiFi.setEnabled(true);
				    }
			    }
				else 
				{
					prefsp1.edit().putBoolean("checkBoxlockenabled", false).commit();
					
					// With quick notifications on, both branches call MakeNotification with true,
					// so the notification is rebuilt after the state change.
					if(checkboxQuickNotif.isChecked())
			    		VaultUtil.MakeNotification(true, cont);
					
					VaultUtil.MasterStopVault(cont.getApplicationContext());
					
					checkboxEnabled.setSummary("Locker unlocked!");
			    	checkboxin.setEnabled(false);
			    	checkboxset.setEnabled(false);
			    	checkboxunin.setEnabled(false);
			    	prefs = cont.getSharedPreferences(prefName, MODE_PRIVATE);
				    pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
				    if(pro_enabled)
				    {
				    	checkboxData.setEnabled(false);
				    	checkboxWiFi.setEnabled(false);
				    }
				}
				
	            return true;
	       }
	    });
		
		final Preference buttonlockinfo = findPreference("lockmodeinfo");
		buttonlockinfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
			public boolean onPreferenceClick(Preference arg0) 
			{		
				new AlertDialog.Builder(cont)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Lock Modes")
   			 	.setMessage("When a locked app is launched, One of the following lock screen is shown as per the configuration." +
   			 			"\n\nPIN:" +
   			 			"\nUser need to provide the valid number password for unlocking the locked app or feature." +
   			 			"\n\nPATTERN:" +
   			 			"\nUser need to draw the valid pattern for unlocking the locked app or feature." +
   			 			"\n\nFAKE CRASH:\n" +
   			 			"No password or pattern. A fake Android \"Force close\" screen wil be shown. Long click the CENTER TEXT area for unlocking the locked app or feature. " +
   			 			"Pressing \"Force close\" button will send the user to Home screen without unlocking the locked app.\n")
   			 	.setPositiveButton("Ya, Got it!", null)
   			 	.show();
	            return true;
	       }
		});
		
		// Each time the screen is created, the notification is brought in line with the checkbox:
		// shown if it is checked, removed otherwise.
		if(checkboxQuickNotif.isChecked())
    		VaultUtil.MakeNotification(true, cont);
		else
			VaultUtil.MakeNotification(false, cont);
		
		checkboxQuickNotif.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	    {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{				
				if(newValue.toString().equals("true"))
			    {
					VaultUtil.MakeNotification(true, cont);
			    }
				else			
					VaultUtil.MakeNotification(false, cont);
	            return true;
	       }
	    });
    }

}
