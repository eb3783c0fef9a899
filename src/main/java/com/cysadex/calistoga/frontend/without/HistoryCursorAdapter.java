package com.cysadex.calistoga.frontend.without;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.calistoga.util.ComponentIconUtils;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryEntry;

/**
 * Shows history rows as chat bubbles. Column numbers follow HistoryQueryColumns.projection: 1
 * shortDesc, 2 direction, 3 timeStamp, 4 icon, 5 componentName.
 */
public final class HistoryCursorAdapter extends CursorAdapter {

    public HistoryCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, null, 0);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView text = (TextView) view.findViewById(R.id.chat_item_text);
        ImageView icon = (ImageView) view.findViewById(R.id.chat_item_thumb);

        String shortDesc = cursor.getString(1);

        // Text and thumbnail exclude each other. A row with shortDesc shows only text; otherwise
        // the icon blob is tried, then the component's icon.
        boolean hasThumb = false;
        if (shortDesc != null) {
            text.setText(shortDesc);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);

            byte[] iconBytes = cursor.getBlob(4);
            if (iconBytes != null) {
                Bitmap bitmap = HistoryEntry.decodeIcon(iconBytes);
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                    hasThumb = true;
                }
            } else {
                ComponentName componentName = ComponentName.unflattenFromString(cursor.getString(5));
                Drawable drawable = ComponentIconUtils.getComponentIcon(context, componentName);
                if (drawable != null) {
                    icon.setImageDrawable(drawable);
                    hasThumb = true;
                }
            }
        }

        // Visibility is set on every bind because views are reused. A row may end up with neither
        // text nor image.
        icon.setVisibility(hasThumb ? View.VISIBLE : View.GONE);

        TextView date = (TextView) view.findViewById(R.id.chat_item_date);
        long millis = cursor.getLong(3);

        String dateString = null;
        // Today's entries show only the time; older ones show abbreviated date, year and time.
        if (DateUtils.isToday(millis)) {
            dateString = DateUtils.formatDateTime(mContext, millis, DateUtils.FORMAT_SHOW_TIME);
        } else {
            int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_ABBREV_ALL;
            dateString = DateUtils.formatDateTime(mContext, millis, flags);
        }

        date.setText(dateString);
    }

    @Override
    public final int getItemViewType(int position) {
        // Directions 1 and 4 give type 0 (left), 2 gives type 1 (right), anything else type 2.
        // This must match newView's layout choice or reused views get the wrong bubble.
        Cursor cursor = (Cursor) getItem(position);
        int direction = cursor.getInt(2);
        switch (direction) {
        case 1:
            return 0;

        case 2:
            return 1;

        case 4:
            return 0;
        }

        return 2;
    }

    @Override
    public final int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns.
        return 3;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        int layout;

        int direction = cursor.getInt(2);
        switch (direction) {
        case 1:
            layout = R.layout.bubble_history_left;
            break;

        case 2:
            layout = R.layout.bubble_history_right;
            break;

        case 4:
            layout = R.layout.bubble_history_left;
            break;

        default:
            layout = R.layout.bubble_history_center;
        }

        View view = View.inflate(context, layout, null);

        return view;
    }

    @Override
    protected final void onContentChanged() {
        super.onContentChanged();
        Logger.verbose("ContactHistoryFragmentAdapter", "Content changed!");
    }

}
