/*
 * Names the statuses a place can have and sends one through a Parcel as its ordinal, as Place also
 * does for its status.
 */
package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Status of a place.
 */
public enum PlaceStatusType implements Parcelable {
    UNKNOWN,
    SUGGESTED,
    CONFIRMED,
    BLOCKED, 
    UNREGISTERED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<PlaceStatusType> CREATOR = new Parcelable.Creator<PlaceStatusType>() {
        @Override
        public PlaceStatusType createFromParcel(Parcel source) {
            // Reads back by ordinal, so reordering constants changes parcelled values; any int
            // outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return PlaceStatusType.values()[source.readInt()];
        }

        @Override
        public PlaceStatusType[] newArray(int size) {
            return new PlaceStatusType[size];
        }
    };
}
