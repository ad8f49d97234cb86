package com.intel.location.api.data.time;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimeZone;

/**
 * Class that represents a period of time.
 */

public class Period implements Parcelable {

    private final static String TAG = Period.class.getCanonicalName();

    /**
     * The time zone.
     */
    private TimeZone mTimeZone;

    /**
     * The start time in UTC in milliseconds.
     */
    private long mStartTime;

    /**
     * The end time in UTC in milliseconds.
     */
    private long mEndTime;

    /**
     * Constructor.
     *
     * @param startTimeInUTCMillis A start date timestamp. Format is time in milliseconds, epoch is January 1, 1970 UTC.
     * @param endTimeInUTCMillis An end date timestamp. Format is time in milliseconds, epoch is January 1, 1970 UTC.
     */
    public Period(long startTimeInUTCMillis, long endTimeInUTCMillis) {
        // The default zone is read once here, and later changes to the default do not affect this
        // object.
        _setTimeZone(TimeZone.getDefault());
        _setStartTime(startTimeInUTCMillis);
        _setEndTime(endTimeInUTCMillis);
    }

    /**
     * Constructor.
     *
     * @param timeZone The time zone of the object.
     * @param startTimeInUTCMillis A start date timestamp. Format is time in milliseconds, epoch is January 1, 1970 UTC.
     * @param endTimeInUTCMillis An end date timestamp. Format is time in milliseconds, epoch is January 1, 1970 UTC.
     */
    public Period(TimeZone timeZone, long startTimeInUTCMillis, long endTimeInUTCMillis) {
        _setTimeZone(timeZone);
        _setStartTime(startTimeInUTCMillis);
        _setEndTime(endTimeInUTCMillis);
    }

    /**
     * Gets the time zone.
     *
     * @return The time zone.
     */
    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    /**
     * Set the time zone.
     *
     * @param timeZone The time zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        _setTimeZone(timeZone);
    }

    /**
     * Set the time zone.
     *
     * @param timeZone The time zone.
     */
    private void _setTimeZone(TimeZone timeZone) {
        // Rejecting null keeps mTimeZone always set, so toString and writeToParcel can use it
        // without checks.
        if (timeZone == null) {
            throw new IllegalArgumentException("Time zone cannot be null.");
        }
        this.mTimeZone = timeZone;
    }

    /**
     * Gets the start time.
     *
     * @return The start time in UTC milliseconds.
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Set the start time.
     *
     * @param time The start time in UTC milliseconds.
     */
    private void _setStartTime(long time) {
        this.mStartTime = time;
    }

    /**
     * Gets the end time.
     *
     * @return The end time in UTC milliseconds.
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Set the end time.
     *
     * @param time The end time in UTC milliseconds.
     */
    private void _setEndTime(long time) {
        this.mEndTime = time;
    }

    /** Override toString method
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(TAG);
        builder.append("[");
        // This prints the locale-dependent display name, not the ID that writeToParcel stores.
        builder.append("timezone=").append(mTimeZone.getDisplayName()).append(",");
        builder.append("start=").append(mStartTime).append(",");
        builder.append("end=").append(mEndTime);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as zone ID, start, end, and the private Parcel constructor must read
        // them back in exactly this order. Only the ID is stored, so the zone is looked up again
        // on the receiving side.
        dest.writeString(mTimeZone.getID());
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
    }

    public static final Parcelable.Creator<Period> CREATOR = new Parcelable.Creator<Period>() {
        public Period createFromParcel(Parcel source) {
            return new Period(source);
        }

        public Period[] newArray(int size) {
            return new Period[size];
        }
    };

    private Period(Parcel in) {
        // If the receiving side does not recognise the ID, TimeZone.getTimeZone returns GMT
        // instead of failing.
        _setTimeZone(TimeZone.getTimeZone(in.readString()));
        _setStartTime(in.readLong());
        _setEndTime(in.readLong());
    }
}
