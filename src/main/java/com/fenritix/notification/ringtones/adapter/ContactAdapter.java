/*
 * Feeds contact rows to a list view using the ringtone row layout. The title is the contact name,
 * and the subtitle is the file name of the contact's custom ringtone. The icon is the contact
 * photo or a person placeholder, drawn over a background picked from the name length. The list is
 * replaced through setContacts, and views are reused through a holder kept in each row's tag.
 */
package com.fenritix.notification.ringtones.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.classes.str_contact;

import java.io.File;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private Context context;
	private List<str_contact> contacts;
	private int count;
	private Typeface typeface;
	
	public ContactAdapter(Context context, List<str_contact> contacts) {
		this.context = context;
        this.contacts = contacts;
		// size() is called directly here and in setContacts, so the list must not be null.
		count = this.contacts.size();
		// init font
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	}

    public void setContacts(List<str_contact> contacts) {
        this.contacts = contacts;
        count = this.contacts.size();
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return getContact(position);
	}
	
	public str_contact getContact(int position) {
		return contacts.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever setContacts replaces the list.
		return position;
	}

	private class ContactHolder {
		public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public RatingBar rating;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		ContactHolder holder = null;
		// get holder
		if (result == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(R.layout.item_ringtone, parent, false);
			holder = new ContactHolder();
            holder.icon = (ImageView) result.findViewById(R.id.ITEM_ICON);
			holder.title = (TextView) result.findViewById(R.id.ITEM_TITLE);
            holder.subtitle = (TextView) result.findViewById(R.id.ITEM_SUBTITLE);
            holder.rating = (RatingBar) result.findViewById(R.id.ITEM_RATING);
			holder.title.setTypeface(typeface);
			holder.subtitle.setTypeface(typeface);
            // The shared ringtone layout has a rating bar that contact rows do not use, so it is
            // hidden once when the row is inflated.
            holder.rating.setVisibility(View.GONE);
            // set holder
			result.setTag(holder);
		} else {
			holder = (ContactHolder) result.getTag();
		}

        // load contact
        str_contact item = contacts.get(position);
        // title
        holder.title.setText(item.getDisplay_name());
        // subtitle
        if (item.getCustom_ringtone() != null) {
            try {
                // The ringtone URI string is resolved to a file path and only its name is shown;
                // for example a path ending in Ringtones/bell.mp3 shows bell.mp3. A null path
                // makes the File constructor throw, which, like any other failure, leaves an empty
                // subtitle.
                File f = new File(DisplayUtils.getPath(context, Uri.parse(item.getCustom_ringtone())));
                holder.subtitle.setText(f.getName());
            } catch (Exception e) {
                holder.subtitle.setText("");
            }
        } else {
            // Every branch sets the subtitle, because a recycled row would otherwise show another
            // contact's ringtone.
            holder.subtitle.setText("");
        }

        // image
        if (item.getImage() != null) {
            holder.icon.setImageBitmap(item.getImage());
            // The scale type is reset in both branches for the same reason: a photo is cropped to
            // fill, and the placeholder is centred.
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.icon.setImageResource(R.mipmap.ic_person_white_24dp);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER);
        }

        // set background
        switch (item.getDisplay_name().length() % 10) {
            case 0:
                holder.icon.setBackgroundResource(R.drawable.ringtone_0);
                break;
            case 1:
                holder.icon.setBackgroundResource(R.drawable.ringtone_1);
                break;
            case 2:
                holder.icon.setBackgroundResource(R.drawable.ringtone_2);
                break;
            case 3:
                holder.icon.setBackgroundResource(R.drawable.ringtone_3);
                break;
            case 4:
                holder.icon.setBackgroundResource(R.drawable.ringtone_4);
                break;
            case 5:
                holder.icon.setBackgroundResource(R.drawable.ringtone_5);
                break;
            case 6:
                holder.icon.setBackgroundResource(R.drawable.ringtone_6);
                break;
            case 7:
                holder.icon.setBackgroundResource(R.drawable.ringtone_7);
                break;
            case 8:
                holder.icon.setBackgroundResource(R.drawable.ringtone_8);
                break;
            case 9:
                holder.icon.setBackgroundResource(R.drawable.ringtone_9);
                break;
        }
        return result;
	}
	
	
}
