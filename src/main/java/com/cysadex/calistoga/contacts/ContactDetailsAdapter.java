/*
 * Feeds a list of one contact's rows from a cursor handed in through setCursor. getRowType picks
 * each row's kind from its position alone: phone rows first, then SMS rows, then a single
 * view-contact row at the end. getView moves the shared cursor with getItem and reads its columns.
 * It marks numbers found in the set that the constructor loads from AlrodorNumberCache.
 * BubbleManager hints are raised at most once per adapter for each of three cases, tracked by
 * boolean flags.
 */
package com.cysadex.calistoga.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.calistoga.frontend.bubble.BubbleManager;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.HashSet;

public final class ContactDetailsAdapter extends BaseAdapter
{
    private final Context context;
    private Cursor cursor;

    /**
     * Once set, a flag is never cleared, so each bubble shows at most once per adapter instance,
     * even after the cursor is replaced.
     */
    private boolean phoneBubbleShown = false;
	private boolean phoneNoAlrodorBubbleShown = false;
    private boolean smsBubbleShown = false;
    /**
     * Loaded once in the constructor and never refreshed. Lookups use equals, so a number
     * formatted differently from its cached entry does not match.
     */
    private HashSet alrodorNumbers;

    public ContactDetailsAdapter(Context context)
    {
        this.context = context;
        this.alrodorNumbers = new AlrodorNumberCache(this.context).readAlrodorNumbers();
    }

    /**
     * With count 7, position 6 is VIEW_CONTACT, positions 0-2 are PHONE (2*2=4 < 6) and positions
     * 3-5 are SMS (3*2=6 is not < 6). With count 6, positions 0-2 are PHONE and 3-4 are SMS, so
     * the split is even only when count-1 is even.
     */
    public final ContactDetailType getRowType(int position)
    {
        if ((this.getCount() - 1) == position)
            return ContactDetailType.VIEW_CONTACT;
        else if (position * 2 < (this.getCount() - 1))
            return ContactDetailType.PHONE;  // First half are phone icons
        else
            return ContactDetailType.SMS;  // Second half are SMS icons
    }

    public final void setCursor(Cursor cursor)
    {
        // The previous cursor is left open, so closing it is up to the caller.
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public final boolean isAlrodorNumber(String number)
    {
        return alrodorNumbers.contains(number);
    }

    // BaseAdapter methods
    public final int getCount() 
    {
        // A null cursor reports zero rows, so a list shows nothing until setCursor supplies data.
        return cursor == null ? 0 : cursor.getCount();
    }

    public final Object getItem(int position) 
    {
        Logger.verbose("ContactDetailsAdapter", "getItem " + position);
        // Moves the one shared cursor and returns that same object. Callers must read columns
        // before any other getItem call moves it again.
        cursor.moveToPosition(position);
        return cursor;
    }

    public final long getItemId(int position) 
    {
        // Ids are just positions and change meaning whenever the cursor is replaced, which is why
        // hasStableIds is false.
        return position;
    }

    public final boolean hasStableIds()
    {
        return false;
    }

    public final View getView(int position, View convertView, ViewGroup parent) 
    {
        View view;
        if (convertView == null) 
            view = View.inflate(context, R.layout.contact_details_list_item, null);
        else
            view = convertView;

        // this will load the cursor to the correct position so our field lookups work
        getItem(position);

        String number;

        ContactDetailType type = this.getRowType(position);

        if ((ContactDetailType.PHONE == type) || (ContactDetailType.SMS == type))
        {
            // For phone and SMS rows, column 2 holds the number and column 1 holds the phone type
            // code.
            number = this.cursor.getString(2);
            String typeString;
            String action = "";
            if (ContactDetailType.PHONE == type)
            {
                int typeNum = this.cursor.getInt(1);
                // Maps the type code to a localized label such as Mobile or Home. The empty string
                // is the label used for a custom type.
                typeString = (String)Phone.getTypeLabel(context.getResources(), typeNum, "");
                // The resource string carries a {0} placeholder, which is replaced by the type
                // label.
                action = context.getString(R.string.contact_details_call_phone).replace("{0}", typeString);
            }
            else if (ContactDetailType.SMS == type)
            {
                action = context.getString(R.string.contact_details_sms);
            }
            ImageView alrodorIcon = ((ImageView) view.findViewById(R.id.has_alrodor_icon));
            boolean alrodorUser = alrodorNumbers.contains(number);
            if (alrodorUser)
            {
                alrodorIcon.setImageResource(R.drawable.icon);
            }
            else
            {
                // Clearing is needed because a recycled view may still show the icon from an
                // earlier row.
                alrodorIcon.setImageDrawable(null);
            }

            ((TextView) view.findViewById(R.id.label)).setText(action);

            // Make sure we're calling the right thing, and attach the number so we know
            // what to call
            ((TextView) view.findViewById(R.id.number)).setText(number);
            view.setTag(number);

            if (ContactDetailType.PHONE == type){
                // The registered-user hint is anchored on the icon, while the other two hints are
                // anchored on the whole row view.
                if (alrodorUser && !phoneBubbleShown)
                {
                    BubbleManager.createBubbleAt(this.context,
                                                 "detail_phone_alrodor",
                                                  R.string.bubble_detail_phone_alrodor,
                                                  alrodorIcon,
                                                  10);
                    phoneBubbleShown = true;
                }
                else if (!alrodorUser && !phoneNoAlrodorBubbleShown)
            	{
            		BubbleManager.createBubbleAt(this.context,
                            "detail_phone_no_alrodor",
                             R.string.bubble_detail_phone_no_alrodor,
                             view,
                             10);
            		phoneNoAlrodorBubbleShown = true;
            	}
            	     
            }
            else if (ContactDetailType.SMS == type)
            {
                // The SMS hint does not depend on whether the number is a registered user.
                if (!smsBubbleShown)
                {
                    BubbleManager.createBubbleAt(this.context,
                                                 "detail_sms_alrodor",
                                                 R.string.bubble_detail_sms_alrodor,
                                                 view,
                                                 10);
                    smsBubbleShown = true;
                }
            }
        }
        else if (ContactDetailType.VIEW_CONTACT == type)
        {
            // The last row should always carry the view contact action
            if (!"view_contact".equals(cursor.getString(cursor.getColumnIndex("action_column"))))
            {
                // A mismatch is only logged; the row is still drawn as the view-contact action.
                Logger.error("ContactDetailsAdapter", "Incorrect action present");
            }

            ((ImageView) view.findViewById(R.id.has_alrodor_icon)).setImageDrawable(null);
            ((TextView) view.findViewById(R.id.label)).setText(context.getString(R.string.contact_details_view_contact));
            ((TextView) view.findViewById(R.id.number)).setText(context.getString(R.string.contact_details_show_contact_details));
        }

        return view;
    }

    /**
     * Only passes non-null observers on to the superclass; all other times this works as normal.
     */
    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
        Logger.verbose("ContactDetailsAdapter", "unregisterDataSetObserver");
        if (observer != null)
        {
            Logger.verbose("ContactDetailsAdapter", "Observer is not null so calling super.unregisterDataSetObserver");
            super.unregisterDataSetObserver(observer);
        }
    }
}
