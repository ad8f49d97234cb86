/*
 * Holds one visit record (a visit id, a place id, a time zone, and enter, exit and last-check
 * timestamps) and carries it between processes as a Parcelable. Every constructor sends its values
 * through the protected _set methods. These reject negative times and an exit or last check
 * earlier than enter, so enter has to be set first. A visit id and place id of -1 with all times
 * zero marks the empty visit that the no-argument constructor and clear() produce. Stay duration
 * is worked out from enter and from exit or, failing that, the last check time.
 */
package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Visit class represents single visit record.
 * Note about "enter" time, "exit" time and "last check" time: "enter" is the start time of the visit and "exit" its end
 * time. As long as the user did not leave the place, exit is left zero and the last check time tells until when the
 * visit was observed.
 */
public class Visit implements Parcelable{

    // --- DATA ELEMENT
    private static final String TAG = Visit.class.getSimpleName();
    
    /**
     * Zero means the time is not set; for exit it means the user has not left yet, which
     * isExitConfirmed and the "empty" branch of toStringContentOnly rely on.
     */
    protected static final long EMPTY_TIME = 0;
    /**
     * Minus one marks no visit id, and for the place id it marks an unknown place, as
     * isAtUnknownPlace tests.
     */
    protected static final long EMPTY_ID = -1;
    /**
     * Shared instance built by the protected constructor, so isEmpty() holds for it.
     */
    public static Visit EMPTY = new Visit();
    
    private long mVisitId;
    private long mPlaceId;
    private TimeZone mTimeZone = null;
    private long mEnter;
    private long mExit;
    private long mLastCheck;
  
	/**
	 * True only when both ids are -1 and all three times are 0; the time zone is not compared. A
	 * visit from the public constructors can never be empty because their visit id must be above
	 * zero.
	 */
	public boolean isEmpty() {
		if (mVisitId == EMPTY_ID && 
			mPlaceId == EMPTY_ID &&
			mEnter == EMPTY_TIME &&
			mExit == EMPTY_TIME &&
			mLastCheck == EMPTY_TIME) 
		{
			return true;
		} else {
			return false;
		}
	}
	
	protected Visit() {
		clearBase();
	}
	
	public void clear() {
		clearBase();
	}
	
	protected void clearBase() {
		this.mVisitId = EMPTY_ID;
		this.mPlaceId = EMPTY_ID;
		this.mEnter = EMPTY_TIME;
		this.mExit = EMPTY_TIME;
		this.mLastCheck = EMPTY_TIME;
		// The zone is reset to the device default rather than left null, so toStringContentOnly
		// and writeToParcel can call methods on mTimeZone.
		this._setTimeZone(TimeZone.getDefault());
	}
	
	public boolean isAtUnknownPlace() {
		if (mPlaceId == EMPTY_ID) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isExitConfirmed() {
		return mExit != EMPTY_TIME;
	}
	
	// --- CONSTRUCTORS
    public Visit(	long visitId, 
    				long placeId, 
    				TimeZone timeZone, 
    				long enter, 
    				long exit,
    				long lastCheck)
    {	
    	// Enter is set before exit and last check because those setters compare against mEnter. In
    	// another order they would compare against 0 on a new object and let an exit earlier than
    	// enter through.
    	_setVisitId(visitId);
    	_setPlaceId(placeId);
    	_setTimeZone(timeZone);
    	_setEnter(enter);
    	_setExit(exit);
    	_setLastCheck(lastCheck);
    }
    
    public Visit(	long visitId, 
    				long placeId, 
    				String timeZoneId, 
    				long enter, 
    				long exit,
    				long lastCheck)
    {	
    	_setVisitId(visitId);
    	_setPlaceId(placeId);
    	_setTimeZone(timeZoneId);
    	_setEnter(enter);
    	_setExit(exit);
    	_setLastCheck(lastCheck);
    }

    // -- ACCESSORS 
    public long getVisitId()              {    return this.mVisitId;  	}
    /**
     * Zero and negatives throw, so -1 only reaches mVisitId through clearBase or the Parcel
     * constructor.
     */
    protected void 	 _setVisitId(long visitId) {
    	if (visitId <= 0) {
    		throw new IllegalArgumentException("Visit ID cannot be <= 0. id=" + visitId);
    	} else {
    		this.mVisitId = visitId;
    	}
    }

    public long getPlaceId()              {    return this.mPlaceId;  	}
    /**
     * Accepts positive ids and -1 for an unknown place. For example, -1 is stored, while 0 or -5
     * throws.
     */
    protected void 	 _setPlaceId(long placeId) {    
    	if (placeId <= 0) {
    		if (placeId == -1) {
    			this.mPlaceId = placeId;
    		} else {
    			throw new IllegalArgumentException("Place ID cannot be <= 0 (except -1). id=" + placeId);    		
    		}
    	}
    	
    	this.mPlaceId = placeId;
    }
 
    public TimeZone getTimeZone() {    
    	if (this.mTimeZone == null) {
    		return TimeZone.getDefault();
    	} else {
    		return this.mTimeZone;
    	}
    }
    /**
     * Stores the zone looked up again by its id, not the instance passed in.
     */
    protected void _setTimeZone(TimeZone timeZone) { 
    	if (timeZone == null) {
    		throw new IllegalArgumentException("Timezone cannot be null.");
    	} else {
    		_setTimeZone(timeZone.getID());
    	}
    }
    
    /**
     * TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an unknown id is
     * stored as GMT rather than rejected.
     */
    protected void _setTimeZone(String timeZoneId) {
    	if (timeZoneId == null) {
    		throw new IllegalArgumentException("TimezoneId cannot be null.");
    	} else {
    		this.mTimeZone = TimeZone.getTimeZone(timeZoneId);
    	}
    }
    
    public long getEnterTime()            {    return this.mEnter;   	}
    protected void 	 _setEnter(long time) {	    
    	if (time < 0) 
    		throw new IllegalArgumentException("Enter time cannot not be a negative number.");
    	this.mEnter = time; 
    }
    
    public long getExitTime() 			 {	return this.mExit;		}
    protected void _setExit(long time) {
    	if (time < 0) {
    		throw new IllegalArgumentException("Exit time cannot not be a negative number.");
    	}
    	// Zero skips the ordering check because it means no exit yet. With enter 5000, an exit of
    	// 4000 throws, while 0 or 6000 is kept.
    	if (time > 0 && time < this.mEnter) {
    		throw new IllegalArgumentException("Exit time cannot be earlier than enter time.");
    	}
    	this.mExit = time;
    }
    
    public long getLastCheckTime() {
    	return this.mLastCheck;
    }
    protected void _setLastCheck(long time) {
    	if (time < 0) {
    		throw new IllegalArgumentException("Last check time cannot not be a negative number.");
    	}
    	if (time > 0 && time < this.mEnter) {
    		throw new IllegalArgumentException("Last check time cannot be earlier than enter time.");
    	}
    	this.mLastCheck = time;
    }
    
    public long getStayDurationInSeconds() {    	
    	// Integer division truncates, so 1999 ms gives 1 s.
    	return getStayDurationInMillis() / 1000;
    }
    
    /**
     * Exit wins over last check when both are set. For example, enter 1000, exit 0 and last check
     * 61000 give 60000 ms. A zero enter gives 0.
     */
    public long getStayDurationInMillis() {
    	if (mExit > 0 && mEnter > 0) {
    		return mExit-mEnter;
    	} else if (mLastCheck > 0 && mEnter > 0) {
    		return mLastCheck - mEnter;
    	} else {    		
    		return 0;
    	}
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder(TAG);
    	sb.append("[");
    	sb.append(toStringContentOnly());
    	sb.append(']');

    	return sb.toString();
    }
    
    protected String toStringContentOnly() {
    	// This formatter shows the time of day only, with no date, and formats in the device's
    	// default zone.
    	DateFormat formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append("id=");    	sb.append(this.mVisitId);
    	sb.append(",placeId="); sb.append(this.mPlaceId);
    	// Picks the standard or daylight abbreviation by whether the enter time falls in daylight
    	// time in the visit's zone.
    	sb.append(",timeZone=");sb.append(this.mTimeZone.getDisplayName(this.mTimeZone.inDaylightTime(new Date(this.mEnter)), TimeZone.SHORT));
    	sb.append(",enter=");   sb.append(formatter.format(this.mEnter));
    	sb.append(",exit=");
    	if (this.mExit == 0) {
	    	sb.append("empty");
    	} else { 
    		sb.append(formatter.format(this.mExit));
    	}
    	sb.append(",lastCheck=");
    	sb.append(formatter.format(this.mLastCheck));
    	
    	return sb.toString();
    }
    
    // - PARCELABLE ---------------------------------------------------
    public int describeContents() {
    	return 0;
    }
  
    /**
     * Field order here must match the reads in the Parcel constructor; the zone is sent as its id
     * string.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(mVisitId);
    	out.writeLong(mPlaceId);
    	out.writeString(mTimeZone.getID());
    	out.writeLong(mEnter);
    	out.writeLong(mExit);
    	out.writeLong(mLastCheck);
    }
  
    public static final Parcelable.Creator<Visit> CREATOR = new Parcelable.Creator<Visit>() {
    	public Visit createFromParcel(Parcel in) {
    		return new Visit(in);
    	}
  
    	public Visit[] newArray(int size) {
    		return new Visit[size];
    	}
    };
  
    /**
     * Reads must follow the write order: visitId, placeId, zone id, enter, exit, lastCheck. Values
     * pass through the setters, but for the visit id -1 of an empty or cleared visit.
     */
    protected Visit(Parcel in) {
    	long visitId = in.readLong();
    	if (visitId == EMPTY_ID) {
    		this.mVisitId = EMPTY_ID;
    	} else {
    		_setVisitId(visitId);
    	}
    	_setPlaceId(in.readLong());
    	_setTimeZone(in.readString());
    	// Enter is read before exit and last check for the same ordering check as in the
    	// constructors.
    	_setEnter(in.readLong());
    	_setExit(in.readLong());
    	_setLastCheck(in.readLong());
    }
}
