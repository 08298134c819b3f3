/*
 * Shows a dialog that imitates a system crash report for the package named in the
 * blockedPackageName extra, so that app seems to have stopped. The intent action picks the mode.
 * PRACTISE adds a hint to the message and restarts itself from the Force Close button. Any other
 * non-null action treats a long click on the message as the unlock gesture. Force Close, Back and
 * other keys send the user to the Home screen and finish the activity. The dialog is built in
 * onCreate, and built again in onStart only while the dialog field is still null; onStop finishes
 * the activity so leaving the screen ends it.
 */
package com.teldedex.androidvaultfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class ApplockerFakeCrashAct extends Activity {
	public static final String SHOWFAKE="com.teldedex.androidvaultfree.fake.show";
	public static final String PRACTISE="com.teldedex.androidvaultfree.fake.practise";
	/**
	 * Set to the current instance in onCreate and used by every listener for toasts, preferences
	 * and startActivity; being static, it keeps pointing at that instance until another onCreate
	 * overwrites it.
	 */
	static Context cont=null;
	String action=null;
	/**
	 * Holds the built dialog; onStart reads it to decide whether a dialog already exists, and
	 * onDestroy dismisses it.
	 */
	AlertDialog dialog=null;
	
	
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		// A failure before the dialog is assigned leaves dialog null, which makes onStart try the
		// whole setup again.
		try{
		super.onCreate(savedInstanceState);
		try{
		// TYPE_SYSTEM_ALERT asks for a window above other apps; if setting it throws, the
		// exception is dropped and the activity keeps its normal window type.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);}catch(Exception e){}
		setContentView(R.layout.fake);
		cont=this;
		
		// Example: blockedPackageName "com.example.app" with the label "Example App" gives the
		// message "The application Example App (process com.example.app) has stopped unexpectedly.
		// Please try again."
		Bundle b = this.getIntent().getExtras();
		String packageName ="";
		String lab="";
		this.setTitle("");
		if(b!=null){
			packageName = b.getString("blockedPackageName");
			if(packageName!=null && packageName.length()>0){
				PackageManager manager = getApplicationContext().getPackageManager();
				ApplicationInfo ai;
				try {
					// If the package is not installed, NameNotFoundException is ignored, the title
					// stays empty and lab stays "", so the message shows only the process name.
					ai = manager.getApplicationInfo(packageName, 0);
					lab = ai != null ? manager.getApplicationLabel(ai).toString() : "";
					this.setTitle(lab);
					} catch (PackageManager.NameNotFoundException e) {
					   
					}
			}
			
			
		}
		// With extras but no blockedPackageName key, packageName is null and the text reads
		// "(process null)".
		String msg="The application "+lab+" (process "+packageName+") has stopped unexpectedly. Please try again.";
		// Inflated with a null parent, which the SuppressLint covers; this TextView is both the
		// dialog's custom view and the target of the unlock gesture.
		TextView myMsg = (TextView) this.getLayoutInflater().inflate(R.layout.tvtemplate, null);
		String action=this.getIntent().getAction();//see if it's a practise or normal fake crash
		if(action!=null){
			  try{
					if(action.equals(ApplockerFakeCrashAct.PRACTISE))
					{
						// Only practise mode reveals the gesture; a normal fake crash shows
						// nothing but the crash text.
						msg = "[[Fake Crash Practise: Long click me]]\n\n" + msg;
					}
			    } catch(Exception e){}
		}
		myMsg.setText(msg);
		// Returning true consumes the long click. With a null action, no branch inside runs and
		// the dialog stays on screen.
		myMsg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try{
					final String action=ApplockerFakeCrashAct.this.getIntent().getAction();
					if(action!=null){
						if(action.equals(ApplockerFakeCrashAct.PRACTISE)){
							Toast.makeText(cont, "Great! You did it Master.", Toast.LENGTH_LONG).show();
							// A successful practise long click sets the first-time flag to true,
							// unlike the Back and Force Close exits, which set it false in normal
							// mode.
							AndVaultMain.setFirstTime(true);
							ApplockerFakeCrashAct.this.finish();
							
						}
						else{
							// The relock check runs before the screen closes. The Welcome toast
							// appears unless the preference settshowwtoast9 is false; it defaults
							// to shown.
							ApplockerUtil.checkRelock(cont);
							boolean doShow=cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE).getBoolean("settshowwtoast9", true);
							if(doShow){
								Toast.makeText(getBaseContext(), "Welcome", Toast.LENGTH_LONG).show();
							}
							ApplockerFakeCrashAct.this.finish();
						}
					}

				}catch(Exception e){
					// Any failure still closes the screen, and the first-time flag is set to
					// false.
					AndVaultMain.setFirstTime(false);
					ApplockerFakeCrashAct.this.finish();
				}

				return true;
			}
		});
		
		//Styling start
		  Spannable WordtoSpan = new SpannableString( "Sorry!" );        
		  // The span covers the whole "Sorry!" title, from index 0 to its length, in white.
		  WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  int icId=R.drawable.ic_dialog_alert;
		  // Honeycomb and later get the holo-dark alert icon; older versions keep the classic one.
		  if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)icId=R.drawable.ic_dialog_alert_holo_dark;					
		//Styling end
		dialog=new AlertDialog.Builder(this)  
						.setTitle(WordtoSpan)
						.setView(myMsg)
						.setIcon(icId)
						.setPositiveButton("Force Close",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try{
									final String action=ApplockerFakeCrashAct.this.getIntent().getAction();
									if(action!=null){
										if(action.equals(ApplockerFakeCrashAct.PRACTISE)){
											// Practise Force Close starts a new practise instance
											// for this app's own package and then finishes this
											// one. NEW_TASK is needed because the start comes from
											// the Application context rather than an activity.
											Intent intent = new Intent(ApplockerFakeCrashAct.PRACTISE , null, cont.getApplicationContext(), ApplockerFakeCrashAct.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Bundle b = new Bundle();
											b.putString("blockedPackageName" ,"com.teldedex.androidvaultfree");
											intent.putExtras(b);
											ApplockerFakeCrashAct.this.getApplication().startActivity(intent);
											Toast.makeText(cont, "Pressing this will get you Home! Now practise long clicking center text.", Toast.LENGTH_LONG).show();
											AndVaultMain.setFirstTime(true);
											ApplockerFakeCrashAct.this.finish();
										}
										else{
											// Normal mode sends an ACTION_MAIN / CATEGORY_HOME
											// intent to open the launcher, so Force Close leaves
											// the locked app behind without unlocking it.
											Intent startMain = new Intent();
											startMain.setAction(Intent.ACTION_MAIN)
										    .addCategory(Intent.CATEGORY_HOME)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											cont.getApplicationContext().startActivity(startMain);
											AndVaultMain.setFirstTime(false);
											ApplockerFakeCrashAct.this.finish();
										}
									}
									else{
										// A null action is handled like a normal fake crash and
										// goes Home.
										try{
											Intent startMain = new Intent();
											startMain.setAction(Intent.ACTION_MAIN)
										    .addCategory(Intent.CATEGORY_HOME)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											cont.getApplicationContext().startActivity(startMain);
											AndVaultMain.setFirstTime(false);
											ApplockerFakeCrashAct.this.finish();
										}catch(Exception e){
											
										}
									}
								}catch(Exception e){
									// If the branch above throws, the Home jump is tried once
									// more; a second failure is swallowed and the activity stays
									// open.
									try{
										Intent startMain = new Intent();
										startMain.setAction(Intent.ACTION_MAIN)
									    .addCategory(Intent.CATEGORY_HOME)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										cont.getApplicationContext().startActivity(startMain);
										AndVaultMain.setFirstTime(false);
										ApplockerFakeCrashAct.this.finish();
									}catch(Exception e1){
										
									}
								}
								
								
							}
						}).setCancelable(false)
						.setOnKeyListener(new DialogInterface.OnKeyListener(){
			                    @Override
			                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
			                        try{
											// Only the down event acts; Back goes to onKeyDown.
											if(keyEvent.getAction()!=KeyEvent.ACTION_DOWN)return true;
											if(i==KeyEvent.KEYCODE_BACK)return onKeyDown(i, keyEvent);
											// The dialog is not cancelable and this listener
											// consumes every other key by going Home and
											// finishing.
											Intent startMain = new Intent();
											startMain.setAction(Intent.ACTION_MAIN)
										    .addCategory(Intent.CATEGORY_HOME)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											cont.getApplicationContext().startActivity(startMain);
											AndVaultMain.setFirstTime(false);
											ApplockerFakeCrashAct.this.finish();
			                        }catch (Exception e){}
			                        return true;
			                    }
			                })
						.create();
		dialog.show();
		
		}
		catch(Exception e){}
		
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void onStart() {
		// Repeats the dialog setup from onCreate when onCreate showed no dialog.
		super.onStart();
		// onStart follows every onCreate, so without this check a normal launch would open two
		// dialogs; only a setup that failed before assigning dialog is repeated.
		if(dialog!=null)return;
		try{
		Bundle b = this.getIntent().getExtras();
		String packageName ="";
		String lab="";
		this.setTitle("");
		if(b!=null){
			packageName = b.getString("blockedPackageName");
			if(packageName!=null && packageName.length()>0){
				PackageManager manager = getApplicationContext().getPackageManager();
				ApplicationInfo ai;
				try {
					ai = manager.getApplicationInfo(packageName, 0);
					lab = ai != null ? manager.getApplicationLabel(ai).toString() : "";
					this.setTitle(lab);
					} catch (PackageManager.NameNotFoundException e) {
					   
					}
			}
			
			
		}
		String msg="The application "+lab+" (process "+packageName+") has stopped unexpectedly. Please try again.";
		// The text, listeners and dialog built from here on behave the same as those built in
		// onCreate, reading the action from the intent each time they fire.
		TextView myMsg = (TextView) this.getLayoutInflater().inflate(R.layout.tvtemplate, null);
		String action=this.getIntent().getAction();//see if it's a practise or normal fake crash
		if(action!=null){
			  try{
					if(action.equals(ApplockerFakeCrashAct.PRACTISE))
					{
						msg = "[[Fake Crash Practise: Long click me]]\n\n" + msg;
					}
			    } catch(Exception e){}
		}
		myMsg.setText(msg);
		// The long-click handler repeats the one in onCreate: in practise it sets the flag true;
		// in normal mode it runs the relock check and shows the optional toast before finishing.
		myMsg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try{
					final String action=ApplockerFakeCrashAct.this.getIntent().getAction();
					if(action!=null){
						if(action.equals(ApplockerFakeCrashAct.PRACTISE)){
							Toast.makeText(cont, "Great! You did it Master.", Toast.LENGTH_LONG).show();
							AndVaultMain.setFirstTime(true);
							ApplockerFakeCrashAct.this.finish();
							
						}
						else{
							ApplockerUtil.checkRelock(cont);
							boolean doShow=cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE).getBoolean("settshowwtoast9", true);
							if(doShow){
								Toast.makeText(getBaseContext(), "Welcome", Toast.LENGTH_LONG).show();
							}
							ApplockerFakeCrashAct.this.finish();
						}
					}

				}catch(Exception e){
					AndVaultMain.setFirstTime(false);
					ApplockerFakeCrashAct.this.finish();
				}

				return true;
			}
		});
		
		//Styling start
		  Spannable WordtoSpan = new SpannableString( "Sorry!" );        
		  WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  int icId=R.drawable.ic_dialog_alert;
		  if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)icId=R.drawable.ic_dialog_alert_holo_dark;					
		//Styling end
		dialog=new AlertDialog.Builder(this)  
						.setTitle(WordtoSpan)
						.setView(myMsg)
						.setIcon(icId)
						.setPositiveButton("Force Close",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try{
									final String action=ApplockerFakeCrashAct.this.getIntent().getAction();
									if(action!=null){
										if(action.equals(ApplockerFakeCrashAct.PRACTISE)){
											Intent intent = new Intent(ApplockerFakeCrashAct.PRACTISE , null, cont.getApplicationContext(), ApplockerFakeCrashAct.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Bundle b = new Bundle();
											b.putString("blockedPackageName" ,"com.teldedex.androidvaultfree");
											intent.putExtras(b);
											ApplockerFakeCrashAct.this.getApplication().startActivity(intent);
											Toast.makeText(cont, "Pressing this will get you Home! Now practise long clicking center text.", Toast.LENGTH_LONG).show();
											AndVaultMain.setFirstTime(true);
											ApplockerFakeCrashAct.this.finish();
										}
										else{
											Intent startMain = new Intent();
											startMain.setAction(Intent.ACTION_MAIN)
										    .addCategory(Intent.CATEGORY_HOME)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											cont.getApplicationContext().startActivity(startMain);
											AndVaultMain.setFirstTime(false);
											ApplockerFakeCrashAct.this.finish();
										}
									}
									else{
										try{
											Intent startMain = new Intent();
											startMain.setAction(Intent.ACTION_MAIN)
										    .addCategory(Intent.CATEGORY_HOME)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											cont.getApplicationContext().startActivity(startMain);
											AndVaultMain.setFirstTime(false);
											ApplockerFakeCrashAct.this.finish();
										}catch(Exception e){
											
										}
									}
								}catch(Exception e){
									try{
										Intent startMain = new Intent();
										startMain.setAction(Intent.ACTION_MAIN)
									    .addCategory(Intent.CATEGORY_HOME)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										cont.getApplicationContext().startActivity(startMain);
										AndVaultMain.setFirstTime(false);
										ApplockerFakeCrashAct.this.finish();
									}catch(Exception e1){
										
									}
								}
								
								
							}
						}).setCancelable(false)
						.setOnKeyListener(new DialogInterface.OnKeyListener(){
			                    @Override
			                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
			                        try{
											// Only the down event acts; Back goes to onKeyDown.
											if(keyEvent.getAction()!=KeyEvent.ACTION_DOWN)return true;
											// Any key other than Back that reaches this point goes
											// Home and finishes, as in the onCreate listener.
											if(i==KeyEvent.KEYCODE_BACK)return onKeyDown(i, keyEvent);
											Intent startMain = new Intent();
											startMain.setAction(Intent.ACTION_MAIN)
										    .addCategory(Intent.CATEGORY_HOME)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											cont.getApplicationContext().startActivity(startMain);
											AndVaultMain.setFirstTime(false);
											ApplockerFakeCrashAct.this.finish();
			                        }catch (Exception e){}
			                        return true;
			                    }
			                })
						.create();
		dialog.show();
		
		}
		catch(Exception e){}
		
	} 
	
	@Override
	public void onStop() {
		// Finishing on stop means the fake crash does not wait in the background once Home or
		// another app covers it.
		finish();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so its window does not outlive
		// the activity.
		if(dialog!=null)dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// val starts true, so Back is reported as handled even if the code inside throws; every
		// other key goes to the superclass result.
		boolean val=true;
		try{
			if (keyCode == KeyEvent.KEYCODE_BACK) { 
				final String action=ApplockerFakeCrashAct.this.getIntent().getAction();
				// Back in practise just ends the practise screen with the flag set false;
				// otherwise it goes Home like Force Close, using this activity's own startActivity
				// instead of the shared context.
				if(action!=null && action.equals(ApplockerFakeCrashAct.PRACTISE)){
					
					AndVaultMain.setFirstTime(false);
					ApplockerFakeCrashAct.this.finish();
				}
				else{
					Intent startMain = new Intent();
					startMain.setAction(Intent.ACTION_MAIN)
				    .addCategory(Intent.CATEGORY_HOME)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					AndVaultMain.setFirstTime(false);
					ApplockerFakeCrashAct.this.finish();
				}
			}
			else val= super.onKeyDown(keyCode, event); 
		}catch(Exception e){}
		  return val;
	}
	
}
