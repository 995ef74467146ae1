/*
 * Combines a remote and a local disruption source behind the repository interface, adapting the
 * repository's callbacks to the sources' callback type by method reference. Saves, deletes,
 * updates and the read flag go only to the local source. Bulk reads go to whichever source the
 * method names. Reads by line code try the local source first and turn to the remote one: the
 * callback form does so when the local list is null, the Single form when the local read fails.
 */
package com.torvonia.data.source.disruption;

import com.torvonia.data.DisruptionRepository;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class DisruptionDataRepository implements DisruptionRepository {

    private DisruptionDataSource disruptionRemoteDataSource;
    private DisruptionDataSource disruptionLocalDataSource;


    public DisruptionDataRepository(DisruptionDataSource remote, DisruptionDataSource local) {
        this.disruptionRemoteDataSource = remote;
        this.disruptionLocalDataSource = local;
    }


    @Override
    public void saveDisruption(DisruptionEntity disruptionEntity) {

    }

    @Override
    public void deleteDisruption(String id) {

    }

    @Override
    public void getAllLocalDisruptions(LoadDisruptionsCallback callback) {
        // The local source reads every row for this call.
        disruptionLocalDataSource.getAll(null, callback::onDisruptionsLoaded);
    }

    @Override
    public void getAllRemoteDisruptions(List<String> lineCodeList, LoadDisruptionsCallback callback) {
        // With a null or empty list, the remote source sends no request and the callback is never
        // called.
        disruptionRemoteDataSource.getAll(lineCodeList, callback::onDisruptionsLoaded);
    }

    @Override
    public void saveDisruptions(List<DisruptionEntity> disruptions) {
        disruptionLocalDataSource.saveDisruptions(disruptions);
    }

    @Override
    public void deleteDisruptions(List<DisruptionEntity> disruptions) {
        disruptionLocalDataSource.deleteDisruptions(disruptions);
    }

    @Override
    public void makeDisruptionRead(String id) {
        disruptionLocalDataSource.makeDisruptionRead(id);
    }

    @Override
    public Completable makeDisruptionAsRead(String id) {
        // The action only queues the local AsyncTask, so the Completable completes before the row
        // is actually updated.
        return Completable.fromAction(() ->
            disruptionLocalDataSource.makeDisruptionRead(id)
        );
    }

    @Override
    public void getDisruptionsByLineCode(String lineCode, LoadDisruptionsCallback callback) {

        disruptionLocalDataSource.getDisruptionsByLineCode(lineCode, disruptionList -> {
            // Falls back to the remote source only when the local result is null
            if(disruptionList != null) {
                callback.onDisruptionsLoaded(disruptionList);
            } else {
                disruptionRemoteDataSource.getDisruptionsByLineCode(lineCode, callback::onDisruptionsLoaded);
            }
        });
    }

    /**
     * Rx
     */

    @Override
    public Single<List<DisruptionEntity>> getDisruptionsByLineCode(String lineCode) {

        // A successful local read, even one that returns an empty list, is emitted as is; only an
        // error switches to the remote Single.
        return disruptionLocalDataSource.getDisruptionsByLineCode(lineCode)
                .onErrorResumeNext(disruptionRemoteDataSource.getDisruptionsByLineCode(lineCode));
    }

    @Override
    public void updateDisruptions(List<DisruptionEntity> disruptions) {
        disruptionLocalDataSource.updateDisruptions(disruptions);
    }
}
