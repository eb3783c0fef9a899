package com.cysadex.calistoga.contacts;

import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

/**
 * Contact view holder for the contacts list item in the contacts list.
 */
final class ContactViewHolder
{
    /**
     * Keeps a row's child views so recycled rows skip findViewById.
     */
    ImageView icon;
    QuickContactBadge badge;
    TextView nameText;
}
