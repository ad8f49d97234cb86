/*
 * Pairs the visit figures held by VisitStats with the Label they belong to and sends both through
 * a parcel. The public constructor stores a copy of the given label, so later changes to the
 * caller's label do not reach this object. The parcel carries the parent's fields first and then
 * the label, and the reading constructor consumes them in that order.
 */
package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelVisitStats extends VisitStats {

    private Label mLabel;

    public final static LabelVisitStats EMPTY = new LabelVisitStats();

    @Override
    public void clear() {
        super.clear();
        // Points at the shared Label.EMPTY rather than a copy, so isEmpty then reports true.
        mLabel = Label.EMPTY;
    }

    public boolean isEmpty() {
        return mLabel.isEmpty();
    }

    private LabelVisitStats() {
    }

    public LabelVisitStats(Label label, long arrivalTime, long departureTime, int visitCount,
            long stayDuration, int totalNumberOfDaysWithVisit) {
        super(arrivalTime, departureTime, visitCount, stayDuration, totalNumberOfDaysWithVisit);
        _setLabel(label);
    }

    public Label getLabel() {
        return mLabel;
    }

    private void _setLabel(Label label) {
        if (label == null) {
            throw new IllegalArgumentException("Label cannot be null.");
        }
        // The copy keeps this object apart from the caller's mutable label.
        mLabel = new Label(label);
    }

    /* START Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the parent's fields, matching the read order below.
        dest.writeParcelable(mLabel, flags);
    }

    public static final Parcelable.Creator<LabelVisitStats> CREATOR = new Parcelable.Creator<LabelVisitStats>() {
        @Override
        public LabelVisitStats createFromParcel(Parcel source) {
            return new LabelVisitStats(source);
        }

        @Override
        public LabelVisitStats[] newArray(int size) {
            return new LabelVisitStats[size];
        }
    };

    private LabelVisitStats(Parcel in) {
        super(in);
        mLabel = in.readParcelable(Label.class.getClassLoader());
    }
    /* END Parcelable */

}
