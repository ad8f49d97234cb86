// Stand-in for the location engine app, which cannot be had here: it keeps places, fixes, visits and
// statistics in memory and serves them through ILocationEngine, for the tests and the example.
package com.intel.location.engine.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.location.api.ILocationEngine;
import com.intel.location.api.data.GeoArea;
import com.intel.location.api.data.Label;
import com.intel.location.api.data.LabelVisitStats;
import com.intel.location.api.data.Place;
import com.intel.location.api.data.PlaceStatusType;
import com.intel.location.api.data.PlaceVisitStats;
import com.intel.location.api.data.Visit;
import com.intel.location.api.data.VisitEvent;
import com.intel.location.api.data.VisitEvent.VisitEventType;
import com.intel.location.api.data.VisitEventListener;
import com.intel.location.api.data.VisitStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Binder calls and fixes are served one at a time, under the binder's lock. Learns nothing by itself: places come from createPlace. Every GPS fix is kept; a fix inside one of
 * a place's geo areas opens a visit there or extends the open one, and the first fix outside closes
 * it. Listeners get ENTER and EXIT events.
 */
public class LocationEngineService extends Service {

    private static final String TAG = LocationEngineService.class.getSimpleName();

    private static final Comparator<VisitStats> BY_VISITS =
            Comparator.comparingInt(VisitStats::getVisitCount).reversed();
    private static final Comparator<VisitStats> BY_STAY =
            Comparator.comparingLong(VisitStats::getStayDurationInMillis).reversed();

    private final Map<Long, Place> mPlaces = new LinkedHashMap<Long, Place>();
    private final Map<Long, Visit> mVisits = new LinkedHashMap<Long, Visit>();
    private final List<Location> mLocations = new ArrayList<Location>();
    private final List<VisitEventListener> mListeners = new ArrayList<VisitEventListener>();
    private long mNextPlaceId = 1;
    private long mNextVisitId = 1;

    private LocationManager mLocationManager;
    private final LocationListener mLocationListener = this::onLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, mLocationListener);
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void onLocation(Location fix) {
        synchronized (mBinder) {
            record(fix);
        }
    }

    private void record(Location fix) {
        mLocations.add(new Location(fix));
        long time = fix.getTime();
        for (Place place : mPlaces.values()) {
            boolean inside = false;
            for (GeoArea area : place.getGeoAreas()) {
                inside |= area.containsLocation(fix);
            }
            List<Visit> open = openVisitsOf(place.getPlaceId());
            if (inside && open.isEmpty()) {
                Visit visit = new Visit(mNextVisitId++, place.getPlaceId(), TimeZone.getDefault(), time, 0, time);
                mVisits.put(visit.getVisitId(), visit);
                notifyListeners(VisitEventType.ENTER, time, place);
            } else if (inside) {
                for (Visit visit : open) {
                    store(visit, visit.getPlaceId(), 0, time);
                }
            } else if (!open.isEmpty()) {
                for (Visit visit : open) {
                    store(visit, visit.getPlaceId(), time, visit.getLastCheckTime());
                }
                notifyListeners(VisitEventType.EXIT, time, place);
            }
        }
    }

    private void notifyListeners(VisitEventType type, long time, Place place) {
        for (Iterator<VisitEventListener> it = mListeners.iterator(); it.hasNext();) {
            try {
                it.next().onVisitEvent(new VisitEvent(type, time, new Place(place)));
            } catch (RemoteException re) {
                Log.e(TAG, "listener is gone", re);
                it.remove();
            }
        }
    }

    /** Visits cannot be changed in place, so a changed visit replaces the old one under its id. */
    private void store(Visit visit, long placeId, long exit, long lastCheck) {
        mVisits.put(visit.getVisitId(), new Visit(visit.getVisitId(), placeId, visit.getTimeZone(),
                visit.getEnterTime(), exit, lastCheck));
    }

    /** A copy of the given place under the given id, with the locale it has. */
    private static Place withId(Place place, long id) {
        Place stored = new Place(id, place.getStatus(), place.getInsertType(), place.getInsertTime(),
                place.getStarred(), place.getName(), place.hasLocation() ? place.getLocation() : null, null,
                place.getAddresses(), place.getGeoAreas(), place.getLabels(), place.getPoiReferences());
        if (place.hasLocale()) {
            stored.setLocale(place.getLocale());
        }
        return stored;
    }

    private List<Place> placesWhere(Predicate<Place> filter) {
        List<Place> places = new ArrayList<Place>();
        for (Place place : mPlaces.values()) {
            if (filter.test(place)) {
                places.add(new Place(place));
            }
        }
        return places;
    }

    private List<Visit> openVisitsOf(long placeId) {
        List<Visit> open = new ArrayList<Visit>();
        for (Visit visit : mVisits.values()) {
            if (visit.getPlaceId() == placeId && !visit.isExitConfirmed()) {
                open.add(visit);
            }
        }
        return open;
    }

    private static long endOf(Visit visit) {
        return visit.isExitConfirmed() ? visit.getExitTime() : visit.getLastCheckTime();
    }

    /** The visits that overlap the period, of one place or, for a null placeId, of every place. */
    private List<Visit> visitsIn(long start, long end, Long placeId) {
        List<Visit> visits = new ArrayList<Visit>();
        for (Visit visit : mVisits.values()) {
            if ((placeId == null || visit.getPlaceId() == placeId)
                    && visit.getEnterTime() <= end && endOf(visit) >= start) {
                visits.add(visit);
            }
        }
        return visits;
    }

    private static long stayOf(List<Visit> visits) {
        long stay = 0;
        for (Visit visit : visits) {
            stay += visit.getStayDurationInMillis();
        }
        return stay;
    }

    private static int daysOf(List<Visit> visits) {
        Set<Integer> days = new HashSet<Integer>();
        for (Visit visit : visits) {
            Calendar calendar = Calendar.getInstance(visit.getTimeZone());
            calendar.setTimeInMillis(visit.getEnterTime());
            days.add(calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR));
        }
        return days.size();
    }

    /** Stats of each place visited in the period; with labels, only of places holding one of them. */
    private List<PlaceVisitStats> placeStats(long start, long end, List<Label> labels) {
        List<PlaceVisitStats> stats = new ArrayList<PlaceVisitStats>();
        for (Place place : mPlaces.values()) {
            if (labels != null && Collections.disjoint(place.getLabels(), labels)) {
                continue;
            }
            List<Visit> visits = visitsIn(start, end, place.getPlaceId());
            if (!visits.isEmpty()) {
                stats.add(new PlaceVisitStats(place, start, end, visits.size(), stayOf(visits), daysOf(visits)));
            }
        }
        return stats;
    }

    private List<LabelVisitStats> labelStats(long start, long end) {
        Map<Label, List<Visit>> visitsByLabel = new LinkedHashMap<Label, List<Visit>>();
        for (Place place : mPlaces.values()) {
            List<Visit> visits = visitsIn(start, end, place.getPlaceId());
            if (visits.isEmpty()) {
                continue;
            }
            for (Label label : place.getLabels()) {
                visitsByLabel.computeIfAbsent(label, l -> new ArrayList<Visit>()).addAll(visits);
            }
        }
        List<LabelVisitStats> stats = new ArrayList<LabelVisitStats>();
        for (Map.Entry<Label, List<Visit>> entry : visitsByLabel.entrySet()) {
            List<Visit> visits = entry.getValue();
            stats.add(new LabelVisitStats(entry.getKey(), start, end, visits.size(), stayOf(visits), daysOf(visits)));
        }
        return stats;
    }

    private static <T extends VisitStats> List<T> top(List<T> stats, Comparator<VisitStats> order, int rank) {
        stats.sort(order);
        return new ArrayList<T>(stats.subList(0, Math.max(0, Math.min(rank, stats.size()))));
    }

    private int rankOf(long start, long end, long placeId, Comparator<VisitStats> order) {
        List<PlaceVisitStats> stats = placeStats(start, end, null);
        stats.sort(order);
        for (int i = 0; i < stats.size(); i++) {
            if (stats.get(i).getPlace().getPlaceId() == placeId) {
                return i + 1;
            }
        }
        return 0;
    }

    private final ILocationEngine.Stub mBinder = new ILocationEngine.Stub() {

        @Override
        public synchronized void addVisitEventListener(VisitEventListener listener) {
            mListeners.add(listener);
        }

        @Override
        public synchronized void removeVisitEventListener(VisitEventListener listener) {
            for (Iterator<VisitEventListener> it = mListeners.iterator(); it.hasNext();) {
                if (it.next().asBinder() == listener.asBinder()) {
                    it.remove();
                }
            }
        }

        @Override
        public synchronized List<Place> getCurrentPlaces() {
            return placesWhere(place -> !openVisitsOf(place.getPlaceId()).isEmpty());
        }

        @Override
        public synchronized Place getPlaceByPlaceId(int placeId) {
            Place place = mPlaces.get((long) placeId);
            return place == null ? Place.EMPTY : new Place(place);
        }

        @Override
        public synchronized PlaceVisitStats getPlaceVisitStatsByPlaceId(int placeId) {
            Place place = mPlaces.get((long) placeId);
            if (place == null) {
                return PlaceVisitStats.EMPTY;
            }
            List<Visit> visits = visitsIn(0, Long.MAX_VALUE, (long) placeId);
            long start = visits.isEmpty() ? 0 : Long.MAX_VALUE;
            long end = 0;
            for (Visit visit : visits) {
                start = Math.min(start, visit.getEnterTime());
                end = Math.max(end, endOf(visit));
            }
            return new PlaceVisitStats(place, start, end, visits.size(), stayOf(visits), daysOf(visits));
        }

        @Override
        public synchronized List<Place> getPlacesByGeoArea(GeoArea ga) {
            return placesWhere(place -> holds(ga, place));
        }

        @Override
        public synchronized List<Place> getPlacesByGeoAreaAndPlaceStatus(GeoArea ga, PlaceStatusType pst) {
            return placesWhere(place -> place.getStatus() == pst && holds(ga, place));
        }

        private boolean holds(GeoArea ga, Place place) {
            if (place.hasLocation() && ga.containsLocation(place.getLocation())) {
                return true;
            }
            for (GeoArea area : place.getGeoAreas()) {
                if (ga.containsGeoArea(area)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized List<Place> getPlacesByInsertTimeInPeriod(long periodStartTime, long periodEndTime) {
            return placesWhere(place -> place.getInsertTime() >= periodStartTime
                    && place.getInsertTime() <= periodEndTime);
        }

        @Override
        public synchronized List<Place> getPlacesByLabels(List<Label> labels) {
            return placesWhere(place -> !Collections.disjoint(place.getLabels(), labels));
        }

        @Override
        public synchronized long createPlace(Place place) {
            long placeId = mNextPlaceId++;
            mPlaces.put(placeId, withId(place, placeId));
            return placeId;
        }

        @Override
        public synchronized int updatePlace(Place place) {
            if (!mPlaces.containsKey(place.getPlaceId())) {
                return 0;
            }
            mPlaces.put(place.getPlaceId(), withId(place, place.getPlaceId()));
            return 1;
        }

        @Override
        public synchronized void mergePlaces(Place buyerPlace, List<Place> sellerPlaces) {
            long buyerId = buyerPlace.getPlaceId();
            if (!mPlaces.containsKey(buyerId)) {
                return;
            }
            for (Place seller : sellerPlaces) {
                long sellerId = seller.getPlaceId();
                if (sellerId == buyerId || mPlaces.remove(sellerId) == null) {
                    continue;
                }
                for (Visit visit : visitsIn(0, Long.MAX_VALUE, sellerId)) {
                    store(visit, buyerId, visit.getExitTime(), visit.getLastCheckTime());
                }
            }
        }

        @Override
        public synchronized int deletePlace(long placeId) {
            return mPlaces.remove(placeId) == null ? 0 : 1;
        }

        @Override
        public synchronized List<Location> getLocationsInPeriod(long periodStartTime, long periodEndTime) {
            List<Location> locations = new ArrayList<Location>();
            for (Location location : mLocations) {
                if (location.getTime() >= periodStartTime && location.getTime() <= periodEndTime) {
                    locations.add(new Location(location));
                }
            }
            return locations;
        }

        @Override
        public synchronized List<Visit> getVisitAtTime(long time) {
            return visitsIn(time, time, null);
        }

        @Override
        public synchronized List<Visit> getVisitsInPeriod(long periodStartTime, long periodEndTime) {
            return visitsIn(periodStartTime, periodEndTime, null);
        }

        @Override
        public synchronized List<Visit> getVisitsByPlaceId(long placeId) {
            return visitsIn(0, Long.MAX_VALUE, placeId);
        }

        @Override
        public synchronized List<Visit> getVisitsInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId) {
            return visitsIn(periodStartTime, periodEndTime, placeId);
        }

        @Override
        public synchronized int deleteVisitByVisitId(long visitId) {
            return mVisits.remove(visitId) == null ? 0 : 1;
        }

        @Override
        public synchronized int updateVisitPlaceId(long visitId, long placeId) {
            Visit visit = mVisits.get(visitId);
            if (visit == null || !mPlaces.containsKey(placeId)) {
                return 0;
            }
            store(visit, placeId, visit.getExitTime(), visit.getLastCheckTime());
            return 1;
        }

        @Override
        public synchronized int getPlaceVisitCountRankInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId) {
            return rankOf(periodStartTime, periodEndTime, placeId, BY_VISITS);
        }

        @Override
        public synchronized int getPlaceStayDurationRankInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId) {
            return rankOf(periodStartTime, periodEndTime, placeId, BY_STAY);
        }

        @Override
        public synchronized List<PlaceVisitStats> getTopFrequentedPlacesInPeriod(long periodStartTime, long periodEndTime, int rank) {
            return top(placeStats(periodStartTime, periodEndTime, null), BY_VISITS, rank);
        }

        @Override
        public synchronized List<PlaceVisitStats> getTopStayedPlacesInPeriod(long periodStartTime, long periodEndTime, int rank) {
            return top(placeStats(periodStartTime, periodEndTime, null), BY_STAY, rank);
        }

        @Override
        public synchronized List<PlaceVisitStats> getTopFrequentedPlacesInPeriodByLabels(long periodStartTime,
                long periodEndTime, List<Label> labels, int rank) {
            return top(placeStats(periodStartTime, periodEndTime, labels), BY_VISITS, rank);
        }

        @Override
        public synchronized List<PlaceVisitStats> getTopStayedPlacesInPeriodByLabels(long periodStartTime,
                long periodEndTime, List<Label> labels, int rank) {
            return top(placeStats(periodStartTime, periodEndTime, labels), BY_STAY, rank);
        }

        @Override
        public synchronized List<LabelVisitStats> getTopFrequentedLabelsInPeriod(long periodStartTime, long periodEndTime, int rank) {
            return top(labelStats(periodStartTime, periodEndTime), BY_VISITS, rank);
        }

        @Override
        public synchronized List<LabelVisitStats> getTopStayedLabelsInPeriod(long periodStartTime, long periodEndTime, int rank) {
            return top(labelStats(periodStartTime, periodEndTime), BY_STAY, rank);
        }
    };
}
