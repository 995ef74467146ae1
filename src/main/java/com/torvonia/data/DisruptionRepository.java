/*
 * Declares the contract for disruption data: fetching remote disruptions by line names, reading
 * local ones, looking them up by line code, marking them read, and saving, updating and deleting
 * DisruptionEntity values. Several operations come in both a callback form and an RxJava form
 * (Single or Completable), so a caller can use either style.
 */
package com.torvonia.data;

import com.torvonia.data.source.disruption.DisruptionEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface DisruptionRepository {
    interface LoadDisruptionsCallback {
        void onDisruptionsLoaded(List<DisruptionEntity> disruptions);
    }

    void getAllRemoteDisruptions(List<String> lineNames, final LoadDisruptionsCallback callback);

    void getAllLocalDisruptions(LoadDisruptionsCallback callback);

    void getDisruptionsByLineCode(String lineCode, LoadDisruptionsCallback callback);

    Single<List<DisruptionEntity>> getDisruptionsByLineCode(String lineCode);

    void makeDisruptionRead(String disruptionId);

    Completable makeDisruptionAsRead(String id);

    void updateDisruptions(List<DisruptionEntity> disruptions);

    void saveDisruption(DisruptionEntity disruption);

    void saveDisruptions(List<DisruptionEntity> disruptions);

    void deleteDisruption(String id);

    void deleteDisruptions(List<DisruptionEntity> disruptions);
}
