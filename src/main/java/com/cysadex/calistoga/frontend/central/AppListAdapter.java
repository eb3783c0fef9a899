/*
 * Binds app-list cursor rows to list item views: newView inflates an empty row layout, and
 * bindView fills in the name, author, installed marker and icon from the cursor. Name (3), owner
 * (2) and id (0) are read by position as in App.columnNames, and the installed flag is read from
 * AppListActivity.INSTALLED_COLUMN.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodor.client.R;

/**
 * A cursor adapter for the rows of the app list in AppListActivity.
 */
final class AppListAdapter extends CursorAdapter {

    private AppListActivity activity;

    private LayoutInflater inflater;

    AppListAdapter(AppListActivity activity, Context context, Cursor c) {
        super(context, c);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Set the app name
        TextView appName = ((TextView) view.findViewById(R.id.app_name));
        // Column 3 is "name" in App.columnNames, so the cursor must keep that column order for the
        // right text to appear.
        appName.setText(cursor.getString(3));

        // Set the app author
        TextView appAuthor = ((TextView) view.findViewById(R.id.author));
        appAuthor.setText(cursor.getString(2));

        // Set whether the app is installed
        boolean isInstalled = cursor.getInt(AppListActivity.INSTALLED_COLUMN) != 0;
        // Any non-zero value in the installed column shows the marker; zero hides it with GONE so
        // it takes no space in the row.
        View installedTextView = view.findViewById(R.id.installed);
        installedTextView.setVisibility(isInstalled ? View.VISIBLE : View.GONE);

        // Set the icon
        ImageView iconView = ((ImageView) view.findViewById(R.id.app_icon));
        // The icon URI is derived from the app id in column 0, so rows for the same id share one
        // icon file.
        iconView.setImageURI(IconFiles.iconUri(cursor.getLong(0), context));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row uses the same layout and bindView fills it afterwards, so this only creates
        // the empty view.
        return inflater.inflate(R.layout.central_app_list_item, null);
    }

}
