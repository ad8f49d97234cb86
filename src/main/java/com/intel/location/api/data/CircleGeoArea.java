/*
 * Models a circular region as a center point and a non-negative radius, compared against
 * Location.distanceTo results, so the radius is in meters. Every constructor and setter goes
 * through _setCenter and _setRadius, which check input and rebuild the center as a new Location
 * holding only latitude and longitude. Parceling writes the area type, insert type, center and
 * radius in that order; CREATOR and GeoArea.CREATOR each read the type before createFromParcelBody
 * reads the rest, so the Parcel constructor must read in the same sequence.
 */
package com.intel.location.api.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.intel.location.api.Constants;

/**
 * Geographical area defined by center location and radius.
 */
public class CircleGeoArea extends GeoArea {
    private static final String TAG = CircleGeoArea.class.getSimpleName();

    /**
     * Always a Location built by _setCenter, never the object a caller passed in; altitude, time
     * and other fields of the source are dropped.
     */
    private Location mCenter;
    private float mRadius;

    public CircleGeoArea(InsertType insertType, Location center, float radius) {
        super(GeoAreaType.CIRCLE, insertType);
        _setCenter(center);
        _setRadius(radius);
    }

    public CircleGeoArea(InsertType insertType, double latitude, double longitude, float radius) {
        super(GeoAreaType.CIRCLE, insertType);
        setCenter(latitude, longitude);
        _setRadius(radius);
    }

    /**
     * Because _setCenter builds a new Location, the copy and the original don't share a center.
     */
    public CircleGeoArea(CircleGeoArea circle) {
        super(GeoAreaType.CIRCLE, circle.getInsertType());
        _setCenter(circle.getCenter());
        _setRadius(circle.getRadius());
    }

    // -------------------------------------
    // Attribute getters/setters

    public Location getCenter() {
        // Returns the stored object itself, so changing it changes this circle without going
        // through the setters.
        return mCenter;
    }

    public void setCenter(Location location) {
        _setCenter(location);
    }

    public void setCenter(double latitude, double longitude) {
        _setCenter(latitude, longitude);
    }

    private void _setCenter(Location location) {
        if (location == null) {
            String msg = "Location cannot be null.";
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }
        _setCenter(location.getLatitude(), location.getLongitude());
    }

    private void _setCenter(double latitude, double longitude) {
        mCenter = new Location(Constants.INTEL_LOCATION_PROVIDER_NAME);
        mCenter.setLatitude(latitude);
        mCenter.setLongitude(longitude);
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        _setRadius(radius);
    }

    private void _setRadius(float radius) {
        // Zero is accepted, giving a circle that contains only points at distance 0 from the
        // center.
        if (radius < 0) {
            String msg = "Radius cannot be < 0.";
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }
        mRadius = radius;
    }

    /**
     * Inside when the distance to the center is at most the radius.
     */
    @Override
    public boolean containsLocation(Location location) {
        // The boundary counts as inside: with radius 100, a point 100 m away gives 100 <= 100, so
        // true.
        return mCenter.distanceTo(location) <= mRadius;
    }

    /**
     * Only a circle lying wholly within this one is contained; other area types are not.
     */
    @Override
    public boolean containsGeoArea(GeoArea area) {
        if (!(area instanceof CircleGeoArea)) {
            return false;
        }
        CircleGeoArea circle = (CircleGeoArea) area;
        // The inner circle fits when its far edge along the line of centers stays inside: centers
        // 100 m apart, inner radius 50, outer radius 200 gives 150 <= 200 and true; an inner
        // radius of 120 gives 220 and false.
        return mCenter.distanceTo(circle.mCenter) + circle.mRadius <= mRadius;
    }

    // -------------------------------------
    // Object overrides

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Hashes the same bit patterns that equals compares, so equal circles get equal hashes;
        // the insert type is left out of both.
        temp = mCenter != null ? Double.doubleToLongBits(mCenter.getLatitude()) : 0;
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = mCenter != null ? Double.doubleToLongBits(mCenter.getLongitude()) : 0;
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(mRadius);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CircleGeoArea)) {
            return false;
        }
        CircleGeoArea other = (CircleGeoArea) obj;
        if (mCenter == null) {
            if (other.mCenter != null) {
                return false;
            }
        } else if (other.mCenter == null) {
            return false;
        } else {
            // Raw bits rather than == mean 0.0 and -0.0 count as different while NaN matches NaN,
            // keeping equals in line with hashCode.
            if (Double.doubleToLongBits(mCenter.getLatitude()) != Double.doubleToLongBits(other.mCenter.getLatitude())) {
                return false;
            }
            if (Double.doubleToLongBits(mCenter.getLongitude()) != Double.doubleToLongBits(other.mCenter.getLongitude())) {
                return false;
            }
        }
        if (Float.floatToIntBits(mRadius) != Float.floatToIntBits(other.mRadius)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(TAG);
        sb.append("[");
        sb.append("insertType=");
        sb.append(getInsertType().name());
        sb.append(",center=");
        sb.append(mCenter.toString());
        sb.append(",radius=");
        sb.append(mRadius);
        sb.append(']');
        return sb.toString();
    }

    // -------------------------------------
    // Parcelable support

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // This order must match what the CREATORs and the Parcel constructor read back.
        dest.writeInt(mType.ordinal());
        dest.writeInt(mInsertType.ordinal());
        dest.writeParcelable(mCenter, flags);
        dest.writeFloat(mRadius);
    }

    public static final Creator<CircleGeoArea> CREATOR = new Creator<CircleGeoArea>() {

        /**
         * Create CircleGeoArea instance from Parcelable.
         */
        @Override
        public CircleGeoArea createFromParcel(Parcel source) {
            // Reading the type leaves the parcel at the insert type that createFromParcelBody
            // expects.
            source.readInt(); // GeoAreaType is not used
            return createFromParcelBody(source);
        }

        @Override
        public CircleGeoArea[] newArray(int size) {
            return new CircleGeoArea[size];
        }

    };

    /**
     * Create CircleGeoArea instance from Parcelable without GeoAreaType.
     */
    public static CircleGeoArea createFromParcelBody(Parcel in) {
        return new CircleGeoArea(in);
    }

    private CircleGeoArea(Parcel in) {
        super(GeoAreaType.CIRCLE, InsertType.values()[in.readInt()]);
        // A null center read from the parcel makes _setCenter throw IllegalArgumentException, as a
        // negative radius does in _setRadius.
        _setCenter(in.readParcelable(Location.class.getClassLoader()));
        _setRadius(in.readFloat());
    }
}
