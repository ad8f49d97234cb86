package com.intel.location.api.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for geographical area.
 */
public abstract class GeoArea implements Parcelable {
    /**
     * The ordinal is the first int in a parcel and selects the subclass. Reordering constants
     * changes how existing parcels decode.
     */
    protected enum GeoAreaType {
        CIRCLE, POLYGON
    }

    protected GeoAreaType mType;
    protected InsertType mInsertType;

    protected GeoArea(GeoAreaType type, InsertType insertType) {
        mType = type;
        mInsertType = insertType;
    }

    // -------------------------------------
    // Attribute getters/setters

    public InsertType getInsertType() {
        return mInsertType;
    }

    /**
     * Test whether or not the given {@link Location} falls into this {@link GeoArea}.
     *
     * @param location The {@link Location} to be tested.
     * @return true if this {@link GeoArea} instance contains the given {@link Location}, false otherwise.
     */
    public abstract boolean containsLocation(Location location);

    /**
     * Test whether or not the given {@link GeoArea} falls into this {@link GeoArea}.
     *
     * @param area A {@link GeoArea} to be tested.
     * @return true if this {@link GeoArea} instance contains the given {@link GeoArea}, false otherwise.
     */
    public abstract boolean containsGeoArea(GeoArea area);

    /**
     * @see Object#equals(Object)
     */
    @Override
    public abstract boolean equals(Object obj);

    /**
     * @see Object#hashCode()
     */
    @Override
    public abstract int hashCode();

    // -------------------------------------
    // Parcelable support

    public int describeContents() {
        return 0;
    }

    public static final Creator<GeoArea> CREATOR = new Creator<GeoArea>() {

        public GeoArea createFromParcel(Parcel source) {
            // An out-of-range ordinal throws ArrayIndexOutOfBoundsException here. The else branch
            // is reached only by a constant with no branch of its own. POLYGON yields null, so
            // callers must handle a null area.
            GeoAreaType type = GeoAreaType.values()[source.readInt()];
            if (type == GeoAreaType.CIRCLE) {
                return CircleGeoArea.createFromParcelBody(source);
            } else if (type == GeoAreaType.POLYGON) {
                // Polygon areas are not supported
                return null;
            } else {
                throw new IllegalStateException("Unexpected GeoArea type in parcel.");
            }
        }

        @Override
        public GeoArea[] newArray(int size) {
            return new GeoArea[size];
        }

    };
}
