/*
 * Feeds directory rows to a folder-picker list. Each row shows a folder icon tinted with the
 * accent colour and the directory name, except row 0, which shows the localized go-up label. Items
 * and ids come straight from the list position, and setFiles swaps the list and refreshes the
 * view.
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

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<File> files;
    private int count;
    private Typeface typeface;

    public FolderAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
        // A null list gives a count of 0, so the view asks for no rows.
        count = this.files == null ? 0 : this.files.size();
        // init font
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
        count = this.files == null ? 0 : this.files.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    public File getFile(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when setFiles replaces the list.
        return position;
    }

    private class FolderHolder {
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        FolderHolder holder = null;
        // get holder
        if (result == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new FolderHolder();
            holder.title = (TextView) result.findViewById(R.id.ITEM_TITLE);
            holder.title.setTypeface(typeface);
            // set icon
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_folder_white_24dp);
            icon = DisplayUtils.tintDrawable(icon, ContextCompat.getColor(context, R.color.colorAccent));
            holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            // set holder
            result.setTag(holder);
        } else {
            holder = (FolderHolder) result.getTag();
        }
        // show name
        if (position == 0) {
            holder.title.setText(context.getString(R.string.settings_folder_up));
        } else {
            holder.title.setText(files.get(position).getName());
        }
        return result;
    }
}
