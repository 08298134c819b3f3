/*
 * Backs a list of AdInfoItem rows, each showing the item's name, description and icon. The icon
 * comes from the item's bitmap when present; otherwise it is fetched from the item's URL by
 * DownloadImageFeed. Tapping the button reports the item's ad through AppnextAPI.adClicked and
 * sets AdActivity.needUpdate, while tapping the description area calls the item's showDesc. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.teldedex.androidvaultfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;

import java.util.List;

public class ListAdAdapter extends BaseAdapter {

	private Context context;
	private List<AdInfoItem> data;
	AppnextAPI api;
	Activity act;

	static final String TF_PATH_ROBOTO_REG = "fonts/Roboto-Regular.ttf";
	static final String TF_PATH_ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";

	Typeface font_robo_reg = null;
	Typeface font_robo_light = null;

	public ListAdAdapter(Context context, List<AdInfoItem> data, Activity a,
			AppnextAPI Api) {
		this.context = context;

		this.act = a;

		this.data = data;

		this.api = Api;

		// Both fonts are loaded once here and reused for every row instead of being read on each
		// bind.
		font_robo_reg = Typeface.createFromAsset(context.getAssets(),
				TF_PATH_ROBOTO_REG);

		font_robo_light = Typeface.createFromAsset(context.getAssets(),
				TF_PATH_ROBOTO_LIGHT);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AdInfoItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AdInfoItem item = getItem(position);

		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent without attaching, because the ListView adds the row
			// itself.
			convertView = mLayoutInflater.inflate(R.layout.adlistrow,
					parent, false);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.id_task_image_icon);
			holder.blockUnblock = (TextView) convertView
					.findViewById(R.id.id_task_checkbox);
			holder.parentCBLayout = (LinearLayout) convertView
					.findViewById(R.id.front);
			holder.parentDescLayout = (LinearLayout) convertView
					.findViewById(R.id.parentDescInfo);
			holder.title = (TextView) convertView
					.findViewById(R.id.id_task_title);
			holder.desc = (TextView) convertView
					.findViewById(R.id.id_task_size);

			convertView.setTag(holder);

			// The icon is reset on every bind, so a recycled row does not keep the previous item's
			// icon while its own one loads.
			holder.icon.setImageResource(R.drawable.ic_launcher);

		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(R.drawable.ic_launcher);
		}

		holder.title.setTypeface(font_robo_reg);
		holder.desc.setTypeface(font_robo_light);
		holder.blockUnblock.setTypeface(font_robo_reg);

		if (item.iconBitMap == null) {
			try {
				String url = item.iconUrl;

				if (url != null) {
					// The view's tag holds the URL last requested for it; a download starts only
					// when the URL differs, so binding the same item into the same view again
					// starts no second fetch.
					if (!url.equals(holder.icon.getTag())) {
						holder.icon.setTag(url);
						// The task is given the list and position as well as the view, and execute
						// runs it asynchronously.
						new DownloadImageFeed(holder.icon, data, position)
								.execute(url);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.icon.setImageBitmap(item.iconBitMap);
		}

		holder.title.setText(item.appName);

		holder.blockUnblock.setBackgroundResource(R.color.color_list_yellow);
		holder.desc.setText(item.description);
		// The listeners are set on every bind, so they capture this position's item rather than
		// the one the recycled row last showed.
		holder.blockUnblock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				api.adClicked(item.ad);
				AdActivity.needUpdate = true;

			}

		});
		holder.parentDescLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				item.showDesc(context);

			}
		});

		return convertView;

	}

	static class ViewHolder {
		ImageView icon;
		TextView blockUnblock;
		LinearLayout parentCBLayout;
		LinearLayout parentDescLayout;
		TextView title;
		TextView desc;
	}

}
