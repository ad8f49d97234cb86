/*
 * Abstract holder of aggregate visit figures (start and end times, visit count, stay duration and
 * number of days with a visit) for subclasses to fill and pass between processes. The setters
 * store any value without checks, so keeping values in range is up to callers. writeToParcel and
 * the Parcel constructor must list the five fields in the same order, with the two counts as int
 * and the three time values as long.
 */
package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class VisitStats implements Parcelable {

    
    // --- DATA ELEMENT ---
	private long mStartTime;
    private long mEndTime;
    private int  mVisitCount;
    private long mStayDuration;
	private int  mTotalNumberOfDaysWithVisit;
	
	/**
	 * Zeroes every figure; the no-argument constructor relies on it.
	 */
	protected void clear() {
	    _setStartTime(0);
	    _setEndTime(0);
	    _setVisitCount(0);
	    _setStayDuration(0);
	    _setTotalNumberOfDaysWithVisit(0);
	}
	
    protected VisitStats() {
    	clear();
    }
    
    protected VisitStats(long startTime,     long endTime, 
    		             int visitCount,     long stayDuration,
    		             int totalNumberOfDaysWithVisit) 
    {
    	_setStartTime(startTime);
    	_setEndTime(endTime);
    	_setVisitCount(visitCount);
    	_setStayDuration(stayDuration);
    	_setTotalNumberOfDaysWithVisit(totalNumberOfDaysWithVisit);    	
    }
    
    // --- ACCESSORS ---
    public long getStartTime() { 
    	return this.mStartTime; 
    }
    
    protected void _setStartTime(long startTime) {   	
    	this.mStartTime = startTime; 
    }

    public long getEndTime() { 
    	return this.mEndTime; 
    }
    
    protected void _setEndTime(long endTime) {
    	this.mEndTime = endTime; 
    }

    public int getVisitCount() { 
    	return this.mVisitCount; 
    }
    
    protected void _setVisitCount(int visitCount) {
    	this.mVisitCount = visitCount; 
    }
    
    public long getStayDurationInMillis() {
		return this.mStayDuration;
	}
	
	protected void _setStayDuration(long stayDuration) {
		this.mStayDuration = stayDuration;
	}
	
	public int getTotalNumberOfDaysWithVisit() { 
		return this.mTotalNumberOfDaysWithVisit; 
	}
	
	protected void _setTotalNumberOfDaysWithVisit(int totalNumberOfDaysWithVisit) {
		this.mTotalNumberOfDaysWithVisit = totalNumberOfDaysWithVisit; 
	}
	
	
	// - PARCELABLE ---------------------------------------------------
    public int describeContents() {
    	return 0;
    }
  
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(this.mStartTime);
    	out.writeLong(this.mEndTime);
    	out.writeInt(this.mVisitCount);
    	out.writeLong(this.mStayDuration);
    	out.writeInt(this.mTotalNumberOfDaysWithVisit);
    }
  
    /**
     * Assigns the fields directly rather than through the setters, which a subclass may override.
     */
    protected VisitStats(Parcel in) {
    	mStartTime = in.readLong();
    	mEndTime = in.readLong();
    	mVisitCount = in.readInt();
    	mStayDuration = in.readLong();
    	mTotalNumberOfDaysWithVisit = in.readInt();
    }
}
