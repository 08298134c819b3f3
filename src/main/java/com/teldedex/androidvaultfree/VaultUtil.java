/*
 * Starts, restarts and stops the lock services and their alarms, switches Wi-Fi and mobile data,
 * and shows or clears a persistent lock notification, all through static helpers. StartVault
 * enables the broadcast receivers, sets the run flag in the private "MyPref" preferences, arms a
 * repeating one-second Alarm00 alarm and restarts AndVaultService, plus DummyAndVaultService above
 * API 17. stopAll undoes the alarms, run flag and services; MasterStopVault also turns the lock
 * preference off and disables the receivers. The methods share static state: the last Context in
 * conte, the prefs handle, and the dataFallback guard that lets each mobile-data switch hand off
 * to the other once. Each public method catches and drops its exceptions, so callers get no signal
 * when a step fails.
 */
package com.teldedex.androidvaultfree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class VaultUtil {
	/**
	 * Last Context passed to JustBindVault, StartVault, ReStartVault or stopAll; no method here
	 * reads it back.
	 */
	static Context conte;
	/**
	 * Reflective handles, overwritten on every call to setMobileDataEnabledGingerplus rather than
	 * reused across calls.
	 */
	static Method setMobileDataEnabledMethod = null;
	static Object iConnectivityManager = null;
	/** Set while one mobile data switch falls back to the other, which then does not fall back. */
	private static boolean dataFallback = false;
	/**
	 * Reloaded from PROMO_ENTERED at the start of each network switch; when true, the requested
	 * on/off state is also written under "passedinternet".
	 */
	private static boolean pro_enabled = false;
	private static final String PROMO_ENTERED = "promoentered";
	/**
	 * Fixed id, so the cancel in MakeNotification removes the same notification it posted.
	 */
	private static int NOTIFICATION_ID = 23;
	/**
	 * Shared handle to the private "MyPref" file, reassigned by several methods without
	 * synchronization.
	 */
	private static SharedPreferences prefs;
	private static String prefName = "MyPref";
	/**
	 * Key in "MyPref": StartVault writes true and stopAll writes false.
	 */
	public static String RUN_FLAG = "runflagforservice";

	/**
	 * Writes a new component state only when it differs from the current one. DEFAULT counts as
	 * off, so enabled=true turns DEFAULT into ENABLED, while any other state (for example a
	 * user-disabled one) is left alone. DONT_KILL_APP keeps the app process running after the
	 * change.
	 */
	public static void RegBroadcast(Context cont, Class<?> cls, boolean enabled) {
		try {
			ComponentName component = new ComponentName(cont, cls);

			int state = cont.getPackageManager().getComponentEnabledSetting(component);

			if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				if (!enabled) {
					cont.getPackageManager().setComponentEnabledSetting(component,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				}
			} else if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
					|| (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
				if (enabled) {
					cont.getPackageManager().setComponentEnabledSetting(component,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Switches mobile data by reading the private mService field of ConnectivityManager and
	 * calling its setMobileDataEnabled(boolean) by reflection.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setMobileDataEnabledGingerplus(Context context, boolean enabled) {

		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
		if (pro_enabled) {
			try {
				prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				prefs.edit().putBoolean("passedinternet", enabled).commit();
			} catch (Exception ex) {

			}
		}

		try {
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			final Class conmanClass;
			try {
				// Class.forName on the runtime class name gives the concrete class, so
				// getDeclaredField searches only that class and none of its superclasses.
				conmanClass = Class.forName(conman.getClass().getName());
				final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				iConnectivityManager = iConnectivityManagerField.get(conman);
				final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
				setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
						Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			} catch (ClassNotFoundException e) {
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
				// fall back to the older telephony-based switch
				if (!dataFallback) {
					// The guard is set before calling the other switch, so that switch's own
					// InvocationTargetException handler does not call back here; the handoff is
					// limited to one hop. Only an exception thrown by the invoked method triggers
					// the fallback, and a missing field or method just ends the call.
					dataFallback = true;
					switchMobileDataEnabledGingerLess(context, enabled);
					dataFallback = false;
				}
			}
		} catch (Exception ex) {
		}
	}

	@SuppressWarnings("unchecked")
	public static void switchMobileDataEnabledGingerLess(Context cont, boolean enabled) {
		prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
		if (pro_enabled) {
			try {
				prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				prefs.edit().putBoolean("passedinternet", enabled).commit();
			} catch (Exception ex) {

			}
		}

		try {
			TelephonyManager telephonyManager = (TelephonyManager) cont
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class telephonyManagerClass = null;
			try {
				telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
			} catch (ClassNotFoundException e) {
			}
			Method getITelephonyMethod = null;
			try {
				// If forName failed above, telephonyManagerClass is still null, and the
				// NullPointerException here falls to the outer catch without any fallback.
				getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				Object ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
				Class ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
				Method dataConnSwitchmethod;
				if (!enabled)
					dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
				else
					dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");

				dataConnSwitchmethod.setAccessible(true);
				dataConnSwitchmethod.invoke(ITelephonyStub);
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				// fall back to the connectivity-manager-based switch
				if (!dataFallback) {
					dataFallback = true;
					setMobileDataEnabledGingerplus(cont, enabled);
					dataFallback = false;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores "passedinternet" like the data switches, then asks WifiManager for the new state; the
	 * result of setWifiEnabled is ignored.
	 */
	public static void setWifiEnable(Context cont, boolean enabled) {
		prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
		if (pro_enabled) {
			try {
				prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				prefs.edit().putBoolean("passedinternet", enabled).commit();
			} catch (Exception ex) {

			}
		}
		try {
			WifiManager wifiManager = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(enabled);
		} catch (Exception ex) {
		}
	}

	/**
	 * Restarts the services only when "checkBoxlockenabled" is true, which is also the default
	 * when it was never set. It does not touch receivers or alarms.
	 */
	public static void JustBindVault(Context cont) {
		try {
			conte = cont;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
			boolean serviceRunning = prefs.getBoolean("checkBoxlockenabled", true);

			if (serviceRunning) {
				// SDK_INT > JELLY_BEAN_MR1 means API 18 and up; the dummy service is started only
				// there.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					try {
						// Stopping before starting means any running instance is stopped before
						// the new start request is made.
						cont.stopService(new Intent(cont, DummyAndVaultService.class));
					} catch (Exception ex) {
					}
					Intent i = new Intent(cont, DummyAndVaultService.class);
					cont.startService(i);
				}

				try {
					cont.stopService(new Intent(cont, AndVaultService.class));
				} catch (Exception ex) {
				}
				Intent i = new Intent(cont, AndVaultService.class);
				cont.startService(i);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Turns the lock off for good: the false preference makes StartVault, JustBindVault and
	 * ReStartVault do nothing until it is set again.
	 */
	public static void MasterStopVault(Context cont) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
			prefs.edit().putBoolean("checkBoxlockenabled", false).commit();
			try {
				Intent intent = new Intent(cont, Alarm00.class);
				// Request code 0 and an Alarm00 intent match the PendingIntent that StartVault
				// registers, so this cancel targets that repeating alarm.
				PendingIntent sender = PendingIntent.getBroadcast(cont, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
				for (int y = 0; y < 3; y++) {
					try {
						alarmManager.cancel(sender);
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
			}
			stopAll(cont);
		} catch (Exception ex) {
			// Only a failure in the preference write can reach here, because stopAll catches its
			// own exceptions; ScreenService and the receivers are then left as they were.
			return;
		}

		try {
			Intent i = new Intent(cont, ScreenService.class);
			cont.stopService(i);
		} catch (Exception ex) {
		}

		try {
			// NetworkReceiver is already disabled inside stopAll, so only these two receivers
			// remain to disable.
			RegBroadcast(cont, BroadCastAndVault.class, false);
		} catch (Exception ex) {
		}
		try {
			RegBroadcast(cont, ScreenDetect.class, false);
		} catch (Exception ex) {
		}

	}

	public static void StartVault(Context cont) {
		try {
			
			conte = cont;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
			boolean lockEnabled = prefs.getBoolean("checkBoxlockenabled", true);
			if (lockEnabled) {
				// Clears any earlier alarms, services and run flag and disables NetworkReceiver
				// before everything is set up again; this also takes the 200 ms pause in stopAll.
				stopAll(cont);
				RegBroadcast(cont, BroadCastAndVault.class, true);

				// NetworkReceiver is enabled again only when Wi-Fi or data protection is checked
				// in the default preferences.
				if (prefs.getBoolean("checkBoxWiFiprotection", false)
						|| prefs.getBoolean("checkBoxdataprotection", false))
					RegBroadcast(cont, NetworkReceiver.class, true);

				try {
					RegBroadcast(cont, ScreenDetect.class, true);
				} catch (Exception ex) {
				}

				try {
					RegBroadcast(cont, AlarmRelock.class, true);
				} catch (Exception ex) {
				}

				try {
					RegBroadcast(cont, Alarm00.class, true);
				} catch (Exception ex) {
				}

				// The run flag lives in "MyPref", not in the default preferences read above.
				prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				// set run flag to true
				try {
					prefs.edit().putBoolean(RUN_FLAG, true).commit();
				} catch (Exception ex) {
				}

				try {
					Intent intent = new Intent(cont, Alarm00.class);
					PendingIntent sender = PendingIntent.getBroadcast(cont, 0, intent, 0);
					AlarmManager alarmManager = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
					try {
						alarmManager.cancel(sender);
					} catch (Exception ex) {
					}
					try {
						// The first broadcast fires about 100 ms from now and then every 1000 ms.
						// ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device.
						alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
								SystemClock.elapsedRealtime() + 100, 1000, sender);
					} catch (Exception ex) {
					}
				} catch (Exception ex) {
				}

				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					try {
						cont.stopService(new Intent(cont, DummyAndVaultService.class));
					} catch (Exception ex) {
					}
					Intent i = new Intent(cont, DummyAndVaultService.class);
					cont.startService(i);
				}

				Intent i = new Intent(cont, AndVaultService.class);
				try {
					cont.stopService(i);
				} catch (Exception ex) {
				}
				cont.startService(i);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Does the same as JustBindVault: it restarts the services when the lock preference is on and
	 * changes no receivers or alarms.
	 */
	public static void ReStartVault(Context cont) {
		try {
			conte = cont;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
			boolean serviceRunning = prefs.getBoolean("checkBoxlockenabled", true);
			if (serviceRunning) {
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					try {
						cont.stopService(new Intent(cont, DummyAndVaultService.class));
					} catch (Exception ex) {
					}
					Intent i = new Intent(cont, DummyAndVaultService.class);
					cont.startService(i);
				}
				Intent j = new Intent(cont, AndVaultService.class);
				try {
					cont.stopService(j);
				} catch (Exception ex) {
				}
				cont.startService(j);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the current time as formatted by Date.toString in the default time zone, or "" if
	 * that fails.
	 */
	public static String getDateTime() {
		String dateTime = "";
		Date date;

		try {
			long nowMillis = System.currentTimeMillis();

			Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(nowMillis);

			date = cal.getTime();

			dateTime = date.toString();

		} catch (Exception ex) {
		}

		return dateTime;

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("NewApi")
	public static Camera openFrontFacingCameraGingerbread() {
		int cameraCount = 0;
		Camera cam = null;

		try {
			// Runs only above GINGERBREAD, so on API 9 and lower the method returns null.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				cameraCount = Camera.getNumberOfCameras();
				for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
					Camera.getCameraInfo(camIdx, cameraInfo);

					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						try {
							// A front camera that is in use makes open throw, and the loop moves
							// on to the next front camera. The first one that opens is returned,
							// otherwise null; the caller owns it and must release it.
							cam = Camera.open(camIdx);
							break;
						} catch (RuntimeException e) {
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return cam;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	public static void MakeNotification(boolean showme, Context cont) {
		try {
			NotificationManager myNotificationManager = (NotificationManager) cont
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// With showme false the method only cancels the notification.
			if (showme) {
				long when = 0;
				Context context = cont.getApplicationContext();

				CharSequence NotificationTitle = "Application-Locker Locked";
				CharSequence NotificationContent = "Click to unlock";
				CharSequence NotificationTicket = "Application-Locker";
				boolean serviceRunning = PreferenceManager.getDefaultSharedPreferences(cont)
						.getBoolean("checkBoxlockenabled", true);
				// The text follows the lock preference: "Locked / Click to unlock" when it is on
				// and "Locked"/"Unlocked" wording swapped when it is off.
				if (!serviceRunning) {
					NotificationTitle = "Application-Locker Unlocked";
					NotificationContent = "Click to lock";
				}
				Intent notificationIntent = new Intent(context, QuickNotifClass.class);
				notificationIntent.setAction(QuickNotifClass.CUSTOM_INTENT);

				// A tap sends a broadcast with the QuickNotifClass custom action to that receiver.
				PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

				Notification myNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
						.setTicker(NotificationTicket).setWhen(when).setContentTitle(NotificationTitle)
						.setContentText(NotificationContent).setContentIntent(contentIntent).build();
				// Ongoing and no-clear flags keep the notification from being swiped away or
				// removed by clear-all.
				myNotification.flags |= Notification.FLAG_ONGOING_EVENT;
				myNotification.flags |= Notification.FLAG_NO_CLEAR;

				myNotificationManager.notify(NOTIFICATION_ID, myNotification);
			} else {
				myNotificationManager.cancel(NOTIFICATION_ID);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Schedules a one-shot AlarmRelock broadcast after the delay in "listprefrelocktime"; "0"
	 * means relock is off, and then nothing is changed.
	 */
	public static void checkRelock(Context cont) {
		try {
			Context context = cont.getApplicationContext();
			SharedPreferences prefCheck = PreferenceManager.getDefaultSharedPreferences(context);
			String strFrmPref = prefCheck.getString("listprefrelocktime", "0");
			if (!strFrmPref.equals("0")) {

				// Used only when parsing fails: "abc" gives 10000 ms, while "30000" gives a 30 s
				// delay.
				int time = 10000;

				try {
					time = Integer.parseInt(strFrmPref);
				} catch (Exception ex) {
				}

				// Cancels Alarm00 and stops the services first, so only the relock alarm remains
				// pending.
				stopAll(context);

				Intent intent = new Intent(context, AlarmRelock.class);
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				try {
					// Cancelling the matching PendingIntent first means a repeated call moves the
					// relock time rather than leaving an older alarm pending.
					alarmManager.cancel(sender);
				} catch (Exception ex) {

				}

				try {
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
							+ time, sender);
				} catch (Exception ex) {
				}

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Disables NetworkReceiver, sets the run flag to false, cancels both alarms and stops the
	 * services, then pauses the calling thread.
	 */
	public static void stopAll(Context cont) {
		try {
			conte = cont;
			
			try {
				RegBroadcast(cont, NetworkReceiver.class, false);

				try {
					Intent intent = new Intent(cont, Alarm00.class);
					PendingIntent sender = PendingIntent.getBroadcast(cont, 0, intent, 0);
					Intent relockintent = new Intent(cont, AlarmRelock.class);
					// Both PendingIntents use request code 0 but point at different components, so
					// they are distinct and each cancel removes only its own alarm.
					PendingIntent relocksender = PendingIntent.getBroadcast(cont, 0, relockintent, 0);

					AlarmManager alarmManager = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
					prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
					// set run flag to false
					try {
						prefs.edit().putBoolean(RUN_FLAG, false).commit();
					} catch (Exception ex) {
					}

					// cancel the alarms and stop the services, repeated three times
					for (int y = 0; y < 3; y++) {
						try {
							alarmManager.cancel(relocksender);
						} catch (Exception ex) {
						}
						try {
							alarmManager.cancel(sender);
						} catch (Exception ex) {
						}
						try {
							cont.stopService(new Intent(cont, AlarmRelock.class));
						} catch (Exception ex) {
						}
						try {
							cont.stopService(new Intent(cont, Alarm00.class));
						} catch (Exception ex) {
						}

						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
							try {
								cont.stopService(new Intent(cont, DummyAndVaultService.class));
							} catch (Exception ex) {
							}
						}

						try {
							cont.stopService(new Intent(cont, AndVaultService.class));
						} catch (Exception ex) {
						}
					}
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
			}
		} catch (Exception exMaster) {
		}

		// thread sleep
		try {
			// The 200 ms sleep runs on the calling thread after every stopAll, including the one
			// StartVault and checkRelock make before rescheduling.
			Thread.sleep(200);
		} catch (Exception ex) {
		}
	}
}
