/*
 * Serves disruption reads and writes from the Room DAO by wrapping each blocking call in its own
 * AsyncTask started with execute(). execute() queues the task on AsyncTask's default serial
 * executor, so tasks run one at a time in the order they were started. Callback reads deliver
 * their list from the background thread that ran the query, not from the main thread. Writes
 * return at once and give no signal when they finish.
 */
package com.torvonia.data.source.disruption;

import android.os.AsyncTask;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Blocking DAO calls run in AsyncTasks. The Rx read runs in the same serial queue.
 */
public class DisruptionLocalDataSource implements DisruptionDataSource {

    /**
     * Every task receives this DAO, and each task clears its own reference when it is done.
     */
    private final DisruptionDao disruptionDao;

    public DisruptionLocalDataSource(DisruptionDao disruptionDao) {
        this.disruptionDao = disruptionDao;
    }

    @Override
    public void getAll(List<String> lineCodeList, GotDisruptionsCallback callback) {
        // A null line code tells GetDisruptions to read every row.
        new GetDisruptions(null, callback, disruptionDao).execute();
    }

    @Override
    public void getDisruptionsByLineCode(String lineCode, GotDisruptionsCallback callback) {
        new GetDisruptions(lineCode, callback, disruptionDao).execute();
    }

    @Override
    public Single<List<DisruptionEntity>> getDisruptionsByLineCode(String lineCode) {
        // Runs in the AsyncTasks' serial queue, so it reads after the writes queued before it.
        return disruptionDao.getDisruptionByLineCodeRx(lineCode).subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR));
    }

    @Override
    public void saveDisruptions(List<DisruptionEntity> disruptions) {
        new SaveDisruptions(disruptions, this.disruptionDao).execute();
    }

    @Override
    public void deleteDisruptions(List<DisruptionEntity> disruptions) {
        new DeleteDisruptions(disruptions, this.disruptionDao).execute();
    }

    @Override
    public void makeDisruptionRead(String id) {
        new MakeDisruptionRead(id, this.disruptionDao).execute();
    }

    @Override
    public void updateDisruptions(List<DisruptionEntity> disruptions) {
        new UpdateDisruptions(disruptions, this.disruptionDao).execute();
    }

    /**
     * AsyncTasks
     */

    private static class GetDisruptions extends AsyncTask<Void, Void, Void> {

        private DisruptionDao disruptionDao;
        private String lineCode;
        private GotDisruptionsCallback callback;

        GetDisruptions(String lineCode, GotDisruptionsCallback callback, DisruptionDao disruptionDao) {
            this.lineCode = lineCode;
            this.callback = callback;
            this.disruptionDao = disruptionDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if(this.lineCode == null) { // A null line code retrieves all disruptions
                // The callback runs here in doInBackground, on the worker thread, so callers must
                // switch threads themselves before touching the UI.
                callback.gotDisruptions(disruptionDao.getAll());
            } else {
                callback.gotDisruptions(disruptionDao.getDisruptionByLineCode(this.lineCode));
            }

            // Dropping the references once the callback has run keeps the finished task from
            // holding the DAO and the caller's callback.
            disruptionDao = null;
            callback = null;

            return null;

        }
    }

    private static class SaveDisruptions extends AsyncTask<Void, Void, Void> {

        private DisruptionDao disruptionDao;
        private final List<DisruptionEntity> disruptions;

        private SaveDisruptions(List<DisruptionEntity> disruptions, DisruptionDao disruptionDao) {
            this.disruptions = disruptions;
            this.disruptionDao = disruptionDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // A HashSet removes duplicates before the insert, so uniqueness follows
            // DisruptionEntity's equals and hashCode, and the input order is lost. For example,
            // [a, b, a] with both a entries equal inserts two rows in no fixed order.
            List<DisruptionEntity> uniqDisruptions = new ArrayList<DisruptionEntity>(
                    new HashSet<DisruptionEntity>(this.disruptions));
            disruptionDao.insertAll(uniqDisruptions);

            disruptionDao = null;
            return null;
        }
    }

    private static class DeleteDisruptions extends AsyncTask<Void, Void, Void> {

        private DisruptionDao disruptionDao;
        private final List<DisruptionEntity> disruptions;

        private DeleteDisruptions(List<DisruptionEntity> disruptions, DisruptionDao disruptionDao) {
            this.disruptions = disruptions;
            this.disruptionDao = disruptionDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            disruptionDao.deleteAll(this.disruptions);

            disruptionDao = null;
            return null;
        }
    }

    private static class MakeDisruptionRead extends AsyncTask<Void, Void, Void> {

        private DisruptionDao disruptionDao;
        private String id;

        private MakeDisruptionRead(String id, DisruptionDao disruptionDao) {
            this.id = id;
            this.disruptionDao = disruptionDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Read-modify-write: the row is fetched, its flag is set, and then every column is
            // written back; an id with no row does nothing. Because tasks run one at a time, no
            // other task in this queue can write between the read and the update.
            DisruptionEntity disruptionEntity = disruptionDao.getDisruptionById(id);
            if (disruptionEntity != null) {
                disruptionEntity.setReadByUser(true);
                disruptionDao.update(disruptionEntity);
            }

            disruptionDao = null;
            return null;
        }
    }

    private static class UpdateDisruptions extends AsyncTask<Void, Void, Void> {

        private DisruptionDao disruptionDao;
        private List<DisruptionEntity> disruptions;

        UpdateDisruptions(List<DisruptionEntity> disruptions, DisruptionDao disruptionDao) {
            this.disruptions = disruptions;
            this.disruptionDao = disruptionDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each entity is updated in its own transaction, so a failure partway through leaves
            // the earlier updates committed.
            for(DisruptionEntity disruption : disruptions) {
                disruptionDao.update(disruption);
            }

            disruptionDao = null;
            return null;
        }
    }
}
