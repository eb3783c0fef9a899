/*
 * The three row kinds of the contact details list: call, text message, open contact.
 */
package com.cysadex.calistoga.contacts;

public enum ContactDetailType {
    PHONE,
    SMS,
    VIEW_CONTACT
}
