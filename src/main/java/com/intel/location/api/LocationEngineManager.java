/*
 * Keeps one process-wide handle that starts and stops the location engine service, binds to it,
 * and forwards calls to the bound ILocationEngine binder. Three flags are separate: mEnabled
 * follows only calls to start and stop; mBound means a bind was requested and not yet undone;
 * mService is non-null only between the connection callbacks. Binding is asynchronous, so callers
 * must call connectService and wait for onServiceConnected to fill mService before any query
 * works. Each forwarding method checks isConnected, calls the binder, and on a RemoteException or
 * missing connection logs the error and returns a fixed fallback instead of throwing.
 */
package com.intel.location.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.location.api.data.GeoArea;
import com.intel.location.api.data.Label;
import com.intel.location.api.data.LabelVisitStats;
import com.intel.location.api.data.Place;
import com.intel.location.api.data.PlaceStatusType;
import com.intel.location.api.data.PlaceVisitStats;
import com.intel.location.api.data.Visit;
import com.intel.location.api.data.VisitEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * None of the mutable state here is guarded by a lock, so calls and connection callbacks are
 * expected on one thread, which for ServiceConnection callbacks is the main thread.
 */
public class LocationEngineManager {

    private static final String TAG = LocationEngineManager.class.getSimpleName();

    /**
     * The instance is created lazily by getInstance and is never cleared here, so it lives for the
     * rest of the process.
     */
    private static LocationEngineManager sSingleton = null;

    /**
     * Null is rejected on every call, even when the instance already exists. Only the application
     * context of the first caller's context is kept, so no activity is held; contexts passed on
     * later calls are ignored.
     */
    public static final LocationEngineManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (sSingleton == null) {
            sSingleton = new LocationEngineManager(context.getApplicationContext());
        }
        return sSingleton;
    }

    /**
     * This holds the application context chosen in getInstance; it is used for startService,
     * stopService, bindService and unbindService, so all of these act for the application rather
     * than an activity.
     */
    private Context mContext;

    private LocationEngineManager(Context context) {
        this.mContext = context;
    }

    /**
     * True from the moment connectService asks to bind until disconnectService runs, whether or
     * not a binder has arrived yet; isConnected, not this flag, tells whether calls can go
     * through.
     */
    private boolean mBound;

    public boolean isBound() {
        return this.mBound;
    }

    /**
     * This only records what start and stop last did. It is not updated if the engine service
     * stops by other means, so it can read true while the service is not running.
     */
    private boolean mEnabled;

    public boolean isEnabled() {
        return this.mEnabled;
    }

    /**
     * Each call after the first, until stop, only logs and returns, so repeated starts send one
     * startService. mEnabled is set before startService is called, so it stays true even if
     * startService throws.
     */
    public void start() {
        if (isEnabled()) {
            Log.i(TAG, "(location engine) already started.");
            return;
        }
        this.mEnabled = true;
        Log.i(TAG, "(location engine) start.");
        // Any extras meant for the engine would be carried on this intent; the helper currently
        // gives a blank one.
        Intent intent = this._extractPreferencesToIntent();
        // The service is addressed by the engine's package, with the service class name string used
        // as the action.
        intent.setAction(Constants.INTEL_LOCATION_ENGINE_SERVICE_NAME).setPackage(Constants.INTEL_LOCATION_ENGINE_PACKAGE_NAME);
        Log.d(TAG, intent.toString());
        // startService runs the engine independently of binding, so it keeps running after
        // disconnectService until stop is called.
        this.mContext.startService(intent);
    }

    /**
     * This returns an intent with no extras. start sets the action and package after it returns.
     */
    private Intent _extractPreferencesToIntent() {
        return new Intent();
    }

    /**
     * This mirrors start. When mEnabled is already false, nothing is sent, so stopService is not
     * reached after a stop or before any start.
     */
    public void stop() {
        if (!isEnabled()) {
            Log.i(TAG, "(location engine) already stoped.");
            return;
        }
        this.mEnabled = false;
        Log.i(TAG, "(location engine) stop.");
        // This intent has the same action and package that start uses, so stopService addresses
        // the same service.
        Intent intent = new Intent(Constants.INTEL_LOCATION_ENGINE_SERVICE_NAME).setPackage(Constants.INTEL_LOCATION_ENGINE_PACKAGE_NAME);
        Log.d(TAG, intent.toString());
        // Stopping does not unbind. If this manager is still bound, the service can stay alive
        // until disconnectService also runs.
        this.mContext.stopService(intent);
    }

    /**
     * The return value only reports whether the bind request was accepted; the binder comes later
     * through LE_CONNECTION. For example, on the first call mBound is false, so it becomes true,
     * bindService runs and its result, say true, is returned. A second call then hits the guard
     * and returns true at once.
     */
    public boolean connectService() {
        if (isBound()) {
            Log.i(TAG, "already conntected.");
            return true;
        }
        // mBound is set before bindService, and it stays true whatever bindService returns. A
        // later call therefore returns true from the guard without binding again, until
        // disconnectService resets the flag.
        this.mBound = true;
        // Clearing mService first means isConnected is false at the check below, so bindService is
        // reached on every call that passes the mBound guard.
        this.mService = null;
        Log.i(TAG, "connect service.");
        if (isConnected()) {
            Log.i(TAG, "... already connected.");
        }
        else {
            Log.i(TAG, "... biding service.");
            // The shared bind intent is made explicit through the engine's package.
            // BIND_ADJUST_WITH_ACTIVITY lets the service's importance follow the client's visible
            // activities.
            boolean result = this.mContext.bindService(Constants.LE_SERVICE_BIND_INTENT, LE_CONNECTION, Context.BIND_ADJUST_WITH_ACTIVITY);
            Log.i(TAG, "result:" + result);
            return result;
        }
        return true;
    }

    /**
     * mBound is cleared before unbinding. unbindService is called whether or not a binder was ever
     * delivered, and the binder is dropped, so queries fall back until connectService binds again.
     */
    public void disconnectService() {
        if (!isBound()) {
            Log.i(TAG, "already disconnected.");
            return;
        }
        this.mBound = false;
        Log.i(TAG, "disconnect service.");
        if (isConnected()) {
            Log.i(TAG, "... unbiding service.");
        }
        else {
            Log.i(TAG, "... already disconnected.");
        }
        this.mContext.unbindService(LE_CONNECTION);
        this._dismissConnection();
    }

    /**
     * A non-null binder is the only condition each forwarding method checks, so this governs
     * whether calls reach the engine or fall back.
     */
    public boolean isConnected() {
        return (this.mService != null);
    }

    /**
     * This one connection object is passed to both bindService and unbindService. It must stay the
     * same instance, because Android matches the unbind to the earlier bind by this object.
     */
    private final ServiceConnection LE_CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, name + " connected (on service connected).");
            // The binder is converted and stored here; until this callback runs, every forwarding
            // method takes its not-connected path.
            _establishConnection(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, name + " disconnected (on service disconnected.");
            // Android calls this when the service process goes away while still bound. mBound is
            // left true, so the binding can deliver a new binder later through onServiceConnected.
            _dismissConnection();
        }
    };

    /**
     * This is written only by _establishConnection and _dismissConnection, and connectService also
     * clears it. Every forwarding method reads it after checking isConnected.
     */
    private ILocationEngine mService;

    private void _establishConnection(IBinder binder) {
        // asInterface returns null for a null binder, and that case is logged below. Otherwise it
        // gives a proxy, or the local object if the engine runs in this process.
        this.mService = ILocationEngine.Stub.asInterface(binder);
        if (this.mService == null) {
            Log.e(TAG, "establish: service is null.");
        }
        else {
            Log.d(TAG, "establish: service is not null.");
        }
    }

    private void _dismissConnection() {
        Log.d(TAG, "dismiss: service to null.");
        this.mService = null;
    }

    // public interface ILocationEngine
    
    public void addVisitEventListener(VisitEventListener listener) {
        // If the service is not connected, the listener is not registered and nothing is sent. A
        // later connection does not register it either, so callers must add it again after
        // onServiceConnected.
        if (isConnected()) {
            try {
                this.mService.addVisitEventListener(listener);
            } catch (RemoteException re) {
                Log.e(TAG, "addVisitEventListener: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "addVisitEventListener: service is not connected, connect to the service first.");
        }
    }

    public void removeVisitEventListener(VisitEventListener listener) {
        if (isConnected()) {
            try {
                this.mService.removeVisitEventListener(listener);
            } catch (RemoteException re) {
                Log.e(TAG, "removeVisitEventListener: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "removeVisitEventListener: service is not connected, connect to the service first.");
        }

    }

    /**
     * The fallback list is created up front and returned if the binder is missing or the call
     * fails. Otherwise the list the service sends back replaces it and is returned as is.
     */
    public List<Place> getCurrentPlaces() {
        List<Place> places = new ArrayList<Place>();
        if (isConnected()) {
            try {
                places = this.mService.getCurrentPlaces();
            } catch (RemoteException re) {
                Log.e(TAG, "getCurrentPlace: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getCurrentPlace: service is not connected, connect to the service first.");
        }
        return places;
    }

    /**
     * Place.EMPTY is returned when not connected and when the remote call fails, so callers should
     * compare against it rather than check for null.
     */
    public Place getPlaceByPlaceId(int placeId) {
        Place p = Place.EMPTY;
        if (isConnected()) {
            try {
                p = this.mService.getPlaceByPlaceId(placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlaceByPlaceId: RemoteException", re);
                p = Place.EMPTY;
            }
        }
        else {
            Log.e(TAG, "getPlaceByPlaceId: service is not connected, connect to the service first.");
            p = Place.EMPTY;
        }
        return p;
    }

    /**
     * PlaceVisitStats.EMPTY is the fallback for a missing connection or a RemoteException.
     * Otherwise the service's result is returned unchanged.
     */
    public PlaceVisitStats getPlaceVisitStatsByPlaceId(int placeId) {
        PlaceVisitStats pvs = PlaceVisitStats.EMPTY;
        if (isConnected()) {
            try {
                pvs = this.mService.getPlaceVisitStatsByPlaceId(placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlaceVisitStatsByPlaceId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getPlaceVisitStatsByPlaceId: service is not connected, connect to the service first.");
        }
        return pvs;
    }

    /**
     * The GeoArea is passed straight to the service. The fallback is an empty list, as in the
     * other list queries.
     */
    public List<Place> getPlacesByGeoArea(GeoArea ga) {
        List<Place> places = new ArrayList<Place>();
        if (isConnected()) {
            try {
                places = this.mService.getPlacesByGeoArea(ga);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlacesByGeoArea: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getPlacesByGeoArea: service is not connected, connect to the service first.");
        }
        return places;
    }

    public List<Place> getPlacesByGeoAreaAndPlaceStatus(GeoArea ga, PlaceStatusType pst) {
        List<Place> places = new ArrayList<Place>();
        if (isConnected()) {
            try {
                places = this.mService.getPlacesByGeoAreaAndPlaceStatus(ga, pst);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlacesByGeoAreaAndPlaceStatus: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getPlacesByGeoAreaAndPlaceStatus: service is not connected, connect to the service first.");
        }
        return places;
    }

    /**
     * Both times are forwarded unchanged, and their order and units are whatever the service
     * expects; no check is made here.
     */
    public List<Place> getPlacesByInsertTimeInPeriod(long periodStartTime, long periodEndTime) {
        List<Place> places = new ArrayList<Place>();
        if (isConnected()) {
            try {
                places = this.mService.getPlacesByInsertTimeInPeriod(periodStartTime, periodEndTime);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlacesByInsertTimeInPeriod: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getPlacesByInsertTimeInPeriod: service is not connected, connect to the service first.");
        }
        return places;
    }

    public List<Place> getPlacesByLabels(List<Label> labels) {
        List<Place> places = new ArrayList<Place>();
        if (isConnected()) {
            try {
                places = this.mService.getPlacesByLabels(labels);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlacesByLabels: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getPlacesByLabels: service is not connected, connect to the service first.");
        }
        return places;
    }

    /**
     * The result comes straight from the service. -1 is returned both when no binder is present
     * and when the remote call throws.
     */
    public long createPlace(Place place) {
        if (isConnected()) {
            try {
                return this.mService.createPlace(place);
            } catch (RemoteException re) {
                Log.e(TAG, "createPlace: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "createPlace: service is not connected, connect to the service first.");
        }
        return -1;
    }

    /**
     * The service's count is returned on success. The fallback is 0, the same value as a
     * successful update that changed nothing.
     */
    public int updatePlace(Place place) {
        if (isConnected()) {
            try {
                return this.mService.updatePlace(place);
            } catch (RemoteException re) {
                Log.e(TAG, "updatePlace: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "updatePlace: service is not connected, connect to the service first.");
        }
        return 0;
    }

    /**
     * With no return value, a failed or skipped merge shows only in the log. Callers cannot tell
     * from this call whether the seller places were merged into the buyer place.
     */
    public void mergePlaces(Place buyerPlace, List<Place> sellerPlaces) {
        if (isConnected()) {
            try {
                this.mService.mergePlaces(buyerPlace, sellerPlaces);
            } catch (RemoteException re) {
                Log.e(TAG, "mergePlaces: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "mergePlaces: service is not connected, connect to the service first.");
        }
    }

    /**
     * This takes a long id, while getPlaceByPlaceId takes an int. The fallback is 0, so a skipped
     * delete looks like deleting nothing.
     */
    public int deletePlace(long placeId) {
        if (isConnected()) {
            try {
                return this.mService.deletePlace(placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "deletePlaceByPlaceId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "deletePlaceByPlaceId: service is not connected, connect to the service first.");
        }
        return 0;
    }

    /**
     * On success the service's list is returned directly. The empty list built first is used only
     * on the failure paths.
     */
    public List<Location> getLocationsInPeriod(long periodStartTime, long periodEndTime) {
        List<Location> locations = new ArrayList<Location>();
        if (isConnected()) {
            try {
                return this.mService.getLocationsInPeriod(periodStartTime, periodEndTime);
            } catch (RemoteException re) {
                Log.e(TAG, "getLocationsInPeriod: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getLocationsInPeriod: service is not connected, connect to the service first.");
        }
        return locations;
    }

    /**
     * Although a single time is given, the result is a list of visits. The empty list is returned
     * when not connected or on a RemoteException.
     */
    public List<Visit> getVisitAtTime(long time) {
        List<Visit> visits = new ArrayList<Visit>();
        if (isConnected()) {
            try {
                return this.mService.getVisitAtTime(time);
            } catch (RemoteException re) {
                Log.e(TAG, "getVisitAtTime: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getVisitAtTime: service is not connected, connect to the service first.");
        }
        return visits;
    }

    /**
     * Unlike the place queries, the fallback list is created only on the failure path. A
     * successful call returns the service's list unchanged.
     */
    public List<Visit> getVisitsInPeriod(long periodStartTime, long periodEndTime) {
        if (isConnected()) {
            try {
                return this.mService.getVisitsInPeriod(periodStartTime, periodEndTime);
            } catch (RemoteException re) {
                Log.e(TAG, "getVisitsInPeriod: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getVisitsInPeriod: service is not connected, connect to the service first.");
        }
        return new ArrayList<Visit>();
    }

    public List<Visit> getVisitsByPlaceId(long placeId) {
        if (isConnected()) {
            try {
                return this.mService.getVisitsByPlaceId(placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "getVisitsByPlaceId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getVisitsByPlaceId: service is not connected, connect to the service first.");
        }
        return new ArrayList<Visit>();
    }

    public List<Visit> getVisitsInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId) {
        if (isConnected()) {
            try {
                return this.mService.getVisitsInPeriodByPlaceId(periodStartTime, periodEndTime, placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "getVisitsInPeriodByPlaceId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getVisitsInPeriodByPlaceId: service is not connected, connect to the service first.");
        }
        return new ArrayList<Visit>();
    }

    /**
     * The service's count is returned on success. Both failure paths return 0, which matches
     * deleting no visit.
     */
    public int deleteVisitByVisitId(long visitId) {
        if (isConnected()) {
            try {
                return this.mService.deleteVisitByVisitId(visitId);
            } catch (RemoteException re) {
                Log.e(TAG, "deleteVisitByVisitId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "deleteVisitByVisitId: service is not connected, connect to the service first.");
        }
        return 0;
    }

    /**
     * This reassigns one visit to the given place id. A missing connection or a RemoteException
     * yields 0, so no rows is the result callers see.
     */
    public int updateVisitPlaceId(long visitId, long placeId) {
        if (isConnected()) {
            try {
                return this.mService.updateVisitPlaceId(visitId, placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "updateVisitPlaceId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "updateVisitPlaceId: service is not connected, connect to the service first.");
        }
        return 0;
    }

    /**
     * The rank is computed by the service over the given period. 0 is the fallback for both
     * failure paths, so a 0 here cannot be told apart from a rank of 0 that the service might
     * return.
     */
    public int getPlaceVisitCountRankInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId) {
        if (isConnected()) {
            try {
                return this.mService.getPlaceVisitCountRankInPeriodByPlaceId(periodStartTime, periodEndTime, placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlaceVisitCountRankInPeriodByPlaceId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getPlaceVisitCountRankInPeriodByPlaceId: service is not connected, connect to the service first.");
        }
        return 0;
    }

    public int getPlaceStayDurationRankInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId) {
        if (isConnected()) {
            try {
                return this.mService.getPlaceStayDurationRankInPeriodByPlaceId(periodStartTime, periodEndTime, placeId);
            } catch (RemoteException re) {
                Log.e(TAG, "getPlaceStayDurationRankInPeriodByPlaceId: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getPlaceStayDurationRankInPeriodByPlaceId: service is not connected, connect to the service first.");
        }
        return 0;
    }

    /**
     * rank is passed through unchanged to bound how many entries the service returns. No local
     * check is made, so zero or negative values reach the service as given.
     */
    public List<PlaceVisitStats> getTopFrequentedPlacesInPeriod(long periodStartTime, long periodEndTime, int rank) {
        if (isConnected()) {
            try {
                return this.mService.getTopFrequentedPlacesInPeriod(periodStartTime, periodEndTime, rank);
            } catch (RemoteException re) {
                Log.e(TAG, "getTopFrequentedPlacesInPeriod: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getTopFrequentedPlacesInPeriod: service is not connected, connect to the service first.");
        }
        return new ArrayList<PlaceVisitStats>();
    }

    public List<PlaceVisitStats> getTopStayedPlacesInPeriod(long periodStartTime, long periodEndTime, int rank) {
        if (isConnected()) {
            try {
                return this.mService.getTopStayedPlacesInPeriod(periodStartTime, periodEndTime, rank);
            } catch (RemoteException re) {
                Log.e(TAG, "getTopStayedPlacesInPeriod: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getTopStayedPlacesInPeriod: service is not connected, connect to the service first.");
        }
        return new ArrayList<PlaceVisitStats>();
    }

    /**
     * The labels list is sent across the binder along with the period and rank. On failure a new
     * empty list is returned.
     */
    public List<PlaceVisitStats> getTopFrequentedPlacesInPeriodByLabels(long periodStartTime, long periodEndTime, List<Label> labels, int rank) {
        if (isConnected()) {
            try {
                return this.mService.getTopFrequentedPlacesInPeriodByLabels(periodStartTime, periodEndTime, labels, rank);
            } catch (RemoteException re) {
                Log.e(TAG, "getTopFrequentedPlacesInPeriodByLabels: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getTopFrequentedPlacesInPeriodByLabels: service is not connected, connect to the service first.");
        }
        return new ArrayList<PlaceVisitStats>();
    }

    public List<PlaceVisitStats> getTopStayedPlacesInPeriodByLabels(long periodStartTime, long periodEndTime, List<Label> labels, int rank) {
        if (isConnected()) {
            try {
                return this.mService.getTopStayedPlacesInPeriodByLabels(periodStartTime, periodEndTime, labels, rank);
            } catch (RemoteException re) {
                Log.e(TAG, "getTopStayedPlacesInPeriodByLabels: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getTopStayedPlacesInPeriodByLabels: service is not connected, connect to the service first.");
        }
        return new ArrayList<PlaceVisitStats>();
    }

    /**
     * These label statistics follow the same pattern: direct return on success, and a new empty
     * list when not connected or on a RemoteException.
     */
    public List<LabelVisitStats> getTopFrequentedLabelsInPeriod(long periodStartTime, long periodEndTime, int rank) {
        if (isConnected()) {
            try {
                return this.mService.getTopFrequentedLabelsInPeriod(periodStartTime, periodEndTime, rank);
            } catch (RemoteException re) {
                Log.e(TAG, "getTopFrequentedLabelsInPeriod: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getTopFrequentedLabelsInPeriod: service is not connected, connect to the service first.");
        }
        return new ArrayList<LabelVisitStats>();
    }

    /**
     * This is the stay-duration counterpart of the frequency query above. Arguments are forwarded
     * unchanged and the same empty-list fallback applies.
     */
    public List<LabelVisitStats> getTopStayedLabelsInPeriod(long periodStartTime, long periodEndTime, int rank) {
        if (isConnected()) {
            try {
                return this.mService.getTopStayedLabelsInPeriod(periodStartTime, periodEndTime, rank);
            } catch (RemoteException re) {
                Log.e(TAG, "getTopStayedLabelsInPeriod: RemoteException", re);
            }
        }
        else {
            Log.e(TAG, "getTopStayedLabelsInPeriod: service is not connected, connect to the service first.");
        }
        return new ArrayList<LabelVisitStats>();
    }

}
