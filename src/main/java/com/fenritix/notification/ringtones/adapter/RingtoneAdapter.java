/*
 * Binds a RecyclerView list in three bands: an optional promo header row, one row per ringtone,
 * and at most one footer row chosen from loading, error and empty. Row count and row type both
 * come from headerCount and footerType. Every setter that changes a flag or the list therefore
 * calls notifyDataSetChanged to keep the view in step. Subclasses supply onRingtoneClick and
 * onRemoveClick, which each ringtone row's taps call with that row's item. The promo row's done
 * button stores a preference and hides the header through setShowPromo.
 */
package com.fenritix.notification.ringtones.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.classes.str_ringtone;

import java.util.ArrayList;
import java.util.List;

/**
 * Ringtone rows with an optional promo header, a loading or error footer, and an empty row. The
 * screen decides what a row tap and the remove button do.
 */
public abstract class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type values double as indexes into the layouts array in onCreateViewHolder, so 0 to
     * 4 must stay in the same order as that array.
     */
    private static final int TYPE_PROMO = 0, TYPE_RINGTONE = 1, TYPE_LOADING = 2, TYPE_ERROR = 3, TYPE_EMPTY = 4;

    /**
     * Ten icon backgrounds. A row picks one by its title length modulo 10, so a 13-character title
     * gets ringtone_3, and the same title always gets the same background.
     */
    private static final int[] BACKGROUNDS = {R.drawable.ringtone_0, R.drawable.ringtone_1, R.drawable.ringtone_2,
            R.drawable.ringtone_3, R.drawable.ringtone_4, R.drawable.ringtone_5, R.drawable.ringtone_6,
            R.drawable.ringtone_7, R.drawable.ringtone_8, R.drawable.ringtone_9};

    private Context context;
    private List<str_ringtone> ringtones;
    /**
     * loading, error and empty are separate flags. footerType ranks loading over error and error
     * over empty, so at most one footer row shows.
     */
    private boolean showRemove, showPromo, showHeader, loading, error, empty;
    private Typeface typeface;

    public RingtoneAdapter(Context context, List<str_ringtone> ringtones) {
        this(context, false, ringtones);
    }

    public RingtoneAdapter(Context context, boolean showRemove, List<str_ringtone> ringtones) {
        this.context = context;
        this.showRemove = showRemove;
        // Copies the given list so later changes to the caller's list don't alter the rows without
        // a notify. A null list gives no rows.
        this.ringtones = ringtones == null ? new ArrayList<str_ringtone>() : new ArrayList<str_ringtone>(ringtones);
        // Loaded once per adapter and reused for every row it binds.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public abstract void onRingtoneClick(str_ringtone ringtone);

    public abstract void onRemoveClick(str_ringtone ringtone);

    /**
     * Keeps a copy, so a screen may go on filling its own list off the main thread.
     */
    public void setRingtones(List<str_ringtone> ringtones) {
        this.ringtones = new ArrayList<str_ringtone>(ringtones);
        notifyDataSetChanged();
    }

    /**
     * Footer: a loading row while loading, else an error row when error is set.
     */
    public void setLoadingState(boolean loading, boolean error) {
        this.loading = loading;
        this.error = error;
        notifyDataSetChanged();
    }

    public void setLoadingEmptyState(boolean loading, boolean empty) {
        this.loading = loading;
        this.empty = empty;
        notifyDataSetChanged();
    }

    public void setShowEmpty(boolean empty) {
        this.empty = empty;
        notifyDataSetChanged();
    }

    public void setShowPromo(boolean showPromo) {
        this.showPromo = showPromo;
        notifyDataSetChanged();
    }

    /**
     * The header row holds the promo, so it shows only with both flags set.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    /**
     * Lets go of the rows once the list view is gone.
     */
    public void release() {
        // Only swaps in an empty list; no change is signalled to the view here.
        ringtones = new ArrayList<str_ringtone>();
    }

    private int headerCount() {
        // Example: showHeader true and showPromo false gives 0, so the first ringtone sits at
        // position 0.
        return showHeader && showPromo ? 1 : 0;
    }

    /**
     * -1 means no footer; getItemCount adds a footer row only when the result is not -1.
     */
    private int footerType() {
        if (loading) return TYPE_LOADING;
        if (error) return TYPE_ERROR;
        if (empty) return TYPE_EMPTY;
        return -1;
    }

    @Override
    public int getItemCount() {
        // Example: header shown, 20 ringtones and loading set gives 1 + 20 + 1 = 22 rows.
        return headerCount() + ringtones.size() + (footerType() == -1 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With a header and 20 ringtones, position 0 is the promo, positions 1 to 20 are
        // ringtones, and position 21 gets the footer type.
        if (position < headerCount()) return TYPE_PROMO;
        if (position - headerCount() < ringtones.size()) return TYPE_RINGTONE;
        // Reached only when a footer exists, because getItemCount counts no position past the
        // ringtones otherwise.
        return footerType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] layouts = {R.layout.header_promo, R.layout.item_ringtone, R.layout.footer_loading, R.layout.footer_internet_error, R.layout.item_empty};
        // viewType indexes the layouts array directly, which is why the type constants run from 0
        // to 4.
        View view = LayoutInflater.from(context).inflate(layouts[viewType], parent, false);
        // An anonymous holder that caches nothing, so views are looked up again on every bind.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Looked up before the switch because ringtone rows and footers share the ITEM_TITLE id.
        // It can be null in a layout without it, hence the check in the default branch.
        TextView title = (TextView) view.findViewById(R.id.ITEM_TITLE);
        switch (getItemViewType(position)) {
            case TYPE_PROMO:
                // The text is the message_promo key of the "settings" preferences, empty when
                // unset.
                final SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                ((TextView) view.findViewById(R.id.HEADER_TITLE)).setText(preferences.getString("message_promo", ""));
                view.findViewById(R.id.HEADER_DONE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes synchronously, so the hidden flag is stored before
                        // setShowPromo drops the header row.
                        preferences.edit().putBoolean("message_promo_visible", false).commit();
                        setShowPromo(false);
                    }
                });
                break;
            case TYPE_RINGTONE:
                // Subtracts the header so that position 1 maps to the first ringtone while the
                // promo shows.
                final str_ringtone ringtone = ringtones.get(position - headerCount());
                TextView subtitle = (TextView) view.findViewById(R.id.ITEM_SUBTITLE);
                ImageView icon = (ImageView) view.findViewById(R.id.ITEM_ICON);
                View remove = view.findViewById(R.id.ITEM_REMOVE);
                title.setTypeface(typeface);
                subtitle.setTypeface(typeface);
                title.setText(ringtone.getTitle());
                subtitle.setText(ringtone.getCategory_name());
                icon.setImageResource(R.mipmap.ic_bell_white_24dp);
                icon.setBackgroundResource(BACKGROUNDS[ringtone.getTitle().length() % 10]);
                ((RatingBar) view.findViewById(R.id.ITEM_RATING)).setRating(ringtone.getAvg_rating());
                // The remove button shows only for adapters built with showRemove true; the
                // two-argument constructor passes false.
                remove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
                // Listeners are set again on every bind, so a recycled row reports the ringtone it
                // shows now, captured in the final local.
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRemoveClick(ringtone);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRingtoneClick(ringtone);
                    }
                });
                break;
            default:
                // Footer layouts may lack ITEM_TITLE, so the typeface is set only when the view
                // was found.
                if (title != null) title.setTypeface(typeface);
                break;
        }
    }
}
