package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Place visit statistics information.
 * Here are the variables to be set
 * 1. Place mandatory
 * 2. start and end Time in GMT in ms.
 * 3. Visit count.
 * 4. Stay Duration in ms. 
 * 5. Total Number Of Days With Visit
 */
public class PlaceVisitStats extends VisitStats{

    private Place mPlace;//mandatory

    public static final PlaceVisitStats EMPTY = new PlaceVisitStats();

    /**
     * Clears out everything to defaults.
     */
    @Override
    public void clear() {
        super.clear();
        // Points at the shared Place.EMPTY rather than a copy, so isEmpty() holds after clearing.
        mPlace = Place.EMPTY;
    }

    /*
     * @return True if the place is empty.
     */
    public boolean isEmpty() {
        // Emptiness depends only on the place, not on the visit figures.
        return mPlace.isEmpty();
    }

    /**
     * Default constructor.
     * 
     */
    private PlaceVisitStats() {
        //initialize default values.
        super();
    }

    /**
     * Visit statistics for a place.
     * 
     * @param place					Place of visit.
     * @param startTime	            Start time of visit in GMT ms.
     * @param endTime	            End time of visit in GMT ms.
     * @param visitCount			Visit count.
     * @param stayDuration          Stay duration in ms.
     * @param totalNumberOfDaysWithVisit          Number of days with a visit.
     */
    public PlaceVisitStats(
            Place place, 
            long startTime, 
            long endTime, 
            int visitCount,
            long stayDuration,
            int totalNumberOfDaysWithVisit
            ) {
        super(startTime,endTime, visitCount, stayDuration, totalNumberOfDaysWithVisit);
        
        _setPlace(place);
    }

    /**
     * @return the place
     */
    public Place getPlace() {
        // Returns the held instance rather than a copy, so changes made through it affect these
        // stats.
        return this.mPlace;
    }


    private void _setPlace(Place place)
    {
        // Stored as a copy made by Place's copy constructor. A null place is rejected.
        if(place!=null)
            mPlace = new Place(place);
        else
            throw new IllegalArgumentException("Place cannot be null.");
            
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields are written first and the place last. The Parcel constructor reads
        // them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mPlace, flags);
    }

    public static final Parcelable.Creator<PlaceVisitStats> CREATOR = new Parcelable.Creator<PlaceVisitStats>() 
    {
        public PlaceVisitStats createFromParcel(Parcel source) 
        {
            return new PlaceVisitStats(source);
        }

        @Override
        public PlaceVisitStats[] newArray(int size) {
            return new PlaceVisitStats[size];
        }
    };

    /**
     * Gets from parcelled object.
     */
    private PlaceVisitStats(Parcel in) {
        super(in);
            // Stored as read from the parcel, without the copy that _setPlace makes.
            this.mPlace = in.readParcelable(Place.class.getClassLoader());
    }
    
}
