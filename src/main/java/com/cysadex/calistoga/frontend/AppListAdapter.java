/*
 * Binds a list of ResolveInfo entries to a list view, one row per entry showing its icon and its
 * application's label. Rows come from the app_list_item layout. A row the list hands back is
 * reused, and each row is filled using the PackageManager of the context given at construction.
 * The list is kept as passed in, so its size and order when the view asks decide what each
 * position shows.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.List;

public final class AppListAdapter extends BaseAdapter
{
	private final List<? extends ResolveInfo> apps;
	private final PackageManager packageManager;
	private final LayoutInflater inflater;

	public AppListAdapter(final Context context,
			final List<? extends ResolveInfo> apps)
	{
		this.apps = apps;
		this.packageManager = context.getPackageManager();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return this.apps.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return this.apps.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		// The position also serves as the id, so an entry's id changes whenever the list above it
		// changes.
		return position;
	}

	@Override
	public View getView(final int position,
			final View convertViewParam,
			final ViewGroup parent)
	{
		final ResolveInfo application = this.apps.get(position);
		View convertView = convertViewParam;

		// A new row is inflated only when no recycled one is offered; a reused row keeps its views
		// and just gets a new icon and new text.
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.app_list_item, null);
		}

		((ImageView) convertView.findViewById(R.id.app_icon))
				.setImageDrawable(application.loadIcon(this.packageManager));

		((TextView) convertView.findViewById(R.id.app_name))
				.setText(application.activityInfo.applicationInfo
						.loadLabel(this.packageManager)
						.toString());

		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer)
	{
		Logger.verbose("AppListAdapter", "unregisterDataSetObserver");
		// A null observer is dropped here instead of reaching BaseAdapter, whose observable throws
		// IllegalArgumentException on null.
		if (observer != null)
		{
			Logger.verbose("AppListAdapter",
					"Observer is not null so calling super.unregisterDataSetObserver");
			super.unregisterDataSetObserver(observer);
		}
	}
}
