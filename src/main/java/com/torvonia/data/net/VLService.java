/*
 * Declares the calls to the rail web service in callback and RxJava forms. The callback variants
 * hand back raw response strings, except getAllDisruptions, which delivers DisruptionEntity lists;
 * the Single and Flowable variants yield entities.
 */
package com.torvonia.data.net;

import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.Next5Entity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VLService {
    interface GetAllLocationsCallback {
        void gotLocations(String locationsXml);
    }
    void getAllLocations(GetAllLocationsCallback callback);

    interface GetNext5Callback {
        void gotNext5(String next5Response);
    }
    void getNext5(String location, String destination, GetNext5Callback callback);

    interface GetDisruptionsCallback {
        /**
         * Receives the line code that was asked about, together with separate live and planned
         * disruption responses.
         */
        void gotDisruptions(String lineCode, String liveDisruptions, String plannedDisruptions);
    }
    void getDisruptions(String lineCode, GetDisruptionsCallback callback);

    interface GetAllDisruptionsCallback {
        void gotDisruptions(List<DisruptionEntity> disruptions);
    }
    void getAllDisruptions(List<String> lineCodes, GetAllDisruptionsCallback callback);
    Single<List<DisruptionEntity>> getDisruptions(String lineCode);
    Single<Next5Entity> getNext5(FavouriteEntity favourite);
    Flowable<Next5Entity> getNext5s(List<FavouriteEntity> favourites);
}
