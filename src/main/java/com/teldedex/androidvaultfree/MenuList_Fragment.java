/*
 * Shows the side menu as a list. onActivityCreated fills a SampleAdapter with seven fixed entries,
 * plus an eighth when a resource flag is set, and onListItemClick dispatches on the tapped
 * position. The adapter's constructor assigns the fragment's cont, font and prefs fields, which
 * the rest of the class then reads. Most entries call ApplockerActivity.setFirstTime(true), start
 * another screen and close the menu through ApplockerActivity.menu.toggle(true). LaunchGP opens a
 * store page and falls back from the market URI to the web URL and then to a toast.
 */
package com.teldedex.androidvaultfree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class MenuList_Fragment extends ListFragment {

	SampleAdapter adapter;
	Context cont;
	SharedPreferences prefs;

	static final String TF_PATH_XOLONIUM = "fonts/Roboto-Regular.ttf";

	Typeface font_xolonium = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, which the lint suppression above covers.
		return inflater.inflate(R.layout.menu_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must run before anything reads cont, because the SampleAdapter constructor is what
		// assigns cont, font_xolonium and prefs.
		adapter = new SampleAdapter(getActivity());
		// The order of these adds fixes the positions handled in onListItemClick.
		adapter.add(new SampleItem(cont.getResources().getString(
				R.string.menu_settings), R.drawable.home_menu_btt_settings));
		adapter.add(new SampleItem(cont.getResources().getString(
				R.string.menu_share), R.drawable.home_menu_btt_share));
		adapter.add(new SampleItem(cont.getResources().getString(
				R.string.menu_update), R.drawable.home_menu_btt_notification));
		adapter.add(new SampleItem(cont.getResources().getString(
				R.string.menu_rate), R.drawable.home_menu_btt_rate));
		adapter.add(new SampleItem(cont.getResources()
				.getString(R.string.menu_more),
				R.drawable.home_menu_btt_other_apps));
		adapter.add(new SampleItem(cont.getResources().getString(
				R.string.menu_about), R.drawable.home_menu_btt_about_us));
		adapter.add(new SampleItem(cont.getResources().getString(
				R.string.menu_log), R.drawable.home_menu_btt_eula));

		// The eighth entry is added only when the resource flag is true; it becomes position 7
		// below.
		if (cont.getResources().getBoolean(R.bool.is_native_ads_enabled))
			adapter.add(new SampleItem("MORE",
					R.drawable.home_menu_btt_other_apps));

		setListAdapter(adapter);

	}

	@SuppressLint("NewApi")
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		// The cases follow the add order in onActivityCreated, so reordering entries means
		// changing these cases too.
		switch (position) {
		case 0:
			ApplockerActivity.setFirstTime(true);
			startActivity(new Intent(cont, ApplockerSettingsAct.class));
			ApplockerActivity.menu.toggle(true);
			break;
		case 1:
			try {
				// Any failure while building or starting the chooser is swallowed, but the menu is
				// still closed below.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "The No.1 app locker in Android: https://play.google.com/store/apps/details?id=com.teldedex.androidvaultfree";
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Application Locker: Protect your privacy");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);
				ApplockerActivity.setFirstTime(true);
				startActivity(Intent.createChooser(
						sharingIntent,
						cont.getResources().getString(
								R.string.cd_share)));
			} catch (Exception e) {			}
			ApplockerActivity.menu.toggle(true);
			break;
		case 2:
			ApplockerActivity.setFirstTime(true);
			// Positions 2 and 3 both open this app's store page; position 3 also records that the
			// user has rated.
			LaunchGP(cont, "com.teldedex.androidvaultfree");
			ApplockerActivity.menu.toggle(true);
			break;
		case 3:
			ApplockerActivity.setFirstTime(true);
			prefs.edit().putBoolean("hasrated", true).commit();
			LaunchGP(cont, "com.teldedex.androidvaultfree");
			ApplockerActivity.menu.toggle(true);
			break;
		case 4:
			ApplockerActivity.setFirstTime(true);
			try {
				 // The market-scheme search is tried first. If starting it throws, the same search
				 // opens as a web page, and if that also throws, nothing happens.
				 Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				 goToMarket.setData(Uri
				 .parse("market://search?q=pub:\"Example Studio\""));
				 startActivity(goToMarket);

				} catch (Exception e) {
					try {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio"));
						startActivity(browserIntent);
					} catch (Exception e2) {
					}}
			
			ApplockerActivity.menu.toggle(true);
			break;
		case 5:
			ApplockerActivity.setFirstTime(true);
			startActivity(new Intent(cont, Activity_AboutPage.class));
			ApplockerActivity.menu.toggle(true);
			break;
		case 6:

			// Unlike the other entries, this one neither calls setFirstTime nor closes the menu;
			// it only shows a dialog.
			try {
				prefs = cont.getSharedPreferences(
						ApplockerActivity.prefName, 0);
				// An empty or missing log shows a fixed message; otherwise, the stored text is
				// shown after two blank lines.
				String astr = prefs.getString("LOG", "");
				if (astr.length() == 0) {
					astr = "\nNo breach attempts so far. All is cool.";
				} else {
					astr = "\n\n" + astr;
				}
				new AlertDialog.Builder(cont)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("Breach Fail Log")
						.setMessage(astr)
						.setPositiveButton("Ok", null)
						.setNegativeButton("Clear Log",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// Storing an empty string makes the next open of the
										// dialog show the fixed message.
										SharedPreferences.Editor edi = prefs
												.edit();
										edi.putString("LOG", "");
										edi.commit();
									}
								}).show();
			} catch (Exception e) {
			}
			break;
		case 7:
			ApplockerActivity.setFirstTime(true);
			startActivity(new Intent(cont, AdActivity.class));
			ApplockerActivity.menu.toggle(true);
			break;
		}
	}

	/**
	 * DAY_OF_WEEK runs from 1 to 7, so the result is 4 on odd days and 3 on even ones: Sunday (1)
	 * gives 4, and Monday (2) gives 3.
	 */
	int getRand() {
		Calendar mCalendar = Calendar.getInstance();

		int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

		int ret = 3 + (dayOfWeek % 2);

		return ret;
	}

	/**
	 * One menu row, holding its label and the drawable id of its icon.
	 */
	private class SampleItem {
		public String tag;
		public int iconRes;
		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
			cont = context;
			font_xolonium = Typeface.createFromAsset(
					cont.getAssets(),
					TF_PATH_XOLONIUM);

			prefs = cont.getSharedPreferences(ApplockerActivity.prefName, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a null convertView is inflated; recycled rows are reused and rebound with this
			// position's icon and label.
			if (convertView == null) {
				LayoutInflater in = LayoutInflater.from(getContext());
				convertView = in.inflate(R.layout.list_menu_row, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setTypeface(font_xolonium);
			title.setText(getItem(position).tag);
			return convertView;
		}
	}

	/**
	 * Opens the store details page for packageName. It tries the market-scheme URI first, then the
	 * web store URL if that throws, and finally a toast if both fail.
	 */
	public static void LaunchGP(Context con, String packageName) {
		// NEW_TASK is needed because con need not be an activity; the other two flags keep the
		// store page out of history and recents.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;

		try {
			Intent ratein = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ packageName));
			ratein.addFlags(flags);
			con.startActivity(ratein);

		} catch (Exception e) {
			try {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
				browserIntent.addFlags(flags);
				con.startActivity(browserIntent);
			} catch (Exception e2) {

				Toast.makeText(con.getApplicationContext(),
						"Rating not supported", Toast.LENGTH_LONG).show();

			}

		}
	}

}
