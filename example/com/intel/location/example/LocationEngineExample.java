/*
 * Runs one scripted session of the location engine under Robolectric and prints what the engine
 * reports. The service is created in this process and its binder is registered for the library's
 * bind intent. The manager is then started, bound, given a listener and two places 0.01° of
 * latitude apart. GPS fixes are simulated one at a time, each followed by draining the main
 * looper, and afterwards the code queries visits, current places and the top places and labels.
 * Manager calls need the delivered binder, so connectService must be followed by the looper drain
 * before any listener or place call.
 */
package com.intel.location.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.intel.location.api.Constants;
import com.intel.location.api.LocationEngineManager;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/**
 * Plays an app that uses the library, with Robolectric as the host: the host part starts the
 * engine stand-in, hands its binder to the bind intent and feeds GPS fixes; the app part creates
 * two places, walks between them and prints what the engine reports.
 * Run: mvn -B test -Dtest=LocationEngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineExample {

    /**
     * Minute offsets from the walk table are added to START, and MINUTE is in milliseconds, so the
     * row at minute 65 becomes START + 3,900,000.
     */
    private static final long START = 1_700_000_000_000L;
    private static final long MINUTE = 60_000L;

    @Test
    public void run() {
        // Host: the engine runs in this process, bound through the library's own intent.
        Application app = RuntimeEnvironment.getApplication();
        // setupService builds the service and runs its creation step, so onBind below can return a
        // working binder.
        LocationEngineService engine = Robolectric.setupService(LocationEngineService.class);
        // Without this registration, bindService with the library's intent would reach no service;
        // with it, the shadow hands back the engine's binder under the engine's package and
        // service name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Constants.LE_SERVICE_BIND_INTENT,
                new ComponentName(Constants.INTEL_LOCATION_ENGINE_PACKAGE_NAME,
                        Constants.INTEL_LOCATION_ENGINE_SERVICE_NAME),
                engine.onBind(Constants.LE_SERVICE_BIND_INTENT));

        // App: start the engine, bind, listen.
        LocationEngineManager manager = LocationEngineManager.getInstance(app);
        manager.start();
        manager.connectService();
        // Binding only queues the connection callback, and idling the main looper delivers the
        // binder. Until then, manager calls return empty or fallback values.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("connected: " + manager.isConnected());
        manager.addVisitEventListener(new VisitEventListener.Stub() {
            @Override
            public void onVisitEvent(VisitEvent event) {
                // Times are printed as whole minutes since START, so an exit at START + 65 minutes
                // prints minute 65.
                System.out.println("event: " + event.getVisitEventType() + " at "
                        + event.getPlace().getName() + ", minute " + (event.getTime() - START) / MINUTE);
            }
        });

        // The engine assigns ids in creation order, and -1 would mean the manager was not yet
        // connected.
        long home = manager.createPlace(place("Home", 45.5000, -122.6000, new Label(SourceType.USER, "my home")));
        long cafe = manager.createPlace(place("Cafe", 45.5100, -122.6000, new Label(SourceType.GOOGLE, "coffee_shop")));
        System.out.println("created places: " + home + ", " + cafe);

        // Host: the user is home for an hour, walks to the cafe, stays 20 minutes and comes back.
        double[][] walk = { { 45.5000, 0 }, { 45.5001, 30 }, { 45.5000, 60 }, { 45.5050, 65 },
                { 45.5100, 70 }, { 45.5101, 90 }, { 45.5050, 95 }, { 45.5000, 100 }, { 45.5000, 110 } };
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each row is {latitude, minute}. 0.0001° of latitude is about 11 m, so 45.5001 and
        // 45.5101 fall inside the Home and Cafe circles, while 45.5050 lies about 556 m from each
        // and is outside both.
        for (double[] step : walk) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(step[0]);
            fix.setLongitude(-122.6000);
            // The minute column is a double and is cast to long before scaling, so 95 becomes
            // START + 5,700,000.
            fix.setTime(START + (long) step[1] * MINUTE);
            shadowOf(locationManager).simulateLocation(fix);
            // Draining the looper after every fix makes the engine handle each location before the
            // next one is posted, which keeps enter and exit events in walk order.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The window ends ten minutes after the last fix at minute 110, so the final home visit,
        // which is still open, is included.
        long end = START + 120 * MINUTE;
        for (Visit visit : manager.getVisitsInPeriod(START, end)) {
            // Stay seconds are divided by 60 with integer division. An open visit has no confirmed
            // exit and its stay runs to its last check.
            System.out.println("visit " + visit.getVisitId() + " at place " + visit.getPlaceId() + ": "
                    + visit.getStayDurationInSeconds() / 60 + " min" + (visit.isExitConfirmed() ? "" : " (ongoing)"));
        }
        for (Place place : manager.getCurrentPlaces()) {
            System.out.println("current place: " + place.getName());
        }
        // At most five places come back, ordered by total stay within the window.
        for (PlaceVisitStats stats : manager.getTopStayedPlacesInPeriod(START, end, 5)) {
            System.out.println("top place by stay: " + stats.getPlace().getName() + ", "
                    + stats.getVisitCount() + " visits, " + stats.getStayDurationInMillis() / MINUTE + " min");
        }
        for (LabelVisitStats stats : manager.getTopFrequentedLabelsInPeriod(START, end, 5)) {
            System.out.println("top label by visits: " + stats.getLabel().getDisplayName() + ", "
                    + stats.getVisitCount() + " visits, " + stats.getStayDurationInMillis() / MINUTE + " min");
        }
        manager.disconnectService();
        manager.stop();
    }

    /**
     * Builds an unsaved place that is confirmed, user-defined, inserted at START, not starred and
     * in the US locale, with one 100 m circle around the point and the single label. createPlace
     * gives it its id.
     */
    private static Place place(String name, double latitude, double longitude, Label label) {
        Location center = new Location(LocationManager.GPS_PROVIDER);
        center.setLatitude(latitude);
        center.setLongitude(longitude);
        Place place = new Place(PlaceStatusType.CONFIRMED, InsertType.USER_DEFINED, START, false, name, center,
                Locale.US);
        place.setGeoAreas(Collections.<GeoArea>singletonList(new CircleGeoArea(InsertType.USER_DEFINED, center, 100)));
        place.setLabels(Collections.singletonList(label));
        return place;
    }
}
