/*
 * Notified once a contacts query finishes, with whether it succeeded.
 */
package com.cysadex.calistoga.contacts;

public interface ContactsQueryCallback
{
   void onQueryComplete(boolean success);
}
