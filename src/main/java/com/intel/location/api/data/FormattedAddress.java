/*
 * Holds a postal address for one locale: admin area, city, postal code, an optional Location and
 * display lines. A null locale is what marks an address as empty; the shared EMPTY instance and
 * clear() produce that state, and the copy constructor checks isEmpty() first because _setLocale
 * rejects null. Getters never return null: they substitute an empty string, the default locale, a
 * new blank Location or a new list. The join helpers flatten the display lines, and the Parcelable
 * code writes and reads fields in one fixed order.
 */
package com.intel.location.api.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.intel.location.api.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Represents an instance of a formatted address, including related information.
 */
public class FormattedAddress implements Parcelable {
    private static final String TAG = FormattedAddress.class.getSimpleName();

    /**
     * Shared instance made by the no-arg constructor, so its locale is null and isEmpty() reports
     * true.
     */
    public static final FormattedAddress EMPTY = new FormattedAddress();

    private Locale mLocale;
    private String mAdminArea;
    private String mCity;
    private String mPostalCode;
    private Location mLocation;

    private List<String> mDisplayAddress;

    protected FormattedAddress() {
        clear();
    }

    public void clear() {
        mLocale = null;
        mAdminArea = null;
        mCity = null;
        mPostalCode = null;
        _setLocation(null);
        mDisplayAddress = null;
    }

    public boolean isEmpty() {
        // Emptiness depends only on the locale, so calling setCity after clear() still leaves the
        // address empty.
        if (mLocale == null) {
            return true;
        }
        return false;
    }

    /**
     * Leaves the other fields null; their getters then report "" and a blank Location, and the
     * display list appears on the first getDisplayAddress() call.
     */
    public FormattedAddress(Locale locale) {
        _setLocale(locale);
    }

    public FormattedAddress(Locale locale, String adminArea, String city, String postalCode, Location location,
                            List<String> displayAddress) {
        _setLocale(locale);
        _setAdminArea(adminArea);
        _setCity(city);
        _setPostalCode(postalCode);
        _setLocation(location);
        _setDisplayAddress(displayAddress);
    }

    public FormattedAddress(Locale locale, Location location, List<String> displayAddress) {
        _setLocale(locale);
        _setAdminArea(null);
        _setCity(null);
        _setPostalCode(null);
        _setLocation(location);
        _setDisplayAddress(displayAddress);
    }

    public FormattedAddress(FormattedAddress address) {
        // The branch is needed because an empty source has a null locale, which _setLocale would
        // reject with IllegalArgumentException.
        if (address.isEmpty()) {
            clear();
        } else {
            _setLocale(address.mLocale);
            _setAdminArea(address.mAdminArea);
            _setCity(address.mCity);
            _setPostalCode(address.mPostalCode);
            // Location and display lines go through their setters, which copy them, so this
            // address shares neither with the source.
            _setLocation(address.mLocation);
            _setDisplayAddress(address.mDisplayAddress);
        }
    }

    // -------------------------------------
    // Attribute getters/setters

    public Locale getLocale() {
        if (mLocale == null) {
            // An empty address reports the default locale here; isEmpty() is the way to tell the
            // two cases apart.
            return Locale.getDefault();
        }
        return mLocale;
    }

    protected void _setLocale(Locale locale) {
        if (locale == null) {
            String msg = "Locale cannot be null.";
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }
        mLocale = locale;
    }

    public String getAdminArea() {
        if (mAdminArea == null) {
            return "";
        }
        return mAdminArea;
    }

    public void setAdminArea(String adminArea) {
        _setAdminArea(adminArea);
    }

    protected void _setAdminArea(String adminArea) {
        mAdminArea = adminArea;
    }

    public String getCity() {
        if (mCity == null) {
            return "";
        }
        return mCity;
    }

    public void setCity(String city) {
        _setCity(city);
    }

    protected void _setCity(String city) {
        mCity = city;
    }

    public String getPostalCode() {
        if (mPostalCode == null) {
            return "";
        }
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        _setPostalCode(postalCode);
    }

    protected void _setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public boolean hasLocation() {
        if (mLocation != null) {
            return true;
        }
        return false;
    }

    public Location getLocation() {
        if (mLocation == null) {
            // The blank Location is built on each call and not stored, so changes to it are lost;
            // hasLocation() tells whether a real one exists.
            return new Location(Constants.INTEL_LOCATION_PROVIDER_NAME);
        }
        return mLocation;
    }

    public void setLocation(Location location) {
        _setLocation(location);
    }

    private void _setLocation(Location location) {
        if (location == null) {
            mLocation = null;
        } else {
            // The caller's Location is copied and then its provider overwritten, so the stored one
            // always names the library provider and later changes to the argument don't reach it.
            mLocation = new Location(location);
            mLocation.setProvider(Constants.INTEL_LOCATION_PROVIDER_NAME);
        }
    }

    public List<String> getDisplayAddress() {
        if (mDisplayAddress == null) {
            // Creates the list lazily and returns the stored list itself, so adding to the result
            // changes this address.
            mDisplayAddress = new ArrayList<String>();
        }
        return mDisplayAddress;
    }

    public void setDisplayAddress(List<String> lines) {
        _setDisplayAddress(lines);
    }

    /**
     * Null leaves an empty list. Other lines are copied in, so later changes to the caller's list
     * don't show here; the stored list itself, as getDisplayAddress() hands it out, is kept as it is.
     */
    private void _setDisplayAddress(List<String> lines) {
        if (mDisplayAddress == null) {
            mDisplayAddress = new ArrayList<String>();
        } else if (mDisplayAddress == lines) {
            return;
        } else {
            mDisplayAddress.clear();
        }
        if (lines == null) {
            return;
        }
        mDisplayAddress.addAll(lines);
    }

    public String getDisplayAddressToOneStringWithNewlines() {
        StringBuffer sb = new StringBuffer();
        // getDisplayAddress() makes sure the list exists
        final int maxLine = getDisplayAddress().size();
        int index = 0;
        for (String line : mDisplayAddress) {
            sb.append(line);
            // The pre-increment counts the line just appended, so a separator goes only between
            // lines: ["Main St","Springfield"] gives "Main St\nSpringfield", and an empty list
            // gives an empty string.
            if (++index < maxLine) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    public String getDisplayAddressToOneStringWithCommas() {
        StringBuffer sb = new StringBuffer();
        // getDisplayAddress() makes sure the list exists
        final int maxLine = getDisplayAddress().size();
        int index = 0;
        for (String line : mDisplayAddress) {
            sb.append(line);
            if (++index < maxLine) {
                // Same joining as the newline version: ["Main St","Springfield"] becomes "Main St,
                // Springfield".
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    // -------------------------------------
    // Object overrides

    @Override
    public String toString() {
        // Built from the getters, so null fields print as "", the default locale and a blank
        // Location; display lines print as index and quoted text, e.g. [0:"Main St",1:null].
        StringBuilder sb = new StringBuilder(TAG);
        sb.append("[");
        sb.append("locale=");
        sb.append(getLocale().toString());
        sb.append(",adminArea=");
        sb.append(getAdminArea());
        sb.append(",city=");
        sb.append(getCity());
        sb.append(",postalCode=");
        sb.append(getPostalCode());
        sb.append(",hasLocation=");
        sb.append(hasLocation());
        sb.append(",location=");
        sb.append(getLocation().toString());
        sb.append(",displayAddress=[");
        for (int i = 0; i < getDisplayAddress().size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(i);
            sb.append(':');
            String line = mDisplayAddress.get(i);
            if (line == null) {
                sb.append("null");
            } else {
                sb.append('"');
                sb.append(line);
                sb.append('"');
            }
        }
        sb.append(']');
        sb.append(']');
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only language and country are written; a variant is lost. An empty address has no
        // locale and writes two nulls.
        dest.writeString((mLocale == null) ? null : mLocale.getLanguage());
        dest.writeString((mLocale == null) ? null : mLocale.getCountry());
        dest.writeString(mAdminArea);
        dest.writeString(mCity);
        dest.writeString(mPostalCode);
        // The 0/1 flag tells the reader whether a Location follows; without it the reader could
        // not tell where the display-line count starts.
        dest.writeInt(mLocation == null ? 0 : 1);
        if (mLocation != null) {
            dest.writeParcelable(mLocation, flags);
        }
        if (mDisplayAddress != null) {
            // The count comes before the lines so the reader knows how many strings to take; a
            // null list writes 0 and reads back as an empty list.
            dest.writeInt(mDisplayAddress.size());
            for (String line : mDisplayAddress) {
                dest.writeString(line);
            }
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<FormattedAddress> CREATOR = new Creator<FormattedAddress>() {

        /**
         * Create FormattedAddress instance from Parcelable.
         */
        @Override
        public FormattedAddress createFromParcel(Parcel source) {
            return new FormattedAddress(source);
        }

        @Override
        public FormattedAddress[] newArray(int size) {
            return new FormattedAddress[size];
        }

    };

    private FormattedAddress(Parcel in) {
        // Java evaluates arguments left to right, so language is read before country, matching the
        // write order. A null language marks an empty address, whose locale stays null.
        String language = in.readString();
        String country = in.readString();
        if (language != null) {
            _setLocale(new Locale(language, country));
        }
        // These three reads follow the write order; a null written for any of them reads back as
        // null.
        _setAdminArea(in.readString());
        _setCity(in.readString());
        _setPostalCode(in.readString());
        if (in.readInt() == 1) {
            // A Location is read only when the writer flagged one, then copied through
            // _setLocation, which resets the provider name.
            _setLocation(in.readParcelable(Location.class.getClassLoader()));
        } else {
            _setLocation(null);
        }
        // Always builds a new list holding exactly the written count of lines, in the written
        // order.
        mDisplayAddress = new ArrayList<String>();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            mDisplayAddress.add(in.readString());
        }
    }

}
