/*
 * Feeds category rows to a list view. Each row shows the category name and an icon, which
 * Universal Image Loader downloads from RingtoneApi.iconsUrl plus the category's icon name. The
 * icon is drawn rounded over a background colour picked from the name length. The row count is
 * cached from the list and refreshed by setCategories, and views are reused through a holder
 * stored in each row's tag.
 */
package com.fenritix.notification.ringtones.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<str_category> categories;
	/**
	 * Cached list size; a null list gives 0, so no rows are requested before data arrives.
	 */
	private int count;
	private Typeface typeface;

    private DisplayImageOptions imageOptions;

	public CategoryAdapter(Context context, List<str_category> categories) {
		this.context = context;
		this.categories = categories;
		count = this.categories == null ? 0 : this.categories.size();
		// init font
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        // check image loader
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }

        // options
        int radius = 80;
        // The bell placeholder covers loading, an empty URL and failure. Images are cached in
        // memory and on disk and decoded as RGB_565, two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(radius))
                .showImageOnLoading(R.mipmap.ic_bell_white_24dp)
                .showImageForEmptyUri(R.mipmap.ic_bell_white_24dp)
                .showImageOnFail(R.mipmap.ic_bell_white_24dp)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	}

    public void setCategories(List<str_category> categories) {
        this.categories = categories;
        // Recomputes the count before notifyDataSetChanged so the view reads the new size.
        count = this.categories == null ? 0 : this.categories.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the category's own id, not the position, as the row id.
		return categories.get(position).getCat_id();
	}
	
	/**
	 * Keeps the row's views so recycled rows skip findViewById; it is stored as the row tag.
	 */
	private class CategoryHolder {
		public TextView title;
        public ImageView icon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		CategoryHolder holder = null;
		// get holder
		if (result == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(R.layout.item_category, parent, false);
			holder = new CategoryHolder();
            holder.icon = (ImageView) result.findViewById(R.id.ITEM_ICON);
			holder.title = (TextView) result.findViewById(R.id.ITEM_TITLE);
			// The typeface is set once per inflated row, because recycled rows keep it.
			holder.title.setTypeface(typeface);
            // set holder
			result.setTag(holder);
		} else {
			holder = (CategoryHolder) result.getTag();
		}

        // The anonymous listener can only capture an effectively final variable, hence this copy.
        final CategoryHolder finalHolder = holder;
        // load image
        ImageLoader.getInstance().displayImage(RingtoneApi.iconsUrl + categories.get(position).getIcon(), holder.icon, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {}

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure the small bell placeholder is centred rather than scaled.
                finalHolder.icon.setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A real bitmap fills the rounded icon with CENTER_CROP; a null bitmap falls back
                // to the centred placeholder.
                if (bitmap != null) {
                    finalHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    finalHolder.icon.setScaleType(ImageView.ScaleType.CENTER);
                }
            }
            @Override
            public void onLoadingCancelled(String s, View view) {}
        });

        // set background
        switch (categories.get(position).getCategory_name().length() % 10) {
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
        holder.title.setText(categories.get(position).getCategory_name());
        return result;
	}
	
}
