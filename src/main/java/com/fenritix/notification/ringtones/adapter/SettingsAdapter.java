/*
 * Supplies rows from a list of str_settings to an AdapterView, reusing convertView when given and
 * rebinding every field on each call. setItems swaps the list and notifies, and a null list counts
 * as zero rows. Each icon is tinted to colorAccent through DisplayUtils.tintDrawable and drawn
 * left of the title.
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
import com.fenritix.notification.ringtones.classes.str_settings;

import java.util.List;

/**
 * Settings rows: the name with its icon tinted to colorAccent, and the sub text below when set.
 */
public class SettingsAdapter extends BaseAdapter {
    private Context context;
    private List<str_settings> items;
    private Typeface typeface;

    public SettingsAdapter(Context context, List<str_settings> items) {
        this.context = context;
        // Kept by reference, not copied, so changes to the caller's list show after the next
        // notify.
        this.items = items;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void setItems(List<str_settings> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so the AdapterView never asks getView or getItem for a
        // position.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the items' own ids rather than their positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // Inflated only when the AdapterView offers no recycled row.
        if (result == null) {
            result = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);
        }
        TextView title = (TextView) result.findViewById(R.id.ITEM_TITLE);
        TextView sub = (TextView) result.findViewById(R.id.ITEM_SUBTITLE);
        title.setTypeface(typeface);
        sub.setTypeface(typeface);

        str_settings item = items.get(position);
        title.setText(item.getName());
        sub.setText(item.getSub());
        // Visibility is set on every call because a recycled row may still carry the previous
        // item's state.
        sub.setVisibility(item.getSub() == null ? View.GONE : View.VISIBLE);
        // tintDrawable mutates the drawable first, so the tint does not spread to other uses of
        // the same icon resource.
        Drawable icon = DisplayUtils.tintDrawable(ContextCompat.getDrawable(context, item.getIcon()), ContextCompat.getColor(context, R.color.colorAccent));
        title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return result;
    }
}
