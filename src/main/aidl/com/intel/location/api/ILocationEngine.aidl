package com.intel.location.api;

import android.location.Location;
import com.intel.location.api.data.GeoArea;
import com.intel.location.api.data.Label;
import com.intel.location.api.data.LabelVisitStats;
import com.intel.location.api.data.Place;
import com.intel.location.api.data.PlaceStatusType;
import com.intel.location.api.data.PlaceVisitStats;
import com.intel.location.api.data.Visit;
import com.intel.location.api.data.VisitEventListener;

/**
 * Binder interface of the location engine service, one method for each query that
 * LocationEngineManager forwards.
 */
interface ILocationEngine {
    void addVisitEventListener(VisitEventListener listener);
    void removeVisitEventListener(VisitEventListener listener);

    List<Place> getCurrentPlaces();
    Place getPlaceByPlaceId(int placeId);
    PlaceVisitStats getPlaceVisitStatsByPlaceId(int placeId);
    List<Place> getPlacesByGeoArea(in GeoArea ga);
    List<Place> getPlacesByGeoAreaAndPlaceStatus(in GeoArea ga, in PlaceStatusType pst);
    List<Place> getPlacesByInsertTimeInPeriod(long periodStartTime, long periodEndTime);
    List<Place> getPlacesByLabels(in List<Label> labels);

    long createPlace(in Place place);
    int updatePlace(in Place place);
    void mergePlaces(in Place buyerPlace, in List<Place> sellerPlaces);
    int deletePlace(long placeId);

    List<Location> getLocationsInPeriod(long periodStartTime, long periodEndTime);

    List<Visit> getVisitAtTime(long time);
    List<Visit> getVisitsInPeriod(long periodStartTime, long periodEndTime);
    List<Visit> getVisitsByPlaceId(long placeId);
    List<Visit> getVisitsInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId);
    int deleteVisitByVisitId(long visitId);
    int updateVisitPlaceId(long visitId, long placeId);

    int getPlaceVisitCountRankInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId);
    int getPlaceStayDurationRankInPeriodByPlaceId(long periodStartTime, long periodEndTime, long placeId);
    List<PlaceVisitStats> getTopFrequentedPlacesInPeriod(long periodStartTime, long periodEndTime, int rank);
    List<PlaceVisitStats> getTopStayedPlacesInPeriod(long periodStartTime, long periodEndTime, int rank);
    List<PlaceVisitStats> getTopFrequentedPlacesInPeriodByLabels(long periodStartTime, long periodEndTime, in List<Label> labels, int rank);
    List<PlaceVisitStats> getTopStayedPlacesInPeriodByLabels(long periodStartTime, long periodEndTime, in List<Label> labels, int rank);
    List<LabelVisitStats> getTopFrequentedLabelsInPeriod(long periodStartTime, long periodEndTime, int rank);
    List<LabelVisitStats> getTopStayedLabelsInPeriod(long periodStartTime, long periodEndTime, int rank);
}
