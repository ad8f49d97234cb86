/*
 * Checks the data classes passed between the manager and the engine. Each one is written to an
 * Android Parcel and read back through its CREATOR, and the copy is compared field by field. Other
 * tests pin down constructor validation, how labels derive ids and display names and decide
 * equality, how circles decide containment, how visits compute their stay, and how the listener
 * stub unpacks a transaction into onVisitEvent. roundTrip is the single path used for every parcel
 * check.
 */
package com.intel.location.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.intel.location.api.data.VisitEvent.VisitEventType;
import com.intel.location.api.data.time.Period;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

    /**
     * T0 serves only as a plain timestamp.
     */
    private static final long T0 = 1_700_049_600_000L;

    /**
     * Writes the value and rewinds to position 0 so the creator reads from the first byte. The
     * parcel is recycled in finally, so it is released even when reading throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The location has provider gps and only coordinates set; these checks look at nothing else.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Builds an unsaved place with every nested collection filled once. Its locale is passed as
     * null, and the UK address is what the later locale checks see. Each call builds a new
     * instance, so comparisons use an untouched copy.
     */
    private static Place placeToSave() {
        FormattedAddress address = new FormattedAddress(Locale.UK, "England", "London", "SW1A 1AA",
                location(51.501, -0.142), Arrays.asList("Buckingham Palace", "London"));
        Place place = new Place(PlaceStatusType.CONFIRMED, InsertType.USER_DEFINED, T0, true, "palace",
                location(51.501, -0.142), null);
        place.setAddresses(Collections.singletonList(address));
        place.setGeoAreas(Collections.<GeoArea>singletonList(new CircleGeoArea(InsertType.POI_DEFINED, 51.501, -0.142, 150)));
        place.setLabels(Arrays.asList(new Label(SourceType.USER, "My Place"), Label.HOME));
        place.setPoiReferences(Collections.singletonList(new PoiReference(SourceType.GOOGLE, "ref-1",
                Arrays.asList("http://example.invalid/1"), T0, true)));
        return place;
    }

    @Test
    public void placesCrossAParcelWithAllTheyCarry() {
        Place place = roundTrip(placeToSave(), Place.CREATOR);
        // A place built without an id is still prepared for save after the parcel.
        assertTrue(place.isPreparedForSave());
        assertEquals(PlaceStatusType.CONFIRMED, place.getStatus());
        assertEquals(InsertType.USER_DEFINED, place.getInsertType());
        assertEquals(T0, place.getInsertTime());
        assertTrue(place.getStarred());
        assertEquals("palace", place.getName());
        assertEquals(51.501, place.getLocation().getLatitude(), 0);
        // The provider read back is a fixed name rather than the gps given in placeToSave.
        assertEquals("intel", place.getLocation().getProvider());
        assertEquals(Locale.UK, place.getLocale());
        FormattedAddress address = place.getAddresses().get(0);
        assertEquals("London", address.getCity());
        assertEquals("SW1A 1AA", address.getPostalCode());
        // The display lines are joined with newlines in their stored order.
        assertEquals("Buckingham Palace\nLondon", address.getDisplayAddressToOneStringWithNewlines());
        assertEquals(-0.142, address.getLocation().getLongitude(), 0);
        // The copy is compared against a freshly built place, which relies on element equality of
        // geo areas and labels.
        assertEquals(placeToSave().getGeoAreas(), place.getGeoAreas());
        assertEquals(InsertType.POI_DEFINED, place.getGeoAreas().get(0).getInsertType());
        assertEquals(placeToSave().getLabels(), place.getLabels());
        // The user label's display name keeps the normalised id's underscore and capitalises only
        // the first letter.
        assertEquals("My_place", place.getLabels().get(0).getDisplayName());
        PoiReference poi = place.getPoiReferences().get(0);
        // The copy equals a two-argument reference, so URLs, time and the primary flag play no
        // part in equality.
        assertEquals(new PoiReference(SourceType.GOOGLE, "ref-1"), poi);
        assertEquals(Arrays.asList("http://example.invalid/1"), poi.getUrls());
        assertTrue(poi.isPrimary());
        poi.setUrls(poi.getUrls());
        assertEquals("its own list handed back keeps its URLs", Arrays.asList("http://example.invalid/1"), poi.getUrls());
        address.setDisplayAddress(address.getDisplayAddress());
        assertEquals(Arrays.asList("Buckingham Palace", "London"), address.getDisplayAddress());
        assertTrue(PoiReference.EMPTY.toString().contains("source=UNKNOWN"));
        // The EMPTY objects still report themselves as empty after the parcel.
        assertTrue(roundTrip(PoiReference.EMPTY, PoiReference.CREATOR).isEmpty());
        assertTrue(roundTrip(FormattedAddress.EMPTY, FormattedAddress.CREATOR).isEmpty());

        // A stored place with id 5 and nulls everywhere else: the null enums come back as UNKNOWN,
        // and no location is carried.
        Place stored = roundTrip(new Place(5, null, null, 0, false, null, null, null), Place.CREATOR);
        assertEquals(5, stored.getPlaceId());
        assertEquals(PlaceStatusType.UNKNOWN, stored.getStatus());
        assertEquals(InsertType.UNKNOWN, stored.getInsertType());
        assertFalse(stored.hasLocation());
        assertTrue(new Place(5, null, null, 0, false, null, null, null).toString().contains("insertType=UNKNOWN"));
        assertTrue(roundTrip(Place.EMPTY, Place.CREATOR).isEmpty());
    }

    @Test
    public void visitsEventsStatsPeriodsAndEnumsCrossAParcel() {
        // The arguments are visit id, place id, zone id, enter, exit and last check. With the exit
        // set, the stay is exit − enter = 5000 ms, and the last check at T0 + 4000 is ignored.
        Visit visit = roundTrip(new Visit(3, 7, "Europe/Paris", T0, T0 + 5000, T0 + 4000), Visit.CREATOR);
        assertEquals(3, visit.getVisitId());
        assertEquals(7, visit.getPlaceId());
        assertEquals("Europe/Paris", visit.getTimeZone().getID());
        assertEquals(5000, visit.getStayDurationInMillis());
        assertEquals(T0 + 4000, visit.getLastCheckTime());
        assertTrue(roundTrip(Visit.EMPTY, Visit.CREATOR).isEmpty());

        Place place = new Place(7, PlaceStatusType.SUGGESTED, InsertType.MACHINE_LEARNED, T0, false, "cafe", null, null);
        // The event's nested place is parcelled with it and keeps its id and name.
        VisitEvent event = roundTrip(new VisitEvent(VisitEventType.EXIT, T0, place), VisitEvent.CREATOR);
        assertEquals(VisitEventType.EXIT, event.getVisitEventType());
        assertEquals(T0, event.getTime());
        assertEquals(7, event.getPlace().getPlaceId());
        assertEquals("cafe", event.getPlace().getName());

        // The arguments are place, start, end, visit count, stay in ms and days with a visit; the
        // five numbers are compared as longs in one list.
        PlaceVisitStats placeStats = roundTrip(new PlaceVisitStats(place, T0, T0 + 10, 2, 300, 1), PlaceVisitStats.CREATOR);
        assertEquals(7, placeStats.getPlace().getPlaceId());
        assertEquals(Arrays.asList(T0, T0 + 10, 2L, 300L, 1L), Arrays.asList(placeStats.getStartTime(),
                placeStats.getEndTime(), (long) placeStats.getVisitCount(), placeStats.getStayDurationInMillis(),
                (long) placeStats.getTotalNumberOfDaysWithVisit()));
        LabelVisitStats labelStats = roundTrip(new LabelVisitStats(Label.WORK, T0, T0 + 10, 4, 600, 3), LabelVisitStats.CREATOR);
        assertEquals(Label.WORK, labelStats.getLabel());
        // The predefined WORK label displays as Work.
        assertEquals("Work", labelStats.getLabel().getDisplayName());
        assertEquals(4, labelStats.getVisitCount());
        assertEquals(600, labelStats.getStayDurationInMillis());
        assertEquals(3, labelStats.getTotalNumberOfDaysWithVisit());
        assertTrue(PlaceVisitStats.EMPTY.isEmpty());
        assertTrue("its empty label crosses too", roundTrip(LabelVisitStats.EMPTY, LabelVisitStats.CREATOR).isEmpty());

        Period period = roundTrip(new Period(TimeZone.getTimeZone("Asia/Tokyo"), T0, T0 + 1), Period.CREATOR);
        assertEquals("Asia/Tokyo", period.getTimeZone().getID());
        assertEquals(T0, period.getStartTime());
        assertEquals(T0 + 1, period.getEndTime());

        // Each enum is Parcelable with its own creator and comes back as the same constant.
        assertEquals(InsertType.POI_DEFINED, roundTrip(InsertType.POI_DEFINED, InsertType.CREATOR));
        assertEquals(PlaceStatusType.BLOCKED, roundTrip(PlaceStatusType.BLOCKED, PlaceStatusType.CREATOR));
        assertEquals(SourceType.TELMAP, roundTrip(SourceType.TELMAP, SourceType.CREATOR));
    }

    @Test
    public void circlesContainPointsAndCirclesUpToTheirEdge() {
        // This is a 100 m circle. The test points move only in latitude, where 0.001° is about 111
        // m.
        CircleGeoArea circle = new CircleGeoArea(InsertType.USER_DEFINED, 47.0, 8.5, 100);
        assertTrue(circle.containsLocation(location(47.0, 8.5)));
        assertTrue("about 89 m away", circle.containsLocation(location(47.0008, 8.5)));
        assertFalse("about 111 m away", circle.containsLocation(location(47.001, 8.5)));

        assertTrue(circle.containsGeoArea(circle));
        // A circle counts as contained when its center distance plus its radius stays within 100
        // m: about 89 + 10 fits, while 89 + 20 ≈ 109 does not.
        assertTrue(circle.containsGeoArea(new CircleGeoArea(InsertType.USER_DEFINED, 47.0008, 8.5, 10)));
        assertFalse(circle.containsGeoArea(new CircleGeoArea(InsertType.USER_DEFINED, 47.0008, 8.5, 20)));
        // A smaller circle cannot contain a larger one with the same center.
        assertFalse(new CircleGeoArea(InsertType.USER_DEFINED, 47.0, 8.5, 10).containsGeoArea(circle));

        // Reading through the base GeoArea creator yields a CircleGeoArea, so the cast holds and
        // both equality and hash match.
        CircleGeoArea parcelled = (CircleGeoArea) roundTrip(circle, GeoArea.CREATOR);
        assertEquals(circle, parcelled);
        assertEquals(circle, roundTrip(circle, CircleGeoArea.CREATOR));
        assertEquals(circle.hashCode(), parcelled.hashCode());
        assertEquals("insert type is not compared", circle, new CircleGeoArea(InsertType.POI_DEFINED, 47.0, 8.5, 100));
        // The radius takes part in equality, so 101 m differs from 100 m.
        assertNotEquals(circle, new CircleGeoArea(InsertType.USER_DEFINED, 47.0, 8.5, 101));
        try {
            // A negative radius is rejected at construction.
            new CircleGeoArea(InsertType.USER_DEFINED, 47.0, 8.5, -1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void labelIdsFollowTheirSourceAndDecideEquality() {
        Label user = new Label(SourceType.USER, "My Place");
        // For the user source, My Place becomes the id my_place and the display name My_place.
        assertEquals("my_place", user.getUniqueId());
        assertEquals("My_place", user.getDisplayName());
        assertTrue(user.getUpdateTime() > 0);
        // For the other sources the id stays as given: coffee_shop displays as coffee shop, while
        // Gym Two is shown unchanged.
        assertEquals("coffee shop", new Label(SourceType.GOOGLE, "coffee_shop").getDisplayName());
        assertEquals("coffee_shop", new Label(SourceType.GOOGLE, "coffee_shop").getUniqueId());
        assertEquals("Gym Two", new Label(SourceType.FOURSQUARE, "Gym Two").getDisplayName());
        try {
            // An empty name is rejected.
            new Label(SourceType.USER, "");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // Equality and hash use only the source and unique id. A name that normalises to the same
        // id is equal, and so is the five-argument form with another display name, but the same id
        // under another source is not.
        assertEquals(user, new Label(SourceType.USER, "my_place"));
        assertEquals(user.hashCode(), new Label(SourceType.USER, "my_place").hashCode());
        assertEquals(user, new Label(SourceType.USER, "my_place", "other name", 0, null));
        assertNotEquals(user, new Label(SourceType.INTEL, "my_place"));
        // The copy constructor and the parcel both keep a label's identity, and the parcel also
        // keeps its update time.
        assertEquals(user, new Label(user));
        assertTrue(new Label(Label.EMPTY).isEmpty());
        Label parcelled = roundTrip(user, Label.CREATOR);
        assertEquals(user, parcelled);
        assertEquals(user.getUpdateTime(), parcelled.getUpdateTime());
    }

    @Test
    public void placeIdsCopiesAndAddressLocales() {
        Place toSave = placeToSave();
        assertTrue(toSave.isPreparedForSave());
        assertFalse(toSave.isEmpty());
        assertTrue(Place.EMPTY.isEmpty());
        // EMPTY has id -1, and an explicitly given id must be above 0.
        assertEquals(-1, Place.EMPTY.getPlaceId());
        try {
            new Place(0, PlaceStatusType.CONFIRMED, InsertType.USER_DEFINED, T0, false, "x", null, null);
            fail("a stored place needs an id > 0");
        } catch (IllegalArgumentException expected) {
        }

        // The copy is independent: renaming it leaves the original's name unchanged, while its
        // labels still compare equal.
        Place copy = new Place(toSave);
        assertTrue(copy.isPreparedForSave());
        copy.setName("copy");
        assertEquals("palace", toSave.getName());
        assertEquals(toSave.getLabels(), copy.getLabels());
        assertTrue(new Place(Place.EMPTY).isEmpty());

        assertEquals(Locale.UK, toSave.getLocale());
        // Both the unsaved and the stored constructor keep an explicit locale.
        assertEquals("a given locale stays", Arrays.asList(Locale.FRANCE, Locale.FRANCE), Arrays.asList(
                new Place(PlaceStatusType.CONFIRMED, InsertType.USER_DEFINED, T0, false, "x", null, Locale.FRANCE).getLocale(),
                new Place(3, PlaceStatusType.CONFIRMED, InsertType.USER_DEFINED, T0, false, "x", null, Locale.FRANCE).getLocale()));
        try {
            // Addresses in two different locales are refused.
            toSave.setAddresses(Arrays.asList(new FormattedAddress(Locale.UK), new FormattedAddress(Locale.FRANCE)));
            fail("all addresses must share one locale");
        } catch (IllegalArgumentException expected) {
        }
        // With no other fields set, the display lines are joined with a comma and a space.
        assertEquals("a, b", new FormattedAddress(Locale.UK, null, Arrays.asList("a", "b"))
                .getDisplayAddressToOneStringWithCommas());
    }

    @Test
    public void visitTimesAndIdsFollowTheirRules() {
        // An exit of 0 means none is confirmed, so the stay runs to the last check: 61000 − 1000
        // gives 60 s. With exit 6000 the stay is 5 s, and the last check is ignored.
        assertEquals(60, new Visit(1, 2, "UTC", 1000, 0, 61000).getStayDurationInSeconds());
        assertEquals(5, new Visit(1, 2, "UTC", 1000, 6000, 61000).getStayDurationInSeconds());
        assertFalse(new Visit(1, 2, "UTC", 1000, 0, 61000).isExitConfirmed());
        // Place id -1 marks a visit at an unknown place and is accepted, as are zero exit and
        // last-check times.
        assertTrue(new Visit(1, -1, "UTC", 1000, 0, 0).isAtUnknownPlace());
        assertTrue(Visit.EMPTY.isEmpty());
        // Each row holds visit id, place id, enter, exit and last check. The rows are rejected in
        // turn for visit id 0, place id 0, exit 999 before enter 1000, last check 999 before
        // enter, and a negative enter time.
        for (long[] bad : new long[][] { { 0, 2, 1000, 0, 0 }, { 1, 0, 1000, 0, 0 }, { 1, 2, 1000, 999, 0 },
                { 1, 2, 1000, 0, 999 }, { 1, 2, -1, 0, 0 } }) {
            try {
                new Visit(bad[0], bad[1], "UTC", bad[2], bad[3], bad[4]);
                fail(Arrays.toString(bad));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void listenerStubHandsTheTransactedEventToOnVisitEvent() throws Exception {
        final VisitEvent[] received = new VisitEvent[1];
        VisitEventListener.Stub stub = new VisitEventListener.Stub() {
            @Override
            public void onVisitEvent(VisitEvent event) {
                received[0] = event;
            }
        };
        Parcel data = Parcel.obtain();
        // The data is laid out as the stub reads it: the interface descriptor, then 1 marking a
        // non-null event, then the event's own fields.
        data.writeInterfaceToken("com.intel.location.api.data.VisitEventListener");
        data.writeInt(1);
        new VisitEvent(VisitEventType.ENTER, T0, new Place(9, null, null, 0, false, "gym", null, null))
                .writeToParcel(data, 0);
        data.setDataPosition(0);
        // No reply parcel is passed because the call is one-way, and onTransact returns true when
        // it recognises the code.
        assertTrue(stub.onTransact(VisitEventListener.Stub.TRANSACTION_onVisitEvent, data, null, IBinder.FLAG_ONEWAY));
        data.recycle();
        assertEquals(VisitEventType.ENTER, received[0].getVisitEventType());
        assertEquals(9, received[0].getPlace().getPlaceId());
        assertEquals("gym", received[0].getPlace().getName());
        assertSame("in one process the stub itself is used", stub, VisitEventListener.Stub.asInterface(stub));
    }
}
