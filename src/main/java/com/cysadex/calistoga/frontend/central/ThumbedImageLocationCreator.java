/*
 * Parcelable creator that rebuilds a ThumbedImageLocation from a Parcel and allocates arrays of
 * that type.
 */
package com.cysadex.calistoga.frontend.central;

import android.os.Parcel;
import android.os.Parcelable;

final class ThumbedImageLocationCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new ThumbedImageLocation(in);
    }

    public final Object[] newArray(int size) {
        return new ThumbedImageLocation[size];
    }
}
