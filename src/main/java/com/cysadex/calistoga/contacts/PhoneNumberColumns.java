/*
 * Single-column projection of the phone number, read at index 0 when phone rows are scanned.
 */
package com.cysadex.calistoga.contacts;

import android.provider.ContactsContract;

interface PhoneNumberColumns {
    static final String[] PHONE_NUMBER_COLUMNS = { ContactsContract.CommonDataKinds.Phone.NUMBER };
}
