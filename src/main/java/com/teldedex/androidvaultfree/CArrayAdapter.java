/*
 * List adapter that draws each app row. It inflates listrow, fills the name, system-app label and
 * icon from the PackInfo at the same position, and shows the lock-all selector image when that
 * position is toggled. The item strings given to the superclass set the row count, while getView
 * draws from PackList.
 */
package com.teldedex.androidvaultfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows take their data from PackList and itemToggled by position. Both need at least as many entries
 * as items, or getView throws.
 */
public class CArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private List<PackInfo> PackList = new ArrayList<PackInfo>();
    private boolean[] itemToggled;

    public CArrayAdapter(final Context context, final List<String> items, List<PackInfo> packs, boolean[] itemTog) {
        super(context, R.id.row_appname, items);

        this.context = context;
        this.PackList = packs;
        // The list and array are kept by reference, so changes the caller makes to them show after
        // the next redraw.
        this.itemToggled = itemTog;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so an untoggled
        // position needs no reset of the selector image.
        final View rowView = inflater.inflate(R.layout.listrow, parent, false);

        final TextView isSystxtv = (TextView) rowView.findViewById(R.id.issystemapptxtview);
        final TextView appNametxtv = (TextView) rowView.findViewById(R.id.row_appname);
        final ImageView appIconv = (ImageView) rowView.findViewById(R.id.app_icon);
        final ImageView selectStatusv = (ImageView) rowView.findViewById(R.id.row_options_button);
        if (itemToggled[position]) {
            selectStatusv.setImageResource(R.drawable.lockallselector);
        }
        appNametxtv.setText(PackList.get(position).getAppName());
        isSystxtv.setText(PackList.get(position).getIsSyspack());
        // A null icon leaves the layout's own image in place.
        if (PackList.get(position).getAppIcon() != null) {
            appIconv.setImageDrawable(PackList.get(position).getAppIcon());
        }
        return rowView;
    }
}
