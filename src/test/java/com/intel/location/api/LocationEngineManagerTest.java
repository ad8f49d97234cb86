/*
 * Exercises each public call of LocationEngineManager against a LocationEngineService bound inside
 * the Robolectric process. setUp creates a new service, registers its binder for the library's
 * bind intent, connects the manager and drains the main looper so the binder is delivered.
 * tearDown unbinds and stops so the next setUp finds an unbound manager. fix simulates one GPS
 * reading and drains the looper, place builds unsaved places, and homeAndWorkDay scripts the day
 * that the query and statistics tests assert against, while placeIds and visits turn results into
 * short comparable lists.
 */
package com.intel.location.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.intel.location.api.data.CircleGeoArea;
import com.intel.location.api.data.GeoArea;
import com.intel.location.api.data.InsertType;
import com.intel.location.api.data.Label;
import com.intel.location.api.data.LabelVisitStats;
import com.intel.location.api.data.Place;
import com.intel.location.api.data.PlaceStatusType;
import com.intel.location.api.data.PlaceVisitStats;
import com.intel.location.api.data.SourceType;
import com.intel.location.api.data.Visit;
import com.intel.location.api.data.VisitEvent;
import com.intel.location.api.data.VisitEventListener;
import com.intel.location.engine.service.LocationEngineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each job of LocationEngineManager, joined to the engine stand-in as the example joins them. The
 * manager is one per process and keeps the first test's context, so each test binds it afresh and
 * leaves it unbound and stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineManagerTest {

    /** Noon UTC, 2023-11-15: the test day's visits all fall on one day. */
    private static final long T0 = 1_700_049_600_000L;
    /**
     * All times below are T0 plus a whole number of MINUTE milliseconds.
     */
    private static final long MINUTE = 60_000L;
    /**
     * Every fix and place center uses this longitude, so distance depends only on latitude. 0.01°
     * is about 1.1 km, which puts HOME and WORK far outside each other's 100 m circles and AWAY
     * about 556 m from both.
     */
    private static final double LONGITUDE = 8.5;
    private static final double HOME = 47.000;
    private static final double WORK = 47.010;
    private static final double AWAY = 47.005;
    /**
     * The two labels come from different sources. Label equality rests on source and unique id,
     * and the label queries and statistics below depend on that.
     */
    private static final Label HOME_LABEL = new Label(SourceType.USER, "home sweet home");
    private static final Label OFFICE_LABEL = new Label(SourceType.GOOGLE, "office");

    private Application mApp;
    private LocationEngineManager mManager;

    @Before
    public void setUp() {
        // Pinning the default zone makes the day counts in the statistics test independent of the
        // machine's own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mApp = RuntimeEnvironment.getApplication();
        // A new service is created per test, so place and visit ids start again at 1 in each test.
        LocationEngineService engine = Robolectric.setupService(LocationEngineService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(Constants.LE_SERVICE_BIND_INTENT,
                new ComponentName(Constants.INTEL_LOCATION_ENGINE_PACKAGE_NAME, Constants.INTEL_LOCATION_ENGINE_SERVICE_NAME),
                engine.onBind(Constants.LE_SERVICE_BIND_INTENT));
        mManager = LocationEngineManager.getInstance(mApp);
        // connectService only reports that the bind was accepted; idle() then delivers the binder.
        assertTrue(mManager.connectService());
        idle();
    }

    @After
    public void tearDown() {
        // Leaving the shared manager unbound and stopped lets the next setUp bind it again,
        // against that test's own new service.
        mManager.disconnectService();
        mManager.stop();
    }

    /**
     * Runs every task queued on the main looper: binder delivery after binding, and the location
     * callbacks after each simulated fix.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one GPS fix at LONGITUDE and the given latitude, stamped minute minutes after T0; for
     * example, fix(WORK, 70) is at T0 + 4,200,000 ms. It drains the looper so the fix is handled
     * before the next call.
     */
    private void fix(double latitude, long minute) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(LONGITUDE);
        fix.setTime(T0 + minute * MINUTE);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /**
     * Builds an unsaved place with a 100 m circle around its center, the UK locale and one label.
     * The status and insert time are what the area, status and insert-time queries filter on.
     */
    private static Place place(String name, double latitude, PlaceStatusType status, long insertTime, Label label) {
        Location center = new Location("gps");
        center.setLatitude(latitude);
        center.setLongitude(LONGITUDE);
        Place place = new Place(status, InsertType.USER_DEFINED, insertTime, false, name, center, Locale.UK);
        place.setGeoAreas(Collections.<GeoArea>singletonList(new CircleGeoArea(InsertType.USER_DEFINED, center, 100)));
        place.setLabels(Collections.singletonList(label));
        return place;
    }

    /** Home (1) and work (2); home is visited from minute 0 to 60 and 120 to 130, work from 70 to 100. */
    private void homeAndWorkDay() {
        // Ids come back in creation order, 1 then 2. Work is SUGGESTED and inserted at minute 50,
        // and the status and insert-time queries below rely on both.
        assertEquals(1, mManager.createPlace(place("home", HOME, PlaceStatusType.CONFIRMED, T0, HOME_LABEL)));
        assertEquals(2, mManager.createPlace(place("work", WORK, PlaceStatusType.SUGGESTED, T0 + 50 * MINUTE, OFFICE_LABEL)));
        // A visit opens at the first fix inside a circle and closes at the first fix outside it.
        // Home's first visit closes at the AWAY fix at 60, work's at the AWAY fix at 100, and the
        // home visit from 120 stays open with its last check at 130.
        fix(HOME, 0);
        fix(HOME, 50);
        fix(AWAY, 60);
        fix(WORK, 70);
        fix(WORK, 90);
        fix(AWAY, 100);
        fix(HOME, 120);
        fix(HOME, 130);
    }

    /**
     * Keeps the order the manager returned, so the assertions also check ordering.
     */
    private static List<Long> placeIds(List<Place> places) {
        List<Long> ids = new ArrayList<Long>();
        for (Place place : places) {
            ids.add(place.getPlaceId());
        }
        return ids;
    }

    /**
     * Renders each visit as id@placeId:enterMinute-exitMinute, with open when no exit is
     * confirmed; the work visit, for example, becomes 2@2:70-100.
     */
    private static List<String> visits(List<Visit> visits) {
        List<String> texts = new ArrayList<String>();
        for (Visit visit : visits) {
            texts.add(visit.getVisitId() + "@" + visit.getPlaceId() + ":" + (visit.getEnterTime() - T0) / MINUTE
                    + "-" + (visit.isExitConfirmed() ? (visit.getExitTime() - T0) / MINUTE : "open"));
        }
        return texts;
    }

    @Test
    public void getInstanceKeepsOneManagerAndRejectsNull() throws Exception {
        // The application context yields the same manager object that setUp obtained.
        assertSame(mManager, LocationEngineManager.getInstance(mApp.getApplicationContext()));
        try {
            LocationEngineManager.getInstance(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // A manager first asked for from an activity keeps the application, not the activity.
        Field singleton = LocationEngineManager.class.getDeclaredField("sSingleton");
        singleton.setAccessible(true);
        // Clearing the private singleton forces the next getInstance call to build a new manager
        // from the wrapper below.
        singleton.set(null, null);
        final List<Intent> viaActivity = new ArrayList<Intent>();
        // The wrapper records any startService call made on it, so an empty list after start and
        // stop shows the new manager sent its intents through another context.
        Context activity = new ContextWrapper(mApp) {
            @Override
            public ComponentName startService(Intent service) {
                viaActivity.add(service);
                return null;
            }
        };
        LocationEngineManager fromActivity = LocationEngineManager.getInstance(activity);
        fromActivity.start();
        fromActivity.stop();
        assertTrue(viaActivity.isEmpty());
    }

    @Test
    public void startAndStopAddressTheEngineByPackage() {
        // Drops the intents recorded so far, so the next started service is the one from this
        // start.
        shadowOf(mApp).clearStartedServices();
        mManager.start();
        mManager.start();
        assertTrue(mManager.isEnabled());
        Intent started = shadowOf(mApp).getNextStartedService();
        // The engine is addressed by package, with the service name carried as the intent action
        // rather than as a component.
        assertEquals(Constants.INTEL_LOCATION_ENGINE_PACKAGE_NAME, started.getPackage());
        assertEquals(Constants.INTEL_LOCATION_ENGINE_SERVICE_NAME, started.getAction());
        assertNull("a second start only logs", shadowOf(mApp).getNextStartedService());

        mManager.stop();
        assertFalse(mManager.isEnabled());
        // stop sends an intent with the same package and action as the start.
        Intent stopped = shadowOf(mApp).getNextStoppedService();
        assertEquals(Constants.INTEL_LOCATION_ENGINE_PACKAGE_NAME, stopped.getPackage());
        assertEquals(Constants.INTEL_LOCATION_ENGINE_SERVICE_NAME, stopped.getAction());
    }

    @Test
    public void bindingConnectsAndEveryQueryFallsBackUntilTheBinderArrives() {
        assertTrue(mManager.isBound());
        assertTrue(mManager.isConnected());
        // Unbinding clears the bound state. The reconnect below then exposes the gap between the
        // bind and the binder's delivery.
        mManager.disconnectService();
        assertFalse(mManager.isBound());

        assertTrue(mManager.connectService());
        assertTrue(mManager.isBound());
        assertFalse("the binder is delivered on the main looper", mManager.isConnected());
        // During that gap every call returns a fallback instead of failing: -1 from createPlace,
        // the shared EMPTY objects, 0 from updates, deletes and ranks, and empty lists from
        // queries.
        assertEquals(-1, mManager.createPlace(place("home", HOME, PlaceStatusType.CONFIRMED, T0, HOME_LABEL)));
        assertSame(Place.EMPTY, mManager.getPlaceByPlaceId(1));
        assertSame(PlaceVisitStats.EMPTY, mManager.getPlaceVisitStatsByPlaceId(1));
        assertEquals(0, mManager.updatePlace(place("home", HOME, PlaceStatusType.CONFIRMED, T0, HOME_LABEL)));
        assertEquals(0, mManager.deletePlace(1));
        assertEquals(0, mManager.deleteVisitByVisitId(1));
        assertEquals(0, mManager.updateVisitPlaceId(1, 1));
        assertEquals(0, mManager.getPlaceVisitCountRankInPeriodByPlaceId(0, T0, 1));
        assertEquals(0, mManager.getPlaceStayDurationRankInPeriodByPlaceId(0, T0, 1));
        assertTrue(mManager.getCurrentPlaces().isEmpty());
        assertTrue(mManager.getPlacesByLabels(Arrays.asList(HOME_LABEL)).isEmpty());
        assertTrue(mManager.getLocationsInPeriod(0, T0).isEmpty());
        assertTrue(mManager.getVisitAtTime(T0).isEmpty());
        assertTrue(mManager.getVisitsInPeriod(0, T0).isEmpty());
        assertTrue(mManager.getTopFrequentedPlacesInPeriod(0, T0, 3).isEmpty());
        assertTrue(mManager.getTopStayedLabelsInPeriod(0, T0, 3).isEmpty());

        idle();
        assertTrue(mManager.isConnected());
        // The id is 1, which shows that the earlier createPlace stored nothing.
        assertEquals(1, mManager.createPlace(place("home", HOME, PlaceStatusType.CONFIRMED, T0, HOME_LABEL)));
    }

    @Test
    public void listenersGetEnterAndExitUntilRemoved() {
        final List<String> events = new ArrayList<String>();
        VisitEventListener listener = new VisitEventListener.Stub() {
            @Override
            public void onVisitEvent(VisitEvent event) {
                events.add(event.getVisitEventType() + " " + event.getPlace().getName() + " "
                        + (event.getTime() - T0) / MINUTE);
            }
        };
        // Each event is recorded as its type, the place name and the minute since T0.
        mManager.addVisitEventListener(listener);
        mManager.createPlace(place("home", HOME, PlaceStatusType.CONFIRMED, T0, HOME_LABEL));
        fix(HOME, 0);
        fix(HOME, 10);
        fix(AWAY, 20);
        // The listener is removed before the return home at minute 30, so that re-entry records
        // nothing. The fix at 10 lies inside the same visit and produces no event either.
        mManager.removeVisitEventListener(listener);
        fix(HOME, 30);
        assertEquals(Arrays.asList("ENTER home 0", "EXIT home 20"), events);
    }

    @Test
    public void placesAreCreatedUpdatedMergedAndDeleted() {
        homeAndWorkDay();
        Place home = mManager.getPlaceByPlaceId(1);
        assertEquals("home", home.getName());
        // The place returned by the query carries id 1, so updatePlace finds and rewrites it and
        // returns one changed row.
        home.setName("house");
        assertEquals(1, mManager.updatePlace(home));
        assertEquals("house", mManager.getPlaceByPlaceId(1).getName());
        // place() builds a place without an id, so there is no stored row to update.
        assertEquals("an unknown place is not updated", 0,
                mManager.updatePlace(place("x", HOME, PlaceStatusType.CONFIRMED, T0, HOME_LABEL)));

        // Merging into home moves work's visit to place 1 under its old visit id 2 and removes
        // place 2.
        mManager.mergePlaces(home, Arrays.asList(mManager.getPlaceByPlaceId(2)));
        assertTrue(mManager.getPlaceByPlaceId(2).isEmpty());
        assertEquals(Arrays.asList("1@1:0-60", "2@1:70-100", "3@1:120-open"), visits(mManager.getVisitsByPlaceId(1)));

        // A second delete of the same id changes nothing and returns 0.
        assertEquals(1, mManager.deletePlace(1));
        assertEquals(0, mManager.deletePlace(1));
        assertTrue(mManager.getPlaceByPlaceId(1).isEmpty());
    }

    @Test
    public void placesAreFoundByVisitAreaStatusInsertTimeAndLabels() {
        homeAndWorkDay();
        // Only home is current, because the last fix at minute 130 is inside home's circle and
        // that visit is open.
        assertEquals(Arrays.asList(1L), placeIds(mManager.getCurrentPlaces()));
        assertSame(Place.EMPTY, mManager.getPlaceByPlaceId(3));

        // The 500 m search circle around HOME reaches home's 100 m circle but not work, which is
        // about 1.1 km away. The 1000 m circle around AWAY covers both, since each center is about
        // 556 m off and has a 100 m radius.
        GeoArea aroundHome = new CircleGeoArea(InsertType.USER_DEFINED, HOME, LONGITUDE, 500);
        GeoArea aroundBoth = new CircleGeoArea(InsertType.USER_DEFINED, AWAY, LONGITUDE, 1000);
        assertEquals(Arrays.asList(1L), placeIds(mManager.getPlacesByGeoArea(aroundHome)));
        assertEquals(Arrays.asList(1L, 2L), placeIds(mManager.getPlacesByGeoArea(aroundBoth)));
        // Filtering the wider search by status leaves only work, the one SUGGESTED place.
        assertEquals(Arrays.asList(2L),
                placeIds(mManager.getPlacesByGeoAreaAndPlaceStatus(aroundBoth, PlaceStatusType.SUGGESTED)));

        // Home was inserted at T0, just before the window's start. Work, inserted at exactly T0 +
        // 50 minutes, is returned, so the end bound is inclusive.
        assertEquals(Arrays.asList(2L), placeIds(mManager.getPlacesByInsertTimeInPeriod(T0 + 1, T0 + 50 * MINUTE)));
        assertEquals(Arrays.asList(2L), placeIds(mManager.getPlacesByLabels(Arrays.asList(OFFICE_LABEL))));
        assertTrue(mManager.getPlacesByLabels(Arrays.asList(new Label(SourceType.USER, "gym"))).isEmpty());
    }

    @Test
    public void locationHistoryIsKeptByTime() {
        homeAndWorkDay();
        // The fixes at minutes 60, 70, 90 and 100 fall in the window, so both ends are inclusive.
        // They come back in time order, with AWAY first.
        List<Location> locations = mManager.getLocationsInPeriod(T0 + 60 * MINUTE, T0 + 100 * MINUTE);
        assertEquals(4, locations.size());
        assertEquals(AWAY, locations.get(0).getLatitude(), 0);
        assertEquals(T0 + 100 * MINUTE, locations.get(3).getTime());
    }

    @Test
    public void visitsAreFoundDeletedAndMoved() {
        homeAndWorkDay();
        // Visit ids follow the order of entry across both places.
        assertEquals(Arrays.asList("1@1:0-60", "2@2:70-100", "3@1:120-open"),
                visits(mManager.getVisitsInPeriod(T0, T0 + 200 * MINUTE)));
        // Minute 80 lies inside work's visit. Minute 110 falls between leaving work at 100 and
        // re-entering home at 120.
        assertEquals(Arrays.asList("2@2:70-100"), visits(mManager.getVisitAtTime(T0 + 80 * MINUTE)));
        assertTrue(mManager.getVisitAtTime(T0 + 110 * MINUTE).isEmpty());
        assertEquals(Arrays.asList("1@1:0-60", "3@1:120-open"), visits(mManager.getVisitsByPlaceId(1)));
        assertTrue("no place has id 0", mManager.getVisitsByPlaceId(0).isEmpty());
        // From minute 110 only the open home visit overlaps, since visit 1 ended at 60.
        assertEquals(Arrays.asList("3@1:120-open"),
                visits(mManager.getVisitsInPeriodByPlaceId(T0 + 110 * MINUTE, T0 + 200 * MINUTE, 1)));
        assertEquals(Visit.class, mManager.getVisitsByPlaceId(1).get(1).getClass());
        // The open visit's stay is 130 − 120 = 10 minutes, measured to its last check because no
        // exit is set.
        assertEquals(10 * 60, mManager.getVisitsByPlaceId(1).get(1).getStayDurationInSeconds());

        // Moving visit 2 to home succeeds. Moving it to an unknown place id returns 0 and leaves
        // it at home.
        assertEquals(1, mManager.updateVisitPlaceId(2, 1));
        assertEquals("no such place", 0, mManager.updateVisitPlaceId(2, 9));
        assertEquals(1, mManager.deleteVisitByVisitId(1));
        assertEquals(0, mManager.deleteVisitByVisitId(1));
        assertEquals(Arrays.asList("2@1:70-100", "3@1:120-open"), visits(mManager.getVisitsByPlaceId(1)));
        assertTrue(mManager.getVisitsByPlaceId(2).isEmpty());
    }

    @Test
    public void statisticsRankPlacesAndLabelsByVisitsAndStay() {
        homeAndWorkDay();
        long end = T0 + 200 * MINUTE;
        PlaceVisitStats home = mManager.getPlaceVisitStatsByPlaceId(1);
        // Home's two visits last 60 and 10 minutes, giving 70. Its end time is the open visit's
        // last check at minute 130, and both visits fall in one day.
        assertEquals(2, home.getVisitCount());
        assertEquals(70 * MINUTE, home.getStayDurationInMillis());
        assertEquals(1, home.getTotalNumberOfDaysWithVisit());
        assertEquals(T0 + 130 * MINUTE, home.getEndTime());
        assertSame(PlaceVisitStats.EMPTY, mManager.getPlaceVisitStatsByPlaceId(7));

        // Work has one visit of 30 minutes; in the second half home has only its last 10.
        assertEquals(1, mManager.getPlaceVisitCountRankInPeriodByPlaceId(T0, end, 1));
        // Over the whole period, home's 2 visits rank it first and work's 1 visit ranks it second.
        assertEquals(2, mManager.getPlaceVisitCountRankInPeriodByPlaceId(T0, end, 2));
        assertEquals(1, mManager.getPlaceStayDurationRankInPeriodByPlaceId(T0 + 65 * MINUTE, end, 2));
        // A window starting at minute 140 holds no visit of home, and the rank is then 0 rather
        // than last.
        assertEquals(0, mManager.getPlaceStayDurationRankInPeriodByPlaceId(T0 + 140 * MINUTE, end, 1));

        // Ordered by stay, work's 30 minutes come before home's 10. The stats report the queried
        // start, not the first visit's enter time.
        List<PlaceVisitStats> byStay = mManager.getTopStayedPlacesInPeriod(T0 + 65 * MINUTE, end, 5);
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(byStay.get(0).getPlace().getPlaceId(),
                byStay.get(1).getPlace().getPlaceId()));
        assertEquals(T0 + 65 * MINUTE, byStay.get(0).getStartTime());
        // A limit of 1 keeps only the most visited place, home.
        List<PlaceVisitStats> byVisits = mManager.getTopFrequentedPlacesInPeriod(T0, end, 1);
        assertEquals(1, byVisits.size());
        assertEquals(1, byVisits.get(0).getPlace().getPlaceId());
        // The label filters restrict candidates to places carrying a given label, which is one
        // place for each label here.
        List<PlaceVisitStats> office = mManager.getTopStayedPlacesInPeriodByLabels(T0, end, Arrays.asList(OFFICE_LABEL), 5);
        assertEquals(1, office.size());
        assertEquals(2, office.get(0).getPlace().getPlaceId());
        assertEquals(1, mManager.getTopFrequentedPlacesInPeriodByLabels(T0, end, Arrays.asList(HOME_LABEL), 5).size());

        List<LabelVisitStats> labels = mManager.getTopFrequentedLabelsInPeriod(T0, end, 5);
        // Ranked by visit count, the home label's 2 visits come before the office label's 1.
        assertEquals(Arrays.asList(HOME_LABEL, OFFICE_LABEL), Arrays.asList(labels.get(0).getLabel(), labels.get(1).getLabel()));
        assertEquals(2, labels.get(0).getVisitCount());
        // From minute 65, the office label's 30 minutes outrank the home label's 10, and the limit
        // of 1 keeps only the office label.
        labels = mManager.getTopStayedLabelsInPeriod(T0 + 65 * MINUTE, end, 1);
        assertEquals(1, labels.size());
        assertEquals(OFFICE_LABEL, labels.get(0).getLabel());
        assertEquals(30 * MINUTE, labels.get(0).getStayDurationInMillis());
    }
}
