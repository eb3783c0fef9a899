/*
 * Input filter that blocks any edit reaching into the last maxLength characters of the text.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.text.InputFilter;
import android.text.Spanned;

final class MaxLengthFilter implements InputFilter
{
    private final int maxLength;

    MaxLengthFilter(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Returning the replaced span undoes the edit and null accepts it: with length 30 and
        // maxLength 10, an edit ending at 25 is undone and one ending at 20 is kept.
        return (dend > dest.length() - maxLength) ? dest.subSequence(dstart, dend) : null;
    }
}
