package com.intel.location.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * POI reference.
 * POI reference to the place.
 */
public class PoiReference implements Parcelable {
    private static final String TAG = PoiReference.class.getSimpleName();

    /**
     * Shared default with no source and no reference ID, so isEmpty() is true for it. The public
     * constructors cannot produce that state.
     */
    public static final PoiReference EMPTY = new PoiReference();

    /**
     * Clears to default values.
     */
    public void clear() {
        // Assigned directly because _setSource and _setReferenceId reject null.
        mSource = null;
        mReferenceId = null;
        this._setUrls(null);
        this._setUpdateTime(0);
        this._setPrimary(false);
        this._setExtra(null);
    }

    private SourceType mSource;

    /**
     * @return True if empty.
     */
    public boolean isEmpty() {
        // Both fields must be null. The public constructors reject null for either one, so only
        // clear() yields an empty reference.
        if (mSource == null && mReferenceId == null) {
            return true;
        }
        return false;        
    }

    /** Reference to the POI in data source. */
    private String mReferenceId;

    private List<String> mUrls;

    private long mUpdateTime;  //ms since epoch

    private boolean mPrimary;

    private String mExtra;

    /**
     * Default constructor, creates an empty reference.
     */
    private PoiReference(){
        //initialize using default values.
        this.clear();
    }

    /**
     * @param source           Place data source, e.g. Google Maps.
     * @param referenceId      POI reference in source, can be used as update identifier in this source.
     */
    public PoiReference(SourceType source, String referenceId) {
        this._setSource(source);
        this._setReferenceId(referenceId);
        this._setUrls(null);
        // The update time defaults to the current clock time in ms since epoch.
        this._setUpdateTime(Calendar.getInstance().getTimeInMillis());
        this._setPrimary(false);
        this._setExtra(null);
    }

    /**
     * Parameterized constructor.
     *
     * @param source           Place data source, e.g. Google Maps.
     * @param referenceId      POI reference in source, can be used as update identifier in this source.
     * @param urls             URLs with additional information.
     * @param updateTime       Update time ms since epoch.
     * @param isPrimary        Identifies this is the primary POI reference (i.e. source) for the place.
     */
    public PoiReference(SourceType source, String referenceId, List<String> urls, long updateTime, boolean isPrimary) {
        this._setSource(source);
        this._setReferenceId(referenceId);
        this._setUrls(urls);
        this._setUpdateTime(updateTime);
        this._setPrimary(isPrimary);
        this._setExtra(null);
    }

    /**
     * Copy constructor.
     * @param param
     */
    public PoiReference(final PoiReference param) {
        // An empty source is cleared rather than copied, because the setters would reject its null
        // source and ID.
        if (param.isEmpty()) {
            this.clear();
        } else {
            this._setSource(param.getSource());
            this._setReferenceId(param.getReferenceId());
            this._setUrls(param.getUrls());
            this._setUpdateTime(param.getUpdateTime());
            this._setPrimary(param.isPrimary());
            this._setExtra(param.getExtra());
        }
    }

    /**
     * @return the source
     */
    public SourceType getSource() {
        // Null only for an empty reference, and reported as UNKNOWN.
        if(mSource == null) return SourceType.UNKNOWN;
        return mSource;
    }

    private void _setSource(SourceType source) {
        if (source == null) {
            throw new IllegalArgumentException("Source cannot be null.");
        }
        mSource = source;
    }

    /**
     * @return the referenceId
     */
    public String getReferenceId() {
        return mReferenceId;
    }

    /**
     * Must be non-null and non-empty. Together with the source, it decides equality.
     */
    private void _setReferenceId(String referenceId) {
        if (referenceId == null) {
            throw new IllegalArgumentException("Reference ID cannot be null.");
        }
        if (referenceId.isEmpty()) {
            throw new IllegalArgumentException("Reference ID cannot be empty.");
        }
        mReferenceId = referenceId;
    }

    /**
     * @return the urls, if none can be empty.
     */
    public List<String> getUrls() {
        // Returns the stored list itself, not a copy, so changes made by the caller alter this
        // reference.
        if (mUrls == null) {
            //create default list.
            mUrls = new ArrayList<String>();
        }
        return mUrls;
    }

    /**
     * @param urls                        Urls.
     */
    public void setUrls(final List<String> urls) {
        this._setUrls(urls);
    }

    /**
     * Reuses the stored list by clearing it and then filling it, so a list handed out earlier by
     * getUrls() sees the new contents. A null argument leaves the list empty, and the stored list
     * itself, as getUrls() hands it out, is kept as it is.
     */
    private void _setUrls(final List<String> urls) {
        if (mUrls == null) {
            mUrls = new ArrayList<String>();
        } else if (mUrls == urls) {
            return;
        } else {
            mUrls.clear();
        }
        if (urls == null) return;
        mUrls.addAll(urls);
    }

    /**
     * @return the updateTime Update time ms since epoch.
     */
    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * @param updateTime                    Update time in ms since epoch.
     */
    public void setUpdateTime(final long updateTime) {
        this._setUpdateTime(updateTime);
    }

    private  void _setUpdateTime(final long updateTime) {
        // Negative times are rejected; 0 is allowed and is the value clear() uses.
        if (updateTime < 0) {
            throw new IllegalArgumentException("Time cannot be < 0.");
        }
        mUpdateTime = updateTime;
    }

    /**
     * @return the isPrimary Identifies this is the primary POI reference (i.e. source) for the place.
     */
    public boolean isPrimary() {
        return mPrimary;
    }

    /**
     * @param isPrimary                    Identifies this is the primary POI reference (i.e. source) for the place.
     */
    public void setPrimary(final boolean isPrimary) {
        this._setPrimary(isPrimary);
    }

    private void _setPrimary(boolean isPrimary) {
        mPrimary = isPrimary;
    }

    /**
     * @return Extra data.
     */
    public String getExtra() {
        if (null == mExtra) {
            return "";
        }
        return mExtra;
    }

    /**
     * Set extra data.
     * @param extra
     */
    public void setExtra(String extra) {
        this._setExtra(extra);
    }

    private void _setExtra(String extra) {
        this.mExtra = extra;
    }

    /**
     * Uses only the reference ID and source, matching equals().
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mReferenceId == null) ? 0 : mReferenceId.hashCode());
        result = prime * result + ((mSource == null) ? 0 : mSource.hashCode());
        return result;
    }

    /**
     * Two references are equal when their source and reference ID match. URLs, update time, the
     * primary flag and extra are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PoiReference))
            return false;
        PoiReference other = (PoiReference) obj;
        if (mReferenceId == null) {
            if (other.mReferenceId != null)
                return false;
        } else if (!mReferenceId.equals(other.mReferenceId))
            return false;
        // Enum constants are singletons, so comparing by identity is enough.
        if (mSource != other.mSource)
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(TAG);
        str.append("[");
        str.append("source=").append(getSource().name());
        str.append(",referenceId=").append(mReferenceId);
        str.append(",urls=[");
        for (int i = 0; i < mUrls.size(); i++) {
            if (i>0) str.append(',');
            str.append(i).append(':');
            String url = mUrls.get(i);
            // A null URL prints as its index only, for example "0:".
            if (url != null) {
                str.append('\"').append(url).append('\"');
            }
        }
        str.append(']');
        str.append(",updateTime=").append(mUpdateTime);
        str.append(",primary=").append(mPrimary);
        str.append(",extra=").append(mExtra);
        str.append(']');
        return str.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The source travels as its ordinal, so
        // reordering SourceType constants changes parcelled values. An empty reference has no
        // source and goes as -1.
        dest.writeInt((mSource == null) ? -1 : mSource.ordinal());
        dest.writeString(mReferenceId);
        if (mUrls != null) {
            // A count comes before the URLs so the reader knows how many strings follow. A null
            // list is written as count 0.
            dest.writeInt(mUrls.size());
            for (String url : mUrls) {
                dest.writeString(url);
            }
        } else {
            dest.writeInt(0);                    
        }
        dest.writeLong(mUpdateTime);
        dest.writeInt(!mPrimary ? 0 : 1);
        dest.writeString(mExtra);
    }

    /**
     * Used when de-parcelled.
     */
    public static final Parcelable.Creator<PoiReference> CREATOR = new Parcelable.Creator<PoiReference>()
    {
        public PoiReference createFromParcel(Parcel source)
        {
            return new PoiReference(source);
        }

        @Override
        public PoiReference[] newArray(int size) {
            return new PoiReference[size];
        }
    };

    /**
     * Gets from parcelled object.
     */
    private PoiReference(Parcel in) {
        int source = in.readInt();
        if (source == -1) {
            // An empty reference: source and reference ID stay null, as clear() leaves them.
            in.readString();
        } else {
            this._setSource(SourceType.values()[source]);
            // Goes through the setter, so a null or empty ID in the parcel throws
            // IllegalArgumentException.
            this._setReferenceId(in.readString());
        }
        this.mUrls = new ArrayList<String>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Null URLs are kept as null entries.
            this.mUrls.add(in.readString());
        }
        this._setUpdateTime(in.readLong());
        // Any nonzero value reads as true.
        this._setPrimary(in.readInt() != 0);
        this._setExtra(in.readString());
    }
}
