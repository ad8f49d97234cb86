package com.intel.location.api.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.intel.location.api.Constants;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Place information.
 * Fill in all necessary information prior to saving.
 * 
 * The stored location always has the provider 'intel'.
 * 
 * An empty place can be created. This can be used as a default value.
 * 
 * All parameters will have a clone of the data put into.
 */
public class Place implements Parcelable {
    private static final String TAG = Place.class.getSimpleName();

    /**
     * Shared default built by clear(): its ID is -1 and its status is null, so isEmpty() is true
     * for it. Its setters are public, so any change to it is seen by every holder.
     */
    public static final Place EMPTY = new Place();

    private PlaceStatusType mStatus;

    protected InsertType mInsertType;

    //updateable parameters    
    protected List<Label> mLabels;
    protected String mName;

    protected Location mLocation;

    protected Locale mLocale;

    protected List<FormattedAddress> mAddresses;

    protected List<PoiReference> mPoiReferences;

    protected boolean mStarred;

    protected List<GeoArea> mGeoAreas;

    protected long mInsertTime;  //ms since epoch

    /**
     * Marks a place with no assigned ID. _setPlaceId rejects it, so only clear() sets this value.
     */
    private static final int EMPTY_ID = -1;

    /**
     * Place ID, 0 if the place is prepared for saving.
     */
    protected long mPlaceId;

    /**
     * Gets the place ID.
     * @return {@value #EMPTY_ID} if empty i.e. not current assigned.
     */
    public long getPlaceId() {
        return mPlaceId;
    }

    /**
     * Sets the place ID.
     * discrete integer >0 .
     * @param id
     */
    protected void _setPlaceId(final long id) {
        // Rejects both reserved values: 0 marks a place prepared for save and -1 marks the empty
        // place.
        if (id <= 0)
            throw new IllegalArgumentException("Place ID cannot be <= 0. id=" + id);
        this.mPlaceId = id;
    }

    /*
     * @return True if this is the empty place.
     */
    public boolean isEmpty() {
        // Both checks are needed. Only clear() sets ID -1, and getStatus() reports a null status
        // as UNKNOWN, so a cleared place passes.
        if (mPlaceId == EMPTY_ID && this.getStatus() == PlaceStatusType.UNKNOWN) {
            return true;
        }
        return false;        
    }

    /**
     * @return True if not yet saved in persistent storage.
     */
    public boolean isPreparedForSave() {
        // ID 0 is set only by the constructor that takes no ID, before storage assigns a real one.
        if (this.mPlaceId == 0) {
            return true;
        }
        return false;        
    }

    /**
     * Default constructor.   
    
     * Default values are created which can be used for filling:
     * <ul>
     * <li>status: UNKNOWN</li>
     * <li>insertType: UNKNWON</li>
     * <li>insertTime: 0</li>
     * <li>locale: null</li>
     * <li>name: empty string</li>
     * </ul>
     */
    protected Place(){
        //initialize using default values.
        this.clear();
    }
    
    /**
     * Clears out everything to defaults.
     */
    public void clear() {
        // Assigned directly because _setPlaceId rejects -1.
        mPlaceId = EMPTY_ID;
        mStatus = PlaceStatusType.UNKNOWN;
        // Overrides the line above, so the stored status is null. getStatus() reports null as
        // UNKNOWN.
        this._setStatus(null);
        this._setInsertType(null);
        this._setInsertTime(0);
        this._setStarred(false);
        this._setName(null);
        this._setLocation(null);
        this._setLocale(null);
        // Also resets the locale to null.
        this._setAddresses(null);
        this._setGeoAreas(null);
        this._setLabels(null);
        this._setPoiReferences(null);
    }

    /**
     * Callers should define PlaceId themses validate if same place exists else create one as per their logic
     * this constructor raise exception if PlaceId is not set. 
     * 
     * @param placeId                   Place ID
     * @param status					Place status type.
     * @param placeInsertType		    Place inserting type.
     * @param placeInsertTime		    Insert time in ms.
     * @param starred					True if to be starred.
     * @param name			            Place name.
     * @param location					Place location.
     * @param locale			        Locale.
     */
    public Place(
            long placeId,
            PlaceStatusType status,
            InsertType placeInsertType, 
            long placeInsertTime, 
            boolean starred, 
            String name, 
            Location location, 
            Locale locale
             ) {
        // Throws for IDs of 0 or below, so this constructor needs an ID that has already been
        // assigned.
        this._setPlaceId(placeId);
        this._setStatus(status);
        this._setInsertType(placeInsertType);
        this._setInsertTime(placeInsertTime);
        this._setStarred(starred);
        this._setName(name);
        this._setLocation(location);

        //optional fields.
        this._setAddresses(null);
        this._setGeoAreas(null);
        this._setLabels(null);
        this._setPoiReferences(null);
        // Set after the addresses, whose reset clears the locale.
        this._setLocale(locale);
    }

    /**
     * Place to be created.
     * PlaceId will be 0 indicating it is prepared for saving.
     * @param status					Place status type.
     * @param placeInsertType		    Place inserting type.
     * @param placeInsertTime		    Insert time in ms.
     * @param starred					True if to be starred.
     * @param name			            Place name.
     * @param location					Place location.
     * @param locale			        Locale.
     */
    public Place(
            PlaceStatusType status, 
            InsertType placeInsertType, 
            long placeInsertTime, 
            boolean starred, 
            String name, 
            Location location, 
            Locale locale
             ) {
        // Assigned directly because _setPlaceId rejects 0. A 0 ID marks the place as not yet
        // stored.
        this.mPlaceId = 0;
        this._setStatus(status);
        this._setInsertType(placeInsertType);
        this._setInsertTime(placeInsertTime);
        this._setStarred(starred);
        this._setName(name);
        this._setLocation(location);

        //optional fields.
        this._setAddresses(null);
        this._setGeoAreas(null);
        this._setLabels(null);
        this._setPoiReferences(null);
        // Set after the addresses, whose reset clears the locale.
        this._setLocale(locale);
    }

    /**
     * Parameterized constructor.   
     * 
     * @param placeId                   Place ID
     * @param status					Place status type.
     * @param placeInsertType		    Place inserting type.
     * @param placeInsertTime		    Insert time in ms since epoch.
     * @param starred					True if to be starred.
     * @param name			            Place name.
     * @param location					Place location.
     * @param locale			        Locale.
     * @param addresses					Place addresses.
     * @param geoAreas					Place geo areas.
     * @param labels					Place labels.
     * @param poiReferences			    Place POI references.
     */
    public Place(
            long placeId,
            PlaceStatusType status, 
            InsertType placeInsertType, 
            long placeInsertTime, 
            boolean starred, 
            String name, 
            Location location, 
            Locale locale, 
            List<FormattedAddress> addresses, 
            List<GeoArea> geoAreas, 
            List<Label> labels, 
            List<PoiReference> poiReferences) {
        this._setPlaceId(placeId);
        this._setStatus(status);
        this._setInsertType(placeInsertType);
        this._setInsertTime(placeInsertTime);
        this._setStarred(starred);
        this._setName(name);
        this._setLocation(location);
        this._setLocale(locale);
        // Runs after _setLocale and replaces the locale with the one shared by all addresses. Null
        // or empty addresses leave no locale.
        this._setAddresses(addresses);
        this._setGeoAreas(geoAreas);
        this._setLabels(labels);
        this._setPoiReferences(poiReferences);
    }

    /**
     * Copy constructor.
     * @param param
     */
    public Place(final Place param) {
        // An empty source is cleared rather than copied. The ID is copied directly, because
        // _setPlaceId would reject the 0 of a place prepared for save.
        if (param.isEmpty()) {
            this.clear();
        } else {
            this.mPlaceId = param.getPlaceId();
            this._setStatus(param.getStatus());
            this._setInsertType(param.getInsertType());
            this._setInsertTime(param.getInsertTime());
            this._setStarred(param.getStarred());
            this._setName(param.getName());
            // Getters hand out copies and setters copy again, so the two places share no Location
            // or list instances. The list elements themselves are shared.
            this._setLocation(param.getLocation());
            this._setLocale(param.getLocale());
            this._setAddresses(param.getAddresses());
            this._setGeoAreas(param.getGeoAreas());
            this._setLabels(param.getLabels());
            this._setPoiReferences(param.getPoiReferences());
        }
    }

    /**
     * @return the status
     */
    public PlaceStatusType getStatus() {
        // A null status is allowed and read as UNKNOWN.
        if(mStatus == null) return PlaceStatusType.UNKNOWN;
        return mStatus;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(final PlaceStatusType status) {
        this._setStatus(status);
    }

    /**
     * Sets status without validating it; null is allowed.
     * @param status the status to set
     */
    protected void _setStatus(final PlaceStatusType status) {
        this.mStatus = status;
    }

    /**
     * @return the insertType
     */
    public InsertType getInsertType() {
        if(mInsertType == null) return InsertType.UNKNOWN;
        return mInsertType;
    }

    /**
     * @param insertType the insertType to set
     */
    public void setInsertType(final InsertType insertType) {
        this._setInsertType(insertType);
    }

    /**
     * Sets insert type.
     * @param insertType                    New insertion type.
     */
    protected  void _setInsertType(final InsertType insertType) {
        this.mInsertType = insertType;
    }

    /**
     * @return the insert time in ms
     */
    public long getInsertTime() {
            return this.mInsertTime;
    }

    /**
     * Sets place insert time.
     * 
     */
    public void setInsertTime(final long insertTime) {
        this._setInsertTime(insertTime);
    }

    /**
     * Sets insert time.
     * @param createdAt                    New insertion time in ms.
     */
    protected  void _setInsertTime(final long createdAt) {
        this.mInsertTime = createdAt;
    }

    /**
     * @return the star
     */
    public boolean getStarred() {
        return mStarred;
    }

    /**
     * @param starred the starred to set
     */
    public void setStarred(boolean starred) {
        this._setStarred(starred);
    }

    /**
     * @param starred the starred to set
     */
    protected  void _setStarred(boolean starred) {
        this.mStarred = starred;
    }


    /**
     * @return the name
     */
    public String getName() {
        // A null name reads as an empty string, but writeToParcel still writes the null.
        if(null == this.mName) return "";
        return this.mName;
    }

    /**
     * @param name the name to set
     */
    public void setName(final String name) {
        this._setName(name);
    }

    /**
     * @param name the name to set, may be null.
     */
    protected void _setName(final String name) {
        this.mName = name;
    }

    /**
     * @return True if location is valid.
     */
    public boolean hasLocation() {
        if (mLocation != null) return true;
        return false;
    }

    /**
     * @return a copy of the location, or an empty location if none is set.
     */
    public Location getLocation() {
        // Always a fresh copy, so callers cannot change the stored location. With none set, this
        // returns an empty location with provider 'intel', so check hasLocation() first.
        if (mLocation == null) {
            return new Location(Constants.INTEL_LOCATION_PROVIDER_NAME);
        } else {
            return new Location(mLocation);
        }
    }

    /**
     * @param location the location to set
     */
    public void setLocation(final Location location) {
        this._setLocation(location);
    }

    /**
     * @param location the location to set
     */
    protected void _setLocation(final Location location) {
        if(location==null)
        {
            mLocation = null;
        }
        else
        {
        // Copied so that later changes to the caller's object do not reach this place. The
        // provider is then forced to 'intel'.
        mLocation = new Location(location);
        mLocation.setProvider(Constants.INTEL_LOCATION_PROVIDER_NAME);
        }
    }

    /**
     * @return True if locale is valid.
     */
    public boolean hasLocale() {
        if (mLocale != null) return true;
        return false;
    }

    /**
     * Gets locale.
     * If not set, return system default locale.
     * @return the locale.
     */
    public Locale getLocale() {
        // With no locale set, the system default is returned. hasLocale() tells that case apart.
        if (mLocale == null) {
            return Locale.getDefault();
        } else {
            // Rebuilt from language and country only, matching what _setLocale stores. For
            // example, a locale with language en, country US and a variant comes back as en_US.
            return new Locale(mLocale.getLanguage(),mLocale.getCountry());
        }
    }

    /**
     * Sets locale.
     * @param locale the locale to set
     */
    public void setLocale(final Locale locale) {
        this._setLocale(locale);
    }

    /**
     * Sets locale.
     * A null locale clears it.
     * @param locale the locale to set
     */
    protected void _setLocale(final Locale locale) {
        if (null == locale) {
            mLocale = null;
        } else {
            this._setLocale(locale.getLanguage(), locale.getCountry());
        }
    }

    /**
     * Sets locale.
     * @param languageCode
     * @param countryCode
     */
    protected void _setLocale(final String languageCode, final String countryCode) {
        // Only language and country are kept; the variant and any extensions are dropped.
        mLocale = new Locale(languageCode, countryCode);
    }


    /**
     * @return a copy of the addresses, empty if none.  
     */
    public List<FormattedAddress> getAddresses() {
        if (mAddresses == null) {
            return new ArrayList<FormattedAddress>();
        } else {
            return new ArrayList<FormattedAddress>(mAddresses);
        }
    }

    /**
     * @param addresses the addresses to set
     */
    public void setAddresses(final List<FormattedAddress> addresses) {
        this._setAddresses(addresses);
    }

    /**
     * @param addresses the addresses to set
     * @throws IllegalArgumentException If all addresses does not have same <i>locale</i>.
     */
    protected void _setAddresses(final List<FormattedAddress> addresses) {
        // Every address must have the same locale as the first one, and that locale becomes the
        // place's locale. An empty list sets no locale.
        if(null != addresses) {
            Locale expectedLocale = null;
            for (FormattedAddress addr : addresses) {
                if (null == expectedLocale) {
                    expectedLocale = addr.getLocale();
                } else {
                    if (!addr.getLocale().equals(expectedLocale)) {//All addresses must have same locale.
                        throw new IllegalArgumentException("All addresses must have same locale.");
                    }
                }
            }
            // Replaces any locale set earlier.
            this._setLocale(expectedLocale);
            // Copied, so later changes to the caller's list do not reach this place.
            mAddresses = new ArrayList<FormattedAddress>(addresses);
        } else {
            this._setLocale(null);
            // Null stores an empty list, so mAddresses is never null after this call.
            mAddresses = new ArrayList<FormattedAddress>(); 
        }
    }

    /**
     * @return the labels
     */
    public List<Label> getLabels() {
        if (mLabels == null) {
            return new ArrayList<Label>();
        } else {
            // Returns a copy; adding to it does not change the place.
            return new ArrayList<Label>(mLabels);
        }
    }

    /**
     * @param labels the labels to set
     */
    public void setLabels(final List<Label> labels) {
        this._setLabels(labels);
    }

    /**
     * @param labels the labels to set, null gives an empty list
     */
    protected void _setLabels(final List<Label> labels) {
        if (labels == null) {
            this.mLabels = new ArrayList<Label>();
        } else {
            this.mLabels = new ArrayList<Label>(labels);
        }
    }

    /**
     * @return the poiReferences
     */
    public List<PoiReference> getPoiReferences() {
        if (mPoiReferences == null) {
            return new ArrayList<PoiReference>();
        } else {
            return new ArrayList<PoiReference>(mPoiReferences);
        }
    }

    /**
     * @param poiReferences the poiReferences to set
     */
    public void setPoiReferences(final List<PoiReference> poiReferences) {
        this._setPoiReferences(poiReferences);
    }

    /**
     * @param poiReferences the poiReferences to set, null gives an empty list
     */
    protected void _setPoiReferences(final List<PoiReference> poiReferences) {
        if (poiReferences == null) {
            this.mPoiReferences = new ArrayList<PoiReference>();
        } else {
            this.mPoiReferences = new ArrayList<PoiReference>(poiReferences);
        }
    }

    /**
     * Returns a copy, or a new empty list when none are set.
     */
    public List<GeoArea> getGeoAreas() {
        if (mGeoAreas == null) {
            return new ArrayList<GeoArea>();
        } else {
            return new ArrayList<GeoArea>(mGeoAreas);
        }
    }

    public void setGeoAreas(final List<GeoArea> geoAreas) {
        this._setGeoAreas(geoAreas);
    }

    /**
     * @param geoAreas the geoAreas to set, null gives an empty list
     */
    protected void _setGeoAreas(final List<GeoArea> geoAreas) {
        if (geoAreas == null) {
            this.mGeoAreas = new ArrayList<GeoArea>();
        } else {
            this.mGeoAreas = new ArrayList<GeoArea>(geoAreas);
        }
    }


    /**
     * Converts to string for debugging purpose.
     */
    @Override
    public String toString() {
        // The MEDIUM time format shows only the time of day in the default locale, so the date
        // part of the insert time does not appear.
        final DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        StringBuilder str = new StringBuilder(TAG);
        if (this.isEmpty()) {
            str.append("[empty]");
        } else {
            str.append("[");
            str.append("id=").append(mPlaceId);
            str.append(",status=").append(this.getStatus().name());
            str.append(",insertType=").append(this.getInsertType().name());
            // format receives the boxed long and treats it as ms since epoch.
            str.append(",insertTime=").append(df.format(mInsertTime));
            str.append(",starred=").append(mStarred);
            str.append(",name=").append(this.getName());
            str.append(",hasLocation=").append(this.hasLocation());
            if (this.hasLocation()) {
                str.append(",location=").append(this.getLocation().toString());
            }
            if (mLocale != null) {
                str.append(String.format(",locale=%s",this.getLocale().toString()));
            } else {
                str.append(",locale=null");
            }
            str.append(",addresses=[");
            if (mAddresses != null) {
                for (int i = 0; i < this.getAddresses().size(); i++) {
                    if (i>0) str.append(',');
                    str.append(i).append(':');
                    String address = this.getAddresses().get(i).toString();
                    if (address == null) {
                        str.append("null");
                    } else {
                        str.append('\"').append(address).append('\"');
                    }
                }
            } else {
                str.append("empty");
            }
            str.append(']');
            str.append (",labels=[");
            if (mLabels != null) {
                for (int i = 0; i < mLabels.size(); i++) {
                    if (i>0) str.append(',');
                    str.append(i).append(':');
                    String label = mLabels.get(i).toString();
                    if (label == null) {
                        str.append("null");
                    } else {
                        str.append('\"').append(label).append('\"');
                    }
                }
            } else {
                str.append("empty");
            }
            str.append(']');       
            str.append(",poi=[");
            if (mPoiReferences != null) {
                for (int i = 0; i < mPoiReferences.size(); i++) {
                    if (i>0) str.append(',');
                    str.append(i).append(':');
                    String poi = mPoiReferences.get(i).toString();
                    if (poi == null) {
                        str.append("null");
                    } else {
                        str.append('\"').append(poi).append('\"');
                    }
                }
            } else {
                str.append("empty");
            }
            str.append(']');
            str.append(",area=[");
            if (mGeoAreas != null) {
                for (int i = 0; i < mGeoAreas.size(); i++) {
                    if (i>0) str.append(',');
                    str.append(i).append(':');
                    String area = mGeoAreas.get(i).toString();
                    if (area == null) {
                        str.append("null");
                    } else {
                        str.append('\"').append(area).append('\"');
                    }
                }
            } else {
                str.append("empty");
            }
            str.append(']');
            str.append(']');
        }
        return str.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written by position and must stay in the same order as the reads in the
        // Parcel constructor.
        dest.writeLong(this.mPlaceId);
        // Enums travel as ordinals, so adding or reordering PlaceStatusType or InsertType
        // constants changes the meaning of parcelled data. A null status or insert type goes as
        // UNKNOWN, as the getters read it.
        dest.writeInt(this.getStatus().ordinal());
        dest.writeInt(this.getInsertType().ordinal());
        dest.writeLong(this.mInsertTime);
        dest.writeInt(this.mStarred ? 1 : 0);
        dest.writeString(this.mName);
        // A 0/1 flag comes before the optional location and locale, so the reader knows whether a
        // value follows.
        dest.writeInt(this.mLocation == null ? 0 : 1);
        if (this.mLocation != null) dest.writeParcelable(this.mLocation, flags);        
        dest.writeInt(this.mLocale == null ? 0 : 1);
        if (this.mLocale != null) {
            // Only language and country are written, because only those are stored.
            dest.writeString(this.mLocale.getLanguage());
            dest.writeString(this.mLocale.getCountry());
        }
        dest.writeTypedList(this.mAddresses);
        dest.writeTypedList(this.mGeoAreas);
        dest.writeTypedList(this.mLabels);
        dest.writeTypedList(this.mPoiReferences);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() 
    {
        public Place createFromParcel(Parcel source) 
        {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Gets from parcelled object.
     */
    protected Place(Parcel in) {
        // Reads the fields in the order writeToParcel wrote them. The id is assigned directly, as
        // written, because _setPlaceId rejects the 0 of a place prepared for save.
        this.mPlaceId = in.readLong();

        // The ordinal indexes values(); an ordinal outside the range throws
        // ArrayIndexOutOfBoundsException.
        this._setStatus(PlaceStatusType.values()[in.readInt()]);
        this._setInsertType(InsertType.values()[in.readInt()]);
        this._setInsertTime(in.readLong());
        this._setStarred(in.readInt() == 1);
        this._setName(in.readString());

        if (in.readInt() == 1) {
            // Goes through _setLocation, so the stored copy gets provider 'intel'.
            this._setLocation(in.readParcelable(Location.class.getClassLoader()));
        } else {
            this._setLocation(null);
        }

        if (in.readInt() == 1) {
            // Java evaluates arguments left to right, so the first string read is the language and
            // the second is the country, matching the write order.
            this._setLocale(in.readString(),in.readString());
        } else {
            this._setLocale(null);
        }

        // readTypedList fills existing lists, so they must exist first.
        this.mAddresses = new ArrayList<FormattedAddress>();
        this.mGeoAreas = new ArrayList<GeoArea>();
        this.mLabels = new ArrayList<Label>();
        this.mPoiReferences = new ArrayList<PoiReference>();
        in.readTypedList(this.mAddresses, FormattedAddress.CREATOR);
        in.readTypedList(this.mGeoAreas, GeoArea.CREATOR);
        in.readTypedList(this.mLabels, Label.CREATOR);
        in.readTypedList(this.mPoiReferences, PoiReference.CREATOR);
    }
}
