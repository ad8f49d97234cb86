/*
 * Describes a place label identified by a source type and a unique ID, and sends it across Android
 * parcels. Besides those two fields it carries a display name, an optional icon, an update time
 * and count, age and weight figures. Identity rests only on source and unique ID: equals and
 * hashCode ignore every other field, and isEmpty treats a label with neither as the cleared state
 * that EMPTY holds. The two-argument constructor normalizes the ID per source and stamps the
 * current time, while the longer constructors store values as given. Public setters cover only
 * icon, count, age and weight; the other fields change after construction only through clear().
 */
package com.intel.location.api.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Locale;

public class Label implements Parcelable {

    /**
     * Used as the prefix of toString output.
     */
    private final static String TAG = Label.class.getSimpleName();

    /**
     * Null only in the cleared state, because _setSourceId rejects null.
     */
    private SourceType mSourceId;
    private String mUniqueId;

    private String mDisplayName;
    private Uri mIcon;
    /**
     * Milliseconds; negative values are rejected, and EMPTY, HOME and WORK hold zero.
     */
    private long mUpdateTime;

    /**
     * Count, age and weight are stored with no range check and start at zero except in the full
     * and copy constructors.
     */
    private int mCount;
    private long mAge;
    private float mWeight;

    private final static String HOME_UNIQUE_ID = "home";
    private final static String HOME_DISPLAY_NAME = "Home";
    private final static String WORK_UNIQUE_ID = "work";
    private final static String WORK_DISPLAY_NAME = "Work";

    /**
     * With null source and ID, getSourceId reports UNKNOWN for EMPTY and getUniqueId an empty
     * string.
     */
    public final static Label EMPTY = new Label();
    /**
     * Built through the five-argument constructor, so the IDs stay as written and the update time
     * is zero rather than the current time.
     */
    public final static Label HOME = new Label(SourceType.INTEL, HOME_UNIQUE_ID, HOME_DISPLAY_NAME, 0, null);
    public final static Label WORK = new Label(SourceType.INTEL, WORK_UNIQUE_ID, WORK_DISPLAY_NAME, 0, null);

    private Label() {
        clear();
    }

    /**
     * Writes the null source and ID directly because _setSourceId and _setUniqueId would throw on
     * null; afterwards isEmpty returns true.
     */
    public void clear() {
        mSourceId = null;
        mUniqueId = null;
        _setDisplayName(null);
        _setIcon(null);
        _setUpdateTime(0);
        _setCount(0);
        _setAge(0);
        _setWeight(0);
    }

    /**
     * Other fields play no part, so a cleared label later given only a weight still counts as
     * empty.
     */
    public boolean isEmpty() {
        return (mSourceId == null && mUniqueId == null);
    }

    /**
     * A null or empty ID throws IllegalArgumentException, and a null source fails at the switch
     * with a NullPointerException.
     */
    public Label(SourceType sourceId, String uniqueId) {
        // Display name, icon and update time are set by _setSourceIdUniqueId.
        _setSourceIdUniqueId(sourceId, uniqueId);
        _setCount(0);
        _setAge(0);
        _setWeight(0);
    }

    /**
     * Unlike the two-argument form, the ID is stored unchanged and may be empty; only a null
     * source or ID and a negative update time are rejected.
     */
    public Label(SourceType sourceId, String uniqueId, String displayName, long updateTime, Uri icon) {
        _setSourceId(sourceId);
        _setUniqueId(uniqueId);
        _setDisplayName(displayName);
        _setUpdateTime(updateTime);
        _setIcon(icon);
        _setCount(0);
        _setAge(0);
        _setWeight(0);
    }

    public Label(SourceType sourceId, String uniqueId, String displayName, long updateTime, Uri icon, int count, long age, float weight) {
        _setSourceId(sourceId);
        _setUniqueId(uniqueId);
        _setDisplayName(displayName);
        _setIcon(icon);
        _setUpdateTime(updateTime);
        _setCount(count);
        _setAge(age);
        _setWeight(weight);
    }

    public Label(Label label) {
        // An empty source takes the clear() path because the setters throw on null; a null
        // argument throws NullPointerException here.
        if (label.isEmpty()) {
            clear();
        } else {
            _setSourceId(label.mSourceId);
            _setUniqueId(label.mUniqueId);
            _setDisplayName(label.mDisplayName);
            _setIcon(label.mIcon);
            _setUpdateTime(label.mUpdateTime);
            _setCount(label.mCount);
            _setAge(label.mAge);
            _setWeight(label.mWeight);
        }
    }

    /**
     * USER ids are lowercased with spaces turned into underscores and get a capitalized display name;
     * GOOGLE ids show underscores as spaces; all other sources use the unique ID as display name.
     */
    private void _setSourceIdUniqueId(SourceType sourceId, String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) {
            throw new IllegalArgumentException("unique ID cannot be null or empty.");
        }
        switch (sourceId) {
            case USER: {
                _setSourceId(sourceId);
                // For example "Coffee Shop" becomes the ID "coffee_shop", and uppercasing its
                // first letter gives the display name "Coffee_shop", underscores kept.
                _setUniqueId(uniqueId.toLowerCase(Locale.US).replace(" ", "_"));
                if (mUniqueId.length() > 0) {
                    StringBuilder b = new StringBuilder(mUniqueId);
                    b.replace(0, 1, b.substring(0, 1).toUpperCase(Locale.US));
                    _setDisplayName(b.toString());
                } else {
                    _setDisplayName("");
                }
                _setIcon(null);
                break;
            }
            case GOOGLE: {
                _setSourceId(sourceId);
                _setUniqueId(uniqueId);
                // For example "gas_station" keeps that ID and shows "gas station".
                _setDisplayName(uniqueId.replace("_", " "));
                _setIcon(null);
                break;
            }
            default: {
                _setSourceId(sourceId);
                _setUniqueId(uniqueId);
                _setDisplayName(uniqueId);
                _setIcon(null);
                break;
            }
        }
        // All three branches end here, so labels built this way carry the current time in
        // milliseconds.
        _setUpdateTime(Calendar.getInstance().getTimeInMillis());
    }

    public SourceType getSourceId() {
        // Returns UNKNOWN instead of null for a cleared label, which lets toString call name()
        // without a null check.
        return (mSourceId == null) ? SourceType.UNKNOWN : mSourceId;
    }

    private void _setSourceId(SourceType sourceId) {
        if (sourceId == null) {
            throw new IllegalArgumentException("source ID cannot be null.");
        }
        mSourceId = sourceId;
    }

    public String getUniqueId() {
        return (mUniqueId == null) ? "" : mUniqueId;
    }

    private void _setUniqueId(String uniqueId) {
        if (uniqueId == null) {
            throw new IllegalArgumentException("unique ID cannot be null.");
        }
        mUniqueId = uniqueId;
    }

    public String getDisplayName() {
        return (mDisplayName == null) ? "" : mDisplayName;
    }

    private void _setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public boolean hasIcon() {
        return (mIcon != null);
    }

    public Uri getIcon() {
        // Uri.EMPTY stands in for a missing icon; hasIcon tells the two cases apart.
        return (mIcon == null) ? Uri.EMPTY : mIcon;
    }

    public void setIcon(Uri icon) {
        _setIcon(icon);
    }

    private void _setIcon(Uri icon) {
        mIcon = icon;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    private void _setUpdateTime(long updateTime) {
        if (updateTime < 0) {
            throw new IllegalArgumentException("update time cannot be < 0.");
        }
        mUpdateTime = updateTime;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        _setCount(count);
    }

    private void _setCount(int count) {
        mCount = count;
    }

    public long getAge() {
        return mAge;
    }

    public void setAge(long age) {
        _setAge(age);
    }

    private void _setAge(long age) {
        mAge = age;
    }

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float weight) {
        _setWeight(weight);
    }

    private void _setWeight(float weight) {
        mWeight = weight;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields equals compares, keeping equal labels in the same bucket
        // whatever their name, icon, time or figures.
        result = prime * result + ((mSourceId == null) ? 0 : mSourceId.hashCode());
        result = prime * result + ((mUniqueId == null) ? 0 : mUniqueId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Label))
            return false;
        Label other = (Label) obj;
        // Enum constants can be compared by reference; a copy of HOME with another display name
        // still equals HOME.
        if (mSourceId != other.mSourceId)
            return false;
        if (mUniqueId == null) {
            if (other.mUniqueId != null)
                return false;
        } else if (!mUniqueId.equals(other.mUniqueId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(TAG);
        sb.append("[");
        sb.append("sourceId=");
        sb.append(getSourceId().name());
        sb.append(",uniqueId=");
        sb.append(getUniqueId());
        sb.append(",displayName=");
        sb.append(getDisplayName());
        sb.append(",mUpdateTime=");
        sb.append(getUpdateTime());
        sb.append(",icon=");
        sb.append(getIcon());
        sb.append(",count=");
        sb.append(getCount());
        sb.append(",age=");
        sb.append(getAge());
        sb.append(",weight=");
        sb.append(getWeight());
        sb.append(']');
        return sb.toString();
    }

    /* START Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Label(Parcel) field for field. The source travels as an
        // ordinal, so reordering SourceType changes which value is read back. An empty label has
        // no source and goes as -1.
        dest.writeInt((mSourceId == null) ? -1 : mSourceId.ordinal());
        dest.writeString(mUniqueId);
        dest.writeString(mDisplayName);
        // A presence flag goes first because the icon may be null; the reader reads the Uri only
        // when it sees 1.
        dest.writeInt((mIcon == null) ? 0 : 1);
        if (mIcon != null) {
            dest.writeParcelable(mIcon, flags);
        }
        dest.writeLong(mUpdateTime);
        dest.writeInt(mCount);
        dest.writeLong(mAge);
        dest.writeFloat(mWeight);
    }

    /**
     * Android looks up this field to rebuild labels, and each call goes to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel source) {
            return new Label(source);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    private Label(Parcel in) {
        int sourceId = in.readInt();
        if (sourceId == -1) {
            // An empty label: source and unique ID stay null, as clear() leaves them.
            in.readString();
        } else {
            // An ordinal outside SourceType.values() throws ArrayIndexOutOfBoundsException.
            _setSourceId(SourceType.values()[sourceId]);
            _setUniqueId(in.readString());
        }
        _setDisplayName(in.readString());
        if (in.readInt() == 1) {
            _setIcon(in.readParcelable(Uri.class.getClassLoader()));
        } else {
            _setIcon(null);
        }
        // A negative time in the parcel throws here, just as the setter does for callers.
        _setUpdateTime(in.readLong());
        _setCount(in.readInt());
        _setAge(in.readLong());
        _setWeight(in.readFloat());
    }
    /* END Parcelable */

}
