/*
 * Static helpers that run an app-locking feature from outside its activities and services. They
 * enable or disable receiver components, map a stored theme number to a style and a preview
 * drawable, and switch Bluetooth, Wi-Fi and mobile data while recording the requested state in
 * "MyPref". They also start, restart and stop the lock services and alarms, post an ongoing status
 * notification, schedule relocking, choose which lock screen to launch, and ask for device admin
 * rights. StartVault and MasterStopVault both check or change "settlockenabled9", and both go
 * through stopAll before changing anything else. Several methods share the static prefs and conte
 * fields, and the two mobile data methods share dataFallback.
 */
package com.teldedex.androidvaultfree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.perseus.patternlocklib.prefs.DisplayPrefs;
import com.perseus.patternlocklib.prefs.SecurityPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class ApplockerUtil 
{
	/**
	 * Passed to startActivityForResult in startDeviceAdminPerm, so the calling activity's
	 * onActivityResult sees request code 255 for the admin prompt.
	 */
	public static final int DEVICE_ADMIN_REQUEST_CODE = 0xFF;
	/**
	 * Reassigned to the Context most recently passed to JustBindVault, StartVault, ReStartVault or
	 * stopAll.
	 */
	static Context conte;
	/**
	 * This field and the next are refilled by reflection on every setMobileDataEnabledGingerplus
	 * call, so they hold whatever the last call found.
	 */
	static Method setMobileDataEnabledMethod = null;
	static Object iConnectivityManager = null;
	/** Set while one mobile data switch falls back to the other, which then does not fall back. */
	private static boolean dataFallback = false;
	/**
	 * MakeNotification posts and cancels under this one id, so a second post replaces the first
	 * notification instead of adding another.
	 */
	private static int NOTIFICATION_ID = 23;
	/**
	 * Shared field that several methods, showLock included, reassign to "MyPref".
	 */
	private static SharedPreferences prefs;private static String prefName = "MyPref";
	/**
	 * This key lives in the prefName file. StartVault sets it true and stopAll sets it false.
	 */
	public static String RUN_FLAG = "runflagforservice";	
	
	/**
	 * Changes a component's state only when it must move. With flag true it enables a component
	 * that is DISABLED or in its DEFAULT state; with flag false it disables one only if it is
	 * explicitly ENABLED, so a component still in DEFAULT is left alone. DONT_KILL_APP keeps the
	 * app process running through the change, and any exception is swallowed.
	 */
	public static void RegBroadcast(final Context cont,final Class<?> c,final boolean flag){
		try {
			final ComponentName component = new ComponentName(cont,c);
			int status = cont.getPackageManager().getComponentEnabledSetting(component);
			// Example: status ENABLED and flag true matches neither branch, so no call is made.
			if(status==PackageManager.COMPONENT_ENABLED_STATE_ENABLED&&(!flag))
			{
				cont.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
			}
			else if((status==PackageManager.COMPONENT_ENABLED_STATE_DISABLED||status==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)&&flag)
				cont.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Reads "themeselected" (default 1) and maps it to a style. 1 and any value without a case
	 * keep Theme_TH_ONE, so 0 gives Theme_TH_BLACK and 9 gives Theme_TH_ONE.
	 */
	public static int getThemeRes(final Context cont){
		int i = R.style.Theme_TH_ONE;
		final int theme = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE)
                   .getInt("themeselected", 1);
		switch(theme){
		case 0:i=R.style.Theme_TH_BLACK;break;
		case 2:i=R.style.Theme_TH_TWO;break;
		case 3:i=R.style.Theme_TH_THREE;break;
		case 4:i=R.style.Theme_TH_FOUR;break;
		case 5:i=R.style.Theme_TH_FIVE;break;
		case 6:i=R.style.Theme_TH_SIX;break;
		}
		return i;
	}
	/**
	 * Works like getThemeRes, but the fallback is the black preview. A stored 0 or an unknown
	 * value such as 9 shows theme_black_preview, while the default 1 gives theme1_preview.
	 */
	public static int getThemeDrawableRes(final Context cont){
		int i = R.drawable.theme_black_preview;
		final int theme = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE)
                   .getInt("themeselected", 1);
		switch(theme){
		case 1:i=R.drawable.theme1_preview;break;
		case 2:i=R.drawable.theme2_preview;break;
		case 3:i=R.drawable.theme3_preview;break;
		case 4:i=R.drawable.theme4_preview;break;
		case 5:i=R.drawable.theme5_preview;break;
		case 6:i=R.drawable.theme6_preview;break;
		}
		return i;
	}
	
	/**
	 * A null default adapter means the device has no Bluetooth, and nothing happens. tog false
	 * disables the adapter and records "passedbt" false. tog true calls enable and then records
	 * "passedbt" true, even if the adapter was already on.
	 */
	public static void bttogg(boolean tog,Context cont)
    {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean hasBluetooth = true;
        if(mBluetoothAdapter == null)
            hasBluetooth = false;
        if(hasBluetooth)
        {
        	try {
				if(!tog)
	            {
	                // If the adapter is already off and not discovering, this returns before
	                // writing "passedbt", so the stored value is left as it was.
	                if(!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isDiscovering())
	                	return;
	                mBluetoothAdapter.disable();
	                prefs = cont.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	                prefs.edit().putBoolean("passedbt", false).commit();
	                return;
	            }
	            else
	            	mBluetoothAdapter.enable();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
        	// This runs only when enable did not throw, because the catch above returns first.
        	try {
        		prefs = cont.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            	prefs.edit().putBoolean("passedbt", true).commit();
			} catch (Exception e) {
			}
        }
    }
	/**
	 * Writes "passedinternet" before trying the switch, so the requested state is stored even if
	 * the reflection below fails. It reads ConnectivityManager's private mService field, then
	 * finds and invokes setMobileDataEnabled(boolean) on that object's runtime class.
	 */
	public static void setMobileDataEnabledGingerplus(Context context, boolean enabled) {
		try {
    		prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        	prefs.edit().putBoolean("passedinternet", enabled).commit();
		} catch (Exception e1) {
		}
        try {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class conmanClass = Class.forName(conman.getClass().getName());
            // If the field is missing, NoSuchFieldException is caught below and mobile data is not
            // changed.
            Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
                iConnectivityManager = iConnectivityManagerField.get(conman);
            Class iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
            // getDeclaredMethod looks only at methods declared on this exact class, not inherited
            // ones. A miss throws NoSuchMethodException, which is silently ignored.
            setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
        
        } catch(SecurityException  e){

        } catch (IllegalArgumentException e1) {
        } catch (ClassNotFoundException e1) {
        } catch (NoSuchFieldException e1) {
        } catch (IllegalAccessException e1) {
        } catch (InvocationTargetException e1) {
            // Only InvocationTargetException, meaning the hidden method itself threw, leads to the
            // other switch. The flag is set around that call, so if the other method fails the
            // same way it does not call back here, and the flag is reset afterwards.
            if (!dataFallback) {
                dataFallback = true;
                switchMobileDataEnabledGingerLess(context, enabled);
                dataFallback = false;
            }
        } catch (NoSuchMethodException e1) {
        } catch (Exception e1) {
        }
    }
    
    /**
     * Calls the hidden ITelephony disableDataConnectivity or enableDataConnectivity through
     * getITelephony. If the call itself throws, it falls back to setMobileDataEnabledGingerplus,
     * so each of these two methods falls back to the other, once.
     */
    public static void switchMobileDataEnabledGingerLess(Context cont,boolean enabled) {

        // If Class.forName fails below, telephonyManagerClass stays null, and the
        // getDeclaredMethod call throws NullPointerException. No inner catch handles that, so the
        // outer catch ends the method with data unchanged.
        TelephonyManager telephonyManager = null;
        Class telephonyManagerClass = null;
        try {
    		prefs = cont.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        	prefs.edit().putBoolean("passedinternet", enabled).commit();
		} catch (Exception e1) {
		}
        try
        {
            telephonyManager = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
            try {
				telephonyManagerClass = Class.forName( telephonyManager.getClass().getName() );
			} catch (ClassNotFoundException e1) {
			}

            try {
            
            // getITelephony is looked up on the TelephonyManager's runtime class and invoked to
            // get the telephony binder object. Both hidden methods are then looked up on that
            // object's class.
            Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            Object ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
            Class ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());

            Method dataConnSwitchmethod;
            // Both methods take no arguments, so the requested state is expressed only by which
            // one is chosen.
            if(!enabled){
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod( "disableDataConnectivity" );
            }else{
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod( "enableDataConnectivity" );
            }
            dataConnSwitchmethod.setAccessible(true);
            dataConnSwitchmethod.invoke( ITelephonyStub );
            
            } catch (SecurityException e) {
            } catch(NoSuchMethodException e){
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
              // This is the same one-shot guard as in setMobileDataEnabledGingerplus. When the
              // fallback runs, "passedinternet" is written a second time with the same value.
              if (!dataFallback) {
                  dataFallback = true;
                  setMobileDataEnabledGingerplus(cont, enabled);
                  dataFallback = false;
              }
            }
            

        }catch ( Exception e ){

        }
    }
    
    /**
     * Writes the same "passedinternet" key that the two mobile data methods use. After any mix of
     * calls, the key holds the state requested by the last of the three. A failing setWifiEnabled
     * is swallowed, but the key is still updated.
     */
    public static void setWifiEnable(Context cont,boolean enabled)
    {
    	try {
    		prefs = cont.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        	prefs.edit().putBoolean("passedinternet", enabled).commit();
		} catch (Exception e) {
		}
    	try {
            WifiManager wifiManager = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(enabled);
		} catch (Exception e) {

		}
    }
    /**
     * Restarts the services only while "settlockenabled9" is true, which is the default. Each
     * service is stopped and then started again, so a running instance restarts. DummyAndVaultService
     * runs only on API 18 and above.
     */
    public static void JustBindVault(Context cont)
    {try {
    	conte=cont;
    	SharedPreferences prefs = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE);
    	boolean lockEnabled = prefs.getBoolean("settlockenabled9", true);
    	if(lockEnabled)
    	{
    		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
    		{try {
    			cont.stopService(new Intent(cont, DummyAndVaultService.class));
			} catch (Exception e1) {
			}
            Intent serviceIntent = new Intent(cont, DummyAndVaultService.class);
            // startService has no try of its own, so if it throws, the outer catch skips the
            // AndVaultService restart below.
            cont.startService(serviceIntent);
    		}
    		try {
    			cont.stopService(new Intent(cont, AndVaultService.class));
			} catch (Exception e1) {
			}
            Intent serviceIntent = new Intent(cont, AndVaultService.class);
            cont.startService(serviceIntent);
    	}
	} catch (Exception e1) {
	}
       
    }
    
    /**
     * Sets "settlockenabled9" false first. After that, JustBindVault, StartVault and ReStartVault
     * do nothing until the flag is set true again, and MakeNotification shows the off text.
     */
    public static void MasterStopVault(final Context cont){
    	try{
    		final SharedPreferences prefs = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE);
        	prefs.edit().putBoolean("settlockenabled9", false).commit();
        	try {
        		final Intent activate = new Intent(cont, Alarm00.class);
        		// Same component and request code 0 as in StartVault, so this matches the
        		// repeating Alarm00 alarm and cancel removes it.
        		final PendingIntent alarmIntent = PendingIntent.getBroadcast(cont, 0, activate, 0);
        		final AlarmManager alarams =(AlarmManager)cont.getSystemService(Context.ALARM_SERVICE);
        		for(int i=0;i<3;i++)
        		{
        			try {
        				alarams.cancel(alarmIntent);
    				} catch (Exception e) {
    				}
        		}
			} catch (Exception e1) {
			}
    		// stopAll clears RUN_FLAG, disables the network and Bluetooth receivers, and stops
    		// both services. The steps below then stop ScreenService and disable the two remaining
    		// receivers.
    		stopAll(cont);
    	}catch(Exception e){
    		// If the first block throws, this returns before ScreenService is stopped and
    		// before the two receivers are disabled.
    		return;
    	}
    	try {
    		Intent i2 = new Intent(cont, ScreenService.class);
        	cont.stopService(i2);
		} catch (Exception e) {
		}
    	try {
    		RegBroadcast(cont, BroadCastReceiverLocker.class, false);
		} catch (Exception e) {
		}
    	try {
    		RegBroadcast(cont, ApplockerScreenDetect.class, false);
		} catch (Exception e) {
		}
    }
	/**
	 * The order matters here. stopAll runs first because it disables receivers, sets RUN_FLAG
	 * false and cancels the alarms; calling it later would undo the setup below. Every step
	 * depends on "settlockenabled9", which defaults to true.
	 */
	public static void StartVault(Context cont){
		try {
			conte=cont;
	    	SharedPreferences prefs = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE);
	    	boolean lockEnabled = prefs.getBoolean("settlockenabled9", true);
	    	if(lockEnabled){
	            
	            stopAll(cont);
	            RegBroadcast(cont, BroadCastReceiverLocker.class, true);
	            // stopAll has just disabled NetworkReceiver and BluetoothReceiver, so when none of
	            // these options is set, the receivers stay off.
	            if(prefs.getBoolean("dataprotect", false)||prefs.getBoolean("wifiprotect", false))
	            	RegBroadcast(cont, NetworkReceiver.class, true);
	            if(prefs.getBoolean("btprotect", false))
	            	RegBroadcast(cont, BluetoothReceiver.class, true);
	            try{
	            	RegBroadcast(cont, ApplockerScreenDetect.class, true);
	            }catch(Exception e){}
	            try{
	            	RegBroadcast(cont, AlarmRelock.class, true);
	            }catch(Exception e){}
	            try{
	            	RegBroadcast(cont, Alarm00.class, true);
	            }catch(Exception e){}
	            // RUN_FLAG lives in "MyPref", which may be a different file from
	            // AndVaultMain.prefName used above.
	            SharedPreferences prefs2 = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	            // RUN_FLAG is written only after the receivers are enabled.
	            try {
	            	prefs2.edit().putBoolean(RUN_FLAG, true).commit();
				} catch (Exception e3) {
				}
	            
	            // Any earlier Alarm00 alarm is canceled before a new one is set, so only one
	            // repeating schedule exists.
	            try {
	            	final Intent activate = new Intent(cont, Alarm00.class);
	            	final PendingIntent alarmIntent = PendingIntent.getBroadcast(cont, 0, activate, 0);
	            	final AlarmManager alarams =(AlarmManager)cont.getSystemService(Context.ALARM_SERVICE);
	            	try{alarams.cancel(alarmIntent);}catch(Exception e){}
	            	try {
	            	// ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and can wake the
	            	// device. The first broadcast is due 100 ms from now and then repeats every
	            	// 1000 ms.
	            	alarams.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 100, 1000, alarmIntent);
	            	} catch (Exception e) {
					}
				} catch (Exception e1) {
				}
	            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
	            {try {
	            	cont.stopService(new Intent(cont, DummyAndVaultService.class));
				} catch (Exception e1) {
				}
	                Intent serviceIntent = new Intent(cont, DummyAndVaultService.class);
	                cont.startService(serviceIntent);
	            }
	            // One Intent is used for both the stop and the start. A running AndVaultService is
	            // stopped, so the start creates a fresh instance.
	            Intent serviceIntent = new Intent(cont, AndVaultService.class);
	            try {
	            	cont.stopService(serviceIntent);
				} catch (Exception e1) {
				}
	            cont.startService(serviceIntent);
	    	}
		} catch (Exception e) {
		}
    }
    
    /**
     * Same as JustBindVault, but it reuses one Intent for stopping and starting AndVaultService.
     */
    public static void ReStartVault(Context cont)
    {try {
    	// ReStartVault makes no receiver, alarm or RUN_FLAG changes; it only restarts the
    	// services.
    	conte=cont;
    	SharedPreferences prefs = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE);
    	boolean lockEnabled = prefs.getBoolean("settlockenabled9", true);
    	if(lockEnabled)
    	{
    		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
    		{try {
    			cont.stopService(new Intent(cont, DummyAndVaultService.class));
			} catch (Exception e1) {
			}
            Intent serviceIntent = new Intent(cont, DummyAndVaultService.class);
            cont.startService(serviceIntent);
    		}
    		Intent serviceIntent = new Intent(cont, AndVaultService.class);
            try {
            	cont.stopService(serviceIntent);
			} catch (Exception e1) {
			}
            cont.startService(serviceIntent);
    	}
	} catch (Exception e1) {
	}
       
    }
    
    /**
     * Returns the current time formatted by Date.toString in the default time zone and
     * locale-independent English form. It returns "" if anything throws.
     */
    public static String getDateTime() {
        String dateTime = "";
        try {
            final long currentDateTime = System.currentTimeMillis();
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentDateTime);
            final Date date = cal.getTime();
            dateTime = date.toString();
        }catch(Exception e){}
        return dateTime;
    }
    /**
     * The caller owns any returned Camera and has to release it, or other apps cannot open that
     * camera.
     */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static Camera openFrontFacingCameraGingerbread() {
        try {
            // Runs only on API 10 and above; below that it returns null. The loop stops at the
            // first front camera that opens; cam is null if none opened.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                int cameraCount = 0;
                Camera cam = null;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                cameraCount = Camera.getNumberOfCameras();
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.getCameraInfo(camIdx, cameraInfo );
                    if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            // A front camera that fails to open, for example because another app
                            // holds it, throws RuntimeException. The loop then goes on to the next
                            // index.
                            cam = Camera.open(camIdx);
                            break;
                        } catch (RuntimeException e) {
                        }
                    }
                }
                return cam;
            }
            else
                return null;
        } catch (Exception e) {
            return null;
        }

    }
  /**
   * The lint suppression covers isInteractive, which exists only from API 20. Older versions fall
   * back to the deprecated isScreenOn.
   */
  @SuppressLint("NewApi")
  public static boolean isScreenActive(final Context cont){
      final PowerManager powermanager=(PowerManager)cont.getSystemService(Context.POWER_SERVICE);
      boolean isScreenActive;
      // KITKAT_WATCH is API 20, so API 20 and above use isInteractive.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
          isScreenActive=powermanager.isInteractive();
      }
      else{
          isScreenActive=powermanager.isScreenOn();
      }
      return isScreenActive;
  }
  /**
   * create true posts the status notification, and create false removes it. Because the same id is
   * used, calling with true again refreshes the text after the lock state changes.
   */
  public static void MakeNotification(final boolean create,final Context cont){
      
      try {
    	  NotificationManager myNotificationManager = (NotificationManager)cont.getSystemService(Context.NOTIFICATION_SERVICE);
          if(create)
          {
              CharSequence NotificationTitle = "App Locker is On";
              CharSequence NotificationContent = "Click to turn Off";
              
          	  SharedPreferences prefs = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE);
              // The title and text follow "settlockenabled9" at the moment of posting. They do not
              // update on their own later.
              if(!prefs.getBoolean("settlockenabled9", true))
              {
            	  NotificationTitle = "App Locker is Off";
                  NotificationContent = "Click to turn On";
              }
             
              Intent notificationIntent = new Intent(cont.getApplicationContext(),ApplockerQuickNotification.class);
              notificationIntent.setAction(ApplockerQuickNotification.CUSTOM_INTENT);
              // Tapping the notification sends the CUSTOM_INTENT action to
              // ApplockerQuickNotification. Request code 0 and no flags mean a matching existing
              // PendingIntent is reused.
              PendingIntent contentIntent = PendingIntent.getBroadcast(cont.getApplicationContext(),0,notificationIntent,0);
              
              NotificationCompat.Builder builder = new NotificationCompat.Builder(cont)
              .setSmallIcon(R.drawable.ic_launcher)
              .setContentTitle(NotificationTitle)
              .setContentText(NotificationContent)
              .setContentIntent(contentIntent)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(NotificationContent));
              
              Notification notification = builder.build();
              // FLAG_ONGOING_EVENT and FLAG_NO_CLEAR are ORed into the built Notification, so
              // swiping or "clear all" cannot remove it. Only the cancel call below can.
              notification.flags |= Notification.FLAG_ONGOING_EVENT;
              notification.flags |= Notification.FLAG_NO_CLEAR;
              myNotificationManager.notify(NOTIFICATION_ID, notification);
          }
          else
          {
              myNotificationManager.cancel(NOTIFICATION_ID);
          }
      }catch (Exception e) {
		}
  }
  
  /**
   * "settrelocktime0" is a delay in milliseconds. A positive value stops everything and schedules
   * one AlarmRelock broadcast after that delay. -1 stops everything with no alarm. 0, the default,
   * and any other negative value change nothing.
   */
  public static void checkRelock(Context cont) {
      try {
          SharedPreferences prefs = cont.getSharedPreferences(AndVaultMain.prefName, Context.MODE_PRIVATE);
          int reLockDuration = prefs.getInt("settrelocktime0", 0);
          if(reLockDuration > 0)
          {
              // stopAll cancels the repeating Alarm00 alarm and stops the services, so nothing
              // runs until AlarmRelock fires.
              stopAll(cont.getApplicationContext());
              final Intent activate = new Intent(cont.getApplicationContext(), AlarmRelock.class);
              final PendingIntent alarmIntent = PendingIntent.getBroadcast(cont.getApplicationContext(), 0, activate, 0);
              final AlarmManager alarams =(AlarmManager)cont.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
              try{
            	  alarams.cancel(alarmIntent);
              }catch(Exception e){}
              try {
            	  // One-shot alarm reLockDuration ms after now. For example, 30000 fires
            	  // AlarmRelock about 30 s later.
            	  alarams.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+reLockDuration, alarmIntent);
			} catch (Exception e) {
			}
          }
          else if(reLockDuration == -1)
          {
              // Example: with -1, locking stays stopped until something calls StartVault or a
              // similar method.
              stopAll(cont.getApplicationContext());
          }
      } catch (Exception e) {
      }
  }
  /**
   * Disables the network and Bluetooth receivers, then stores RUN_FLAG false. Three times over, it
   * cancels both alarms and stops the listed components. It then sleeps 200 ms on the calling
   * thread; on the main thread, that blocks the UI for that long.
   */
  public static void stopAll(Context cont)
    {
	try {	conte=cont;
		try {
            // Both receivers are disabled in one try, so if the first call throws, the second is
            // skipped.
            RegBroadcast(cont,NetworkReceiver.class, false);
            RegBroadcast(cont,BluetoothReceiver.class, false);
		} catch (Exception e) {
		}try {
            Intent activate = new Intent(cont, Alarm00.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(cont, 0, activate, 0);
            Intent activate0 = new Intent(cont, AlarmRelock.class);
            PendingIntent alarmIntent0 = PendingIntent.getBroadcast(cont, 0, activate0, 0);
            AlarmManager alarams =(AlarmManager)cont.getSystemService(Context.ALARM_SERVICE);
			// This reassigns the shared static prefs field to the prefName file.
			prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            try {
            	prefs.edit().putBoolean(RUN_FLAG, false).commit();
            } catch (Exception e) {
            }
            // Each step inside has its own try, so one failing stop does not prevent the rest in
            // the same pass.
            for(int i=0;i<3;i++)
            	{
	            	try {
	            		try{alarams.cancel(alarmIntent0);}catch(Exception e){}
	            		try{alarams.cancel(alarmIntent);}catch(Exception e){}
	            		try{cont.stopService(new Intent(cont, AlarmRelock.class));}catch(Exception e){}
	            		try{cont.stopService(new Intent(cont, Alarm00.class));}catch(Exception e){}
	                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
	                        try{cont.stopService(new Intent(cont, DummyAndVaultService.class));}catch(Exception e){}
	                    }
	                    try {
	                    	cont.stopService(new Intent(cont, AndVaultService.class));
						} catch (Exception e) {
						}
	            	} catch (Exception e) {
	            	}
            	}
		} catch (Exception e) {
		}
		try {
			// An interrupt during the sleep is swallowed, so the method simply returns early.
			Thread.sleep(200);
		} catch (Exception e) {
		}
		}catch (Exception e) {
		}
            
                
    }
  
  /**
   * lock selects the screen. 1 starts the pattern lock, 0 starts PasswordActivity, and 2 starts
   * the fake crash screen, or PasswordActivity when callingFomHome is true. Any other value starts
   * nothing. Each Intent carries topApp and uses FLAG_ACTIVITY_NEW_TASK, because instance may not
   * be an activity.
   */
  public static void showLock(Context instance ,int lock, String topApp,boolean callingFomHome) {
	  switch (lock) {
	  	case 1:{
	        try{
	        	// The auto-save pattern and encrypter class are set in the library's preferences
	        	// before every launch, so they are in place when the pattern activity reads them.
	        	SecurityPrefs.setAutoSavePattern(instance.getApplicationContext(), true);
	         	SecurityPrefs.setEncrypterClass(instance.getApplicationContext(), LPEncrypter.class);
	         	// If "settshowpattern9" is false, stealth mode is turned on.
	         	prefs = instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	         	if (!prefs.getBoolean("settshowpattern9", false)) {
	    			DisplayPrefs.setStealthMode(instance.getApplicationContext(), true);
	    		} else
	    		{
	    			DisplayPrefs.setStealthMode(instance.getApplicationContext(), false);
	    		}
	         	// The compare_pattern action is sent with an explicit component,
	         	// ApplockerPatternAct. The locked app's package goes in the library's
	         	// lockapppackagename extra rather than "blockedPackageName".
	         	final Intent intentActivity = new Intent(
	                   "com.perseus.patternlocklib.LockPatternActivity.compare_pattern"
	                   ,null
	                   ,instance.getApplicationContext(),ApplockerPatternAct.class);
	            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           intentActivity.putExtra("com.perseus.patternlocklib.LockPatternActivity.lockapppackagename", topApp);
	            instance.getApplicationContext().startActivity(intentActivity);
	       }catch(Exception e){
	       }break;
	  	}
	  	// The blocked package name is passed in a Bundle under "blockedPackageName". Case 2 uses
	  	// the same key.
	  	case 0:{
	        try {
		        
	        	Intent dialogIntent = new Intent(instance, PasswordActivity.class);						
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle ext = new Bundle();
				ext.putString("blockedPackageName", topApp);
				dialogIntent.putExtras(ext);
				instance.startActivity(dialogIntent);
			} catch (Exception e) {
			}
			break;
		}
	  	case 2:{
	  		// The fake crash screen is shown only when callingFomHome is false. Otherwise case 2
	  		// behaves exactly like case 0.
	  		if(!callingFomHome){
		        try {
			        
		        	Intent dialogIntent = new Intent("com.teldedex.androidvaultfree.fake.show", null,instance.getApplicationContext(),ApplockerFakeCrashAct.class);						
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle ext = new Bundle();
					ext.putString("blockedPackageName", topApp);
					dialogIntent.putExtras(ext);
					instance.startActivity(dialogIntent);
				} catch (Exception e) {
				}
	  		}
	  		else{
		        try {
			        
		        	Intent dialogIntent = new Intent(instance, PasswordActivity.class);						
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle ext = new Bundle();
					ext.putString("blockedPackageName", topApp);
					dialogIntent.putExtras(ext);
					instance.startActivity(dialogIntent);
				} catch (Exception e) {
				}
	  		}
			break;
		}
	  }
  }
  
  /**
   * Returns true only if MyAdmin is already an active admin. Otherwise it shows the info
   * dialog and returns false right away, without waiting for the user's choice.
   */
  public static boolean showAdminPermInfoDialog(Activity aAct) {
	  // The admin check is made against MyAdmin. If it is already active, no dialog is created.
	  ComponentName mDeviceAdmin = new ComponentName(aAct.getApplicationContext(), MyAdmin.class);
	  DevicePolicyManager mDPM = (DevicePolicyManager) aAct.getSystemService(Context.DEVICE_POLICY_SERVICE);
	  boolean hasAdminPerm;
	
	  if (!mDPM.isAdminActive(mDeviceAdmin)) {
	    hasAdminPerm = false;
	    // show returns at once. If the user taps the positive button, the admin request started
	    // from the dialog reports back through aAct's onActivityResult with
	    // DEVICE_ADMIN_REQUEST_CODE.
	    createAdminPermInfoDialog(aAct).show();
	
	  } else {
	    // we have permissions
	    hasAdminPerm = true;
	  }
	  
	  return hasAdminPerm;
	}
  	
	/**
	 * Opens the system screen for activating MyAdmin and shows the given explanation text. The
	 * result goes to aAct under DEVICE_ADMIN_REQUEST_CODE.
	 */
	public static void startDeviceAdminPerm(Activity aAct) {
	  Intent it = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	  it.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(aAct, MyAdmin.class));
	  it.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "App Locker requires device admin right to stop task killers from killing it's process.");
	  aAct.startActivityForResult(it, DEVICE_ADMIN_REQUEST_CODE);
	}
	
	/**
	 * Builds the dialog but does not show it. The caller decides when to call show.
	 */
	private static AlertDialog createAdminPermInfoDialog(final Activity aAct) {
	  AlertDialog.Builder alert = new AlertDialog.Builder(aAct);
	  alert.setTitle(R.string.app_name);
	  alert.setMessage(R.string.admin_perm_dialog_message);
	  alert.setNegativeButton(R.string.admin_perm_dialog_negative, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {}
	  });
	  // The negative button's empty listener only lets the dialog dismiss itself. The positive
	  // button changes state and launches the admin request.
	  alert.setPositiveButton(R.string.admin_perm_dialog_positive, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	      // Both static flags are set true before startDeviceAdminPerm runs, so they already hold
	      // when the admin screen returns.
	      PasswordConfirmActivity.mIsAfterAdminPermissionSettings = true;
	      PasswordActivity.mIsAfterAdminPermissionSettings = true;
	      startDeviceAdminPerm(aAct);
	    } 
	  });
	  return alert.create();
	}
}
