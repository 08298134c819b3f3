/*
 * Hosts the app's two-tab main screen, with the AndVaultMain activity under "Locker" and Settings
 * under "Settings", and an options menu of share, rate, more apps, feedback, security log, EULA
 * and upgrade actions. The pro flag is read from the "MyPref" preferences key "promoentered" in
 * onCreate and again each time the menu is built. That flag decides whether an ad is loaded and
 * whether Upgrade appears. Share, Rate, More, Feedback and the EULA's Uninstall call
 * AndVaultMain.setFirstTime(true) before another screen comes to the front. The security log
 * dialog reads, and can clear, the "LOG" string in the same preferences file.
 */
package com.teldedex.androidvaultfree;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class TabViewMain extends TabActivity {

	/**
	 * Static, so every instance of this activity shares it; it is overwritten from preferences in
	 * onCreate and in CreateMenuMain rather than kept up to date elsewhere.
	 */
	private static boolean pro_enabled = false;
	/**
	 * Holds this activity so the anonymous dialog listener and the Upgrade case can start
	 * activities and reach the application context.
	 */
	Context cont;
	private AdView adView1;
	private SharedPreferences prefs;
	/**
	 * The same file name UpdateService reads its locked package list from, so both classes share
	 * one preferences file.
	 */
	private String prefName = "MyPref";
	private final String PROMO_ENTERED = "promoentered";
	/**
	 * Set to true when Rate is chosen; nothing in this class reads it back.
	 */
	private String HAS_RATED = "hasrated";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_xtreme_main);
		this.prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
		
		cont = this;
		// Ads are requested only for non-pro users; any failure is swallowed so the tabs below are
		// still built.
		if (!pro_enabled) {
			try {
				adView1 = (AdView) findViewById(R.id.adlayoutm);
				// findViewById returns null when the layout has no view with this id, so the ad
				// load is skipped in that case.
				if (adView1 != null)
					adView1.loadAd(new AdRequest());
			} catch (Exception e) {
			}
		}

		// TabSpecs
		TabHost tabHost = getTabHost();

		// Vault TabSpec
		TabHost.TabSpec vaultspec = tabHost.newTabSpec("Locker");
		// A null icon gives a text-only tab label.
		vaultspec.setIndicator("Locker", null);
		// Each tab's content is a whole activity started from an intent and embedded by the
		// TabActivity.
		Intent vaultIntent = new Intent(this, AndVaultMain.class);
		vaultspec.setContent(vaultIntent);

		// Settings TabSpec
		TabHost.TabSpec settingspec = tabHost.newTabSpec("Settings");
		settingspec.setIndicator("Settings", null);
		Intent setIntent = new Intent(this, Settings.class);
		settingspec.setContent(setIntent);


		// Adding both TabSpecs to TabHost
		tabHost.addTab(vaultspec);
		// The order of addTab calls sets the tab order, so Locker comes first and is shown on
		// start.
		tabHost.addTab(settingspec);	

	}

	// ADDING OPTIONS MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		CreateMenuMain(menu);
		// Returning true is what makes the menu appear.
		return true;
	}

	// OPTIONS MENU CHOICE
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns false for ids MenuChoiceMain does not handle, so the framework can process them.
		return MenuChoiceMain(item);
	}

	// CREATING THE MENU
	private void CreateMenuMain(Menu menu) {
		// The item ids 0 to 6 must match the case labels in MenuChoiceMain; the order argument
		// uses the same numbers, so items appear in id order.
		menu.add(0, 0, 0, "Share").setIcon(R.drawable.share);
		menu.add(0, 1, 1, "Rate").setIcon(
				R.drawable.rate);
		menu.add(0, 2, 2, "More").setIcon(R.drawable.more);
		menu.add(0, 3, 3, "Feedback")
				.setIcon(R.drawable.feed);
		menu.add(0, 4, 4, "Security Log")
				.setIcon(R.drawable.log);
		menu.add(0, 5, 5, "EULA").setIcon(
				R.drawable.eula);

		// Preferences are read again so that a promo entered after onCreate hides Upgrade the next
		// time the menu is built.
		this.prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
		if (!pro_enabled)
			menu.add(0, 6, 6, "Upgrade").setIcon(R.drawable.pro);

	}

	// APPLYING CHOICE ON MENU
	private boolean MenuChoiceMain(MenuItem item) {
		switch (item.getItemId()) {

		// SHARE
		case 0:
			try {

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "The No.1 Android Privacy Tool. The most secure light weight application locker that no one hacked. Link to download Application-Locker https://market.android.com/details?id=com.teldedex.androidvaultfree";
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								"World's most loved personal application locker now in Android. Enjoy more personal mobile life.");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);
				AndVaultMain.setFirstTime(true);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));

			} catch (Exception e3) {
			}
			return true;

			// RATE US
		case 1:

			try {
				// A nested try, so that a failure while saving the rated flag still lets the store
				// page open.
				try {
					AndVaultMain.setFirstTime(true);
					prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(HAS_RATED, true);
					editor.commit();
				} catch (Exception e2) {

				}

				Intent ratein = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.teldedex.androidvaultfree"));
				// When no app handles the market scheme, startActivity throws and the outer catch
				// opens the store's web page in a browser instead.
				startActivity(ratein);
			} catch (Exception e3) {
				try {
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.teldedex.androidvaultfree"));
					startActivity(browserIntent);
				} catch (Exception e1) {
				}
			}

			return true;

			// MORE
		case 2:
			try {
				AndVaultMain.setFirstTime(true);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse("market://search?q=pub:\"Example Apps\""));
				// Same fallback as Rate: if the market search cannot be opened, the developer page
				// is tried over the web, and a second failure is ignored.
				startActivity(goToMarket);
			} catch (Exception e2) {
				try {
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/developer?id=Example Apps"));
					startActivity(browserIntent);

				} catch (Exception e5) {
				}
			}

			return true;

			// FEEDBACK
		case 3:
			AndVaultMain.setFirstTime(true);
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// EXTRA_EMAIL expects a String array of recipients, not a single String.
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "feedback@app-locker.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Application-Locker Feedback");
				i.putExtra(Intent.EXTRA_TEXT, "Edit feedback");
				startActivity(Intent.createChooser(i, "Send Feedback..."));

			} catch (Exception e4) {
			}

			return true;

			// SECURITY LOG
		case 4:
			try {
				this.prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
				String dialogstr = prefs.getString("LOG", "");
				// An empty or missing log shows a placeholder message; otherwise the stored text
				// is pushed down by two blank lines.
				if (dialogstr.length() == 0)
					dialogstr = "\nNo breach attempts so far. All is cool.";
				else
					dialogstr = "\n\n" + dialogstr;
				// "Ok" has no listener, so it only dismisses the dialog.
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("Breach Fail Log")
						.setMessage(dialogstr)

						.setPositiveButton("Ok", null)
						.setNegativeButton("Clear Log",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										prefs = getSharedPreferences(
												prefName, Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = prefs
												.edit();
										// Clearing writes an empty string rather than removing the
										// key, so the next read takes the empty-log branch above.
										editor.putString("LOG", "");
										// commit writes synchronously on the UI thread before the
										// dialog closes.
										editor.commit();

									}
								})
						.show();
			} catch (Exception e5) {
			}
			return true;

			// EULA
		case 5:
			Spannable WordtoSpan = new SpannableString(
					"END USER LICENSE AGREEMENT\n\n"
							+ "\tThis is a contract between you and Example Apps. "
							+ "This is not a contract for sale of Application-Locker software, but "
							+ "a license to use Application-Locker software subject to the terms and "
							+ "conditions of the Agreement. Please read the terms carefully. You, on "
							+ "behalf of your employer or personally, agree as follows:\n\n"
							+ "Application-Locker SOFTWARE:\n\n"
							+ "\tThe Application-Locker software you selected to license (the \u201cApplication-Locker "
							+ "Software\u201d) is the property of Example Apps. The term \u201cApplication-Locker Software\u201d"
							+ " includes any related documentation, updates and permitted copies of the "
							+ "Application-Locker Software licensed to you by Example Apps.\n\n"
							+ "LIMITED LICENSE:\n\n"
							+ "\tUpon payment of the nonrefundable license fee if any, Example Apps grants you a nonexclusive, "
							+ "nontransferable, limited right to use the Application-Locker Software for "
							+ "personal or internal business use by you on android device, a single, "
							+ "physical location designated by you (the \u201cLicensed Location\u201d). The term \u201cuse\u201d "
							+ "means to install and access the Application-Locker Software, and give "
							+ "commands (by keyboard or otherwise) followed by the Application-Locker Software.\n\n"
							+ "INTELLECTUAL PROPERTY RIGHTS:\n\n"
							+ "\tNo Modifications. You acknowledge and agree that "
							+ "the Application-Locker Software and permitted copies, and the trademarks "
							+ "associated with the Application-Locker Software, are the intellectual "
							+ "property owned by Example Apps. Example Apps reserves all of its rights under these "
							+ "laws. You further acknowledge and agree that the structure, organization "
							+ "and code of the Application-Locker Software are valuable trade secrets and "
							+ "confidential information of Example Apps. The Application-Locker Software is "
							+ "protected by copyright including without limitation."
							+ "\n\n"
							+ "\tYou may not copy the Application-Locker Software except as provided "
							+ "under the Permitted Copies provision above. YOU AGREE THAT YOU WILL NOT "
							+ "MODIFY, ADAPT, TRANSLATE, ALTER NOR CREATE DERIVATIVE WORKS OF THE "
							+ "APPLICATION-LOCKER SOFTWARE. YOU FURTHER AGREE THAT YOU WILL NOT REVERSE "
							+ "ENGINEER, DECOMPILE, DECRYPT, DISASSEMBLE, NOR SEEK TO DISCOVER THE "
							+ "SOURCE CODE OF THE APPLICATION-LOCKER SOFTWARE. IF THE APPLICATION-LOCKER "
							+ "SOFTWARE CONTAINS EMBEDDING BITS THAT LIMIT THE CAPABILITIES OF THE "
							+ "APPLICATION-LOCKER SOFTWARE, YOU MAY NOT CHANGE OR ALTER THE EMBEDDING BITS.\n\n"
							+ "DISCLAIMER:\n\n"
							+ "\tNO REFUNDS. EXCEPT AS EXPRESSLY PROVIDED IN THE FOREGOING PARAGRAPH, "
							+ "THE APPLICATION-LOCKER SOFTWARE IS PROVIDED \u201cAS IS.\u201d Example Apps DOES NOT AND "
							+ "CANNOT WARRANT THE PERFORMANCE OR RESULTS YOU MAY OBTAIN BY USING THE "
							+ "APPLICATION-LOCKER SOFTWARE. Example Apps MAKES NO WARRANTIES, CONDITIONS, "
							+ "REPRESENTATIONS OR TERMS, EXPRESS OR IMPLIED, WHETHER BY STATUTE, COMMON "
							+ "LAW, CUSTOM, USAGE OR OTHERWISE AS TO OTHER MATTERS, INCLUDING WITHOUT "
							+ "LIMITATION, NON INFRINGEMENT OF THIRD PARTY RIGHTS, TITLE, INTEGRATION, "
							+ "SATISFACTORY QUALITY, MERCHANTABILITY OR FITNESS FOR ANY PARTICULAR "
							+ "PURPOSE. Your license for the Application-Locker Software is nonreturnable "
							+ "and nonrefundable.\n\n"
							+ "DAMAGES LIMITATIONS:\n\n"
							+ "\tTO THE EXTENT NOT PROHIBITED BY LAW, IN NO EVENT SHALL Example Apps BE LIABLE FOR "
							+ "PERSONAL INJURY, OR ANY INCIDENTAL, SPECIAL, INDIRECT OR CONSEQUENTIAL "
							+ "DAMAGES WHATSOEVER, INCLUDING, WITHOUT LIMITATION, DAMAGES TO YOUR "
							+ "DEVICE, DAMAGES FOR LOSS OF PROFITS, LOSS OF DATA, BUSINESS INTERRUPTION "
							+ "OR ANY OTHER COMMERCIAL DAMAGES OR LOSSES, ARISING OUT OF OR RELATED "
							+ "TO YOUR USE OR INABILITY TO USE THE APPLICATION-LOCKER SOFTWARE. "
							+ "IN NO EVENT SHALL Example Apps BE HOLD LIABLE FOR ANY LOSS OR DAMAGE TO YOU.\n\n"
							+ "This Agreement represents the entire agreement between you and Example Apps in "
							+ "connection with its subject matter. This Agreement supersedes any other "
							+ "Example Apps End User License Agreement which may be included with the Application-Locker "
							+ "Software and/or any prior agreements between you and Example Apps in connection "
							+ "with its subject matter. This Agreement may only be modified by Example Apps in "
							+ "a writing that expressly states that such writing is intended to modify this Agreement.\n\n"
							+ "Contacting Example Apps: feedback@app-locker.example");

			// Colours the whole text, from 0 to length, with rgb(51, 181, 229);
			// SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either
			// edge.
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(51, 181, 229)),
					0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The button labels are passed as Spannables so they get the same colour as the body.
			Spannable WordtoSpanb = new SpannableString("Agree");
			Spannable WordtoSpanbu = new SpannableString("Uninstall");
			WordtoSpanb.setSpan(new ForegroundColorSpan(Color.rgb(51, 181, 229)),
					0, WordtoSpanb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpanbu.setSpan(new ForegroundColorSpan(Color.rgb(51, 181, 229)),
					0, WordtoSpanbu.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Agree has a null listener, so it only closes the dialog and records nothing.
			new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
					.setTitle("EULA").setMessage(WordtoSpan)
					.setPositiveButton(WordtoSpanb, null)
					.setNegativeButton(WordtoSpanbu,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// An active device admin must be deactivated before Android
									// lets the package be uninstalled, so removeActiveAdmin runs
									// before the uninstall request.
									DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
									ComponentName mAdminName = new ComponentName(
											cont.getApplicationContext(),
											MyAdmin.class);
									if (mDPM.isAdminActive(mAdminName))
										mDPM.removeActiveAdmin(mAdminName);
									// A "package:" URI for this app's package, which ACTION_DELETE
									// turns into the system uninstall prompt.
									Uri uri = Uri.fromParts("package",
											"com.teldedex.androidvaultfree",
											null);
									Intent it = new Intent(
											Intent.ACTION_DELETE, uri);
									// NEW_TASK is needed because the intent is started from the
									// application context, not from an activity.
									it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try
									{
										AndVaultMain.setFirstTime(true);
									cont.getApplicationContext().startActivity(
											it);
									}
									catch(Exception e)
									{
										// If the uninstall screen cannot be started, the exception
										// message is shown as a toast.
										Toast.makeText(cont.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

									}
									// The activity finishes whether or not the uninstall screen
									// opened.
									finish();

								}
							}).show();
			return true;
		// This id exists only when CreateMenuMain saw the pro flag as false; it starts whatever
		// activity handles the custom UNLOCK action, and a missing handler is ignored.
		case 6:

			try {
				cont.startActivity(new Intent(
						"com.teldedex.androidvaultfree.UNLOCK"));

			} catch (Exception e5) {
			}
			return true;

		}
		// No case matched, so the item is left to other handlers.
		return false;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		try {
			// The view is looked up again instead of using the field, because the field stays null
			// when pro mode skipped the ad load; any failure in stopping or destroying is ignored.
			adView1 = (AdView) findViewById(R.id.adlayoutm);
			adView1.stopLoading();

			try {
				adView1.destroy();
			} catch (NullPointerException e) {
			}
		} catch (Exception ee) {
		}

	}

}
