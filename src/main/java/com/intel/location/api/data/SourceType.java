/*
 * Names where a place's data comes from, parcelled as its ordinal, as PoiReference also writes it,
 * with -1 for no source.
 */
package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Source of actual place information.
 * Google is for Google places.
 */
public enum SourceType implements Parcelable {
    UNKNOWN,
    USER,
    INTEL,
    GOOGLE,
    FOURSQUARE,
    TELMAP;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<SourceType> CREATOR = new Parcelable.Creator<SourceType>() {
        @Override
        public SourceType createFromParcel(Parcel source) {
            // Looks the ordinal up in values(), so an int outside 0 to 5, such as PoiReference's
            // -1, throws ArrayIndexOutOfBoundsException.
            return SourceType.values()[source.readInt()];
        }

        @Override
        public SourceType[] newArray(int size) {
            return new SourceType[size];
        }
    };
}
