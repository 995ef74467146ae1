package com.torvonia.data.source.disruption;

import io.reactivex.Single;

import java.util.List;

/**
 * Contract shared by DisruptionLocalDataSource and DisruptionRemoteDataSource.
 */
public interface DisruptionDataSource {

    /**
     * Receives one list per request, or null when the remote source's request failed. The thread
     * it runs on depends on the source.
     */
    interface GotDisruptionsCallback {

        void gotDisruptions(List<DisruptionEntity> disruptionsList);
    }

    Single<List<DisruptionEntity>> getDisruptionsByLineCode(String lineCode);

    void getDisruptionsByLineCode(String lineCode, GotDisruptionsCallback callback);

    /**
     * The local source ignores lineCodeList and returns every row.
     */
    void getAll(List<String> lineCodeList, GotDisruptionsCallback callback);

    void saveDisruptions(List<DisruptionEntity> disruptions);

    void deleteDisruptions(List<DisruptionEntity> disruptions);

    void makeDisruptionRead(String id);

    void updateDisruptions(List<DisruptionEntity> disruptions);
}
