/*
 * Describes an event tied to a place (its type, a timestamp and the Place) and carries it across
 * processes as a Parcelable. The public constructor checks each value, while the Parcel
 * constructor assigns the fields directly in the order writeToParcel wrote them.
 */
package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;

/**
 * Class representing a 'visit event', which is an event related to a visit to a place.
 */
public class VisitEvent implements Parcelable {

    // --- STATIC MEMBER ---
	public static final String TAG = VisitEvent.class.getSimpleName();

    /**
     * Constants travel as their ordinal, so sender and receiver must share the same constant
     * order.
     */
    public enum VisitEventType {
    	ENTER,
    	STAY,
    	EXIT,
    	APPROACH
    };
    
    // --- OBJECT MEMBER ---
    private VisitEventType mEventType;
    private long mTime;
    private Place mPlace;
    
    // --- CONSTRUCTORS ---
    public VisitEvent(VisitEventType eventType, long time, Place place) {
    	_setEventType(eventType);
    	_setTime(time);
    	_setPlace(place);
    }

    // --- ACCESSORS ---
    public VisitEventType getVisitEventType() {
    	return this.mEventType;
    }
    private void _setEventType(VisitEventType eventType) {
    	if (eventType == null) {
    		throw new IllegalArgumentException("EventType cannot be null.");
    	} else {
    		this.mEventType = eventType;
    	}
    }
    
    public long getTime() {
    	return this.mTime;
    }
    private void _setTime(long time) {
    	if (time < 0) {
    		throw new IllegalArgumentException("Time cannot be < 0.");
    	} else {
    		this.mTime = time;    		
    	}
    }
    
    /**
     * Returns Place.EMPTY instead of null, which covers a place read back as null from a parcel.
     */
    public Place getPlace() {    
    	if (this.mPlace == null) {
    		return Place.EMPTY;
    	} else {
    		return this.mPlace;    		
    	}
    }
    private void _setPlace(Place place) {
    	if (place == null) {
    		throw new IllegalArgumentException("Place cannot be null.");
    	} else {
    		this.mPlace = place;    		
    	}
    }
    
    // --- CODE ---
    @Override
    public String toString() {
    	DateFormat formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    	
    	StringBuilder sb = new StringBuilder(TAG);
    	sb.append("[");
    	sb.append("eventType=");
    	sb.append(this.mEventType.name());
    	sb.append(",time=");
    	sb.append(formatter.format(this.mTime));
    	sb.append(",place=");
    	sb.append(getPlace().toString());
    	sb.append("]");
    	return sb.toString();
    }
    
    // - PARCELABLE ---------------------------------------------------
    public int describeContents() {
    	return 0;
    }
  
    public void writeToParcel(Parcel out, int flags) {
    	// Ordinal, time and place must be read back in this same order.
    	out.writeInt(mEventType.ordinal());
    	out.writeLong(mTime);
    	out.writeParcelable(mPlace, flags);
    }
  
    public static final Parcelable.Creator<VisitEvent> CREATOR = new Parcelable.Creator<VisitEvent>() {
    	public VisitEvent createFromParcel(Parcel in) {
    		return new VisitEvent(in);
    	}
  
    	public VisitEvent[] newArray(int size) {
    		return new VisitEvent[size];
    	}
    };
  
    private VisitEvent(Parcel in) {
    	// An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
    	mEventType = VisitEventType.values()[in.readInt()];
    	mTime = in.readLong();
    	// Place's class loader is passed so the parcel can rebuild the Place object.
    	mPlace = in.readParcelable(Place.class.getClassLoader());
    }
}
