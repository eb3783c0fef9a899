package com.cysadex.calistoga.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.HashSet;

/**
 * This adapter takes in the contacts cursor from ContactsQueries and
 * produces the list that is rendered to screen.
 * Items within the cache are accessed via getItem in this class, which
 * makes it awkward to optimise for speed.
 */
public final class ContactsQueryAdapter extends BaseAdapter implements SectionIndexer
{
    private final Context context;
    private Cursor cursor;
    private HashSet alrodorNumbers;
    private final AlphabetIndexer indexer;
    private final ContactImageLoader imageCache;
    private final Drawable alrodorIcon;

    /**
     * Need to construct this with the context, and the image cache.
     * @param context
     * @param imageCache
     */
    public ContactsQueryAdapter(Context context, ContactImageLoader imageCache)
    {
        this.context = context;
        // Index on the display name column of the projection
        this.indexer = new AlphabetIndexer(null, 2, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        this.alrodorIcon = context.getResources().getDrawable(R.drawable.icon);
        this.imageCache = imageCache;
    }

    /**
     * Release all resources held by this adapter, including the cursor.
     */
    public final void close()
    {
        // Clears the shared image cache and closes the cursor; the adapter must not be used after
        // this.
        imageCache.clearCache();
        if (cursor != null) cursor.close();
    }

    public final void setCursor (Cursor cursor)
    {
        if (this.cursor != null && this.cursor != cursor) this.cursor.close();
        this.cursor = cursor;
        // The indexer must share the adapter's cursor, or sections would point at the wrong rows.
        indexer.setCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Needs a handle to the alrodor numbers so we can work out who
     * to decorate with the alrodor icon.
     * @param numbers
     */
    public final void setAlrodorNumbers(HashSet numbers)
    {
        this.alrodorNumbers = numbers;
    }

    // BaseAdapter methods
    public final int getCount()
    {
        return cursor == null ? 0 : cursor.getCount();
    }

    public final Object getItem(int position)
    {
        cursor.moveToPosition(position);
        return cursor;
    }

    public final long getItemId(int position)
    {
        getItem(position);
        // The contact _ID survives a requery, which is why hasStableIds returns true.
        return cursor.getLong(0);
    }

    public final boolean hasStableIds()
    {
        return true;
    }

    // SectionIndexer methods
    public final int getPositionForSection(int sectionIndex)
    {
        return indexer.getPositionForSection(sectionIndex);
    }

    public final int getSectionForPosition(int position)
    {
        return indexer.getSectionForPosition(position);
    }

    public final Object[] getSections()
    {
        return indexer.getSections();
    }

    /**
     * Gets a view for one item, using an existing one to be recycled
     * only if it is non-null.
     * 
     * @param position position of the item in the list.
     * @param convertView the view to be recycled,
     * @param parent the parent view.
     * 
     * {@inheritDoc}
     */
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ContactViewHolder holder;
        View view;
        if (convertView == null)
        {
            // No existing view to recycle - create a new one.
            view = View.inflate(context, R.layout.contact_list_item, null);

            // Gather the view items into a holder object.
            holder = new ContactViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.has_alrodor_icon);
            holder.badge = (QuickContactBadge) view.findViewById(R.id.contact_badge);
            holder.nameText = (TextView) view.findViewById(R.id.display_name);

            view.setTag(holder);
        }
        else
        {
            // Recycling the convertView - find the parts to be updated.
            view = convertView;
            // A recycled view must come from this adapter so its tag is a ContactViewHolder.
            holder = (ContactViewHolder)view.getTag();
        }

        // Update the parts of the view as needed.
        getItem(position);
        long id = cursor.getLong(0);
        String lookup = cursor.getString(1);
        String displayName = cursor.getString(2);
 
        // The set may be null until setAlrodorNumbers is called. The id is boxed to a Long, so only
        // Long contact ids match, not number strings.
        if ((this.alrodorNumbers != null) && this.alrodorNumbers.contains(id))
            holder.icon.setImageDrawable(this.alrodorIcon);
        else
            holder.icon.setImageDrawable(null);

        // The lookup URI carries both the id and the lookup key, so the badge can still resolve
        // the contact after its id changes.
        holder.badge.assignContactUri(ContactsContract.Contacts.getLookupUri(id, lookup));
        holder.badge.setImageDrawable(imageCache.getImage(id, holder.badge)); // TODO why do we need to pass the badge to this??
        holder.nameText.setText(displayName);

        return view;
    }

    /**
     * Only passes non-null observers on to the superclass; all other times this works as normal.
     */
    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
        Logger.verbose("ContactsQueryAdapter", "unregisterDataSetObserver");
        // A null observer is dropped, since the superclass throws IllegalArgumentException for
        // one.
        if (observer != null)
        {
            Logger.verbose("ContactsQueryAdapter", "Observer is not null so calling super.unregisterDataSetObserver");
            super.unregisterDataSetObserver(observer);
        }
    }
}
