/*
 * Feeds navigation menu rows to a list view. Each row shows an item's title, with the item's own
 * icon resource tinted in the accent colour and drawn to the left of the text. The item list is
 * fixed at construction, and getItemId returns the id each item carries.
 */
package com.fenritix.notification.ringtones.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.classes.str_menu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private Context context;
	private List<str_menu> items;
	private int count;
	private Typeface typeface;
	
	public MenuAdapter(Context context, List<str_menu> items) {
		this.context = context;
		this.items = items;
		// A null list gives a count of 0, so the menu shows no rows.
		count = this.items == null ? 0 : this.items.size();
		// init font
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the item's own id, not its position, so callers can tell menu entries apart even
		// if the order changes.
		return items.get(position).getId();
	}

	private class MenuHolder {
		public TextView title;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		MenuHolder holder = null;
		// get holder
		if (result == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(R.layout.item_menu, parent, false);
			holder = new MenuHolder();
            holder.title = (TextView) result.findViewById(R.id.ITEM_TITLE);
            holder.title.setTypeface(typeface);
            // set holder
			result.setTag(holder);
		} else {
			holder = (MenuHolder) result.getTag();
		}

        str_menu item = items.get(position);
        holder.title.setText(item.getTitle());
        // set icon
        Drawable icon = ContextCompat.getDrawable(context, item.getIcon());
        icon = DisplayUtils.tintDrawable(icon, ContextCompat.getColor(context, R.color.colorAccent));
        holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return result;
	}

}
