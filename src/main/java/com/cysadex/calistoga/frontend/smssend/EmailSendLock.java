/*
 * Declares an empty final class with no fields or methods.
 */
package com.cysadex.calistoga.frontend.smssend;

public final class EmailSendLock
{
}
