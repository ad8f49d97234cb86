package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the source of the service or place data.
 */
public enum InsertType implements Parcelable {
    /**
     * The source of the service or place data is unknown.
     */
    UNKNOWN,

    /**
     * The service or place was derived via machine learning.
     */
    MACHINE_LEARNED,

    /**
     * The service or place was defined by the user.
     */
    USER_DEFINED,

    /**
     * The service or place was defined from Point-of-Interest data.
     */
    POI_DEFINED;

    // -------------------------------------
    // Parcelable support

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so constant order is part of the parcel format. New
        // constants must go at the end. An unknown ordinal makes the reader throw
        // ArrayIndexOutOfBoundsException.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<InsertType> CREATOR = new Parcelable.Creator<InsertType>() {
        public InsertType createFromParcel(Parcel source) {
            return InsertType.values()[source.readInt()];
        }

        @Override
        public InsertType[] newArray(int size) {
            return new InsertType[size];
        }

    };
}
