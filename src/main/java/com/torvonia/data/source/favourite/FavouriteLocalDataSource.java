/*
 * Stores and reads favourites through a FavouriteDao, offering each operation in two forms: a
 * callback form that runs the DAO call on an AsyncTask, and an RxJava form that wraps the same DAO
 * call in a Single or Completable. The Rx forms do no work until subscribed, and the subscriber
 * chooses the thread they run on. The callback forms create one task per call and pass it an
 * operation code, the entity or an id.
 */
package com.torvonia.data.source.favourite;

import android.os.AsyncTask;

import com.torvonia.data.FavouriteRepository;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class FavouriteLocalDataSource implements FavouriteRepository {

    private final FavouriteDao favouriteDao;

    public FavouriteLocalDataSource(FavouriteDao dao) {
        this.favouriteDao = dao;
    }

    /**
     * Operation codes read by FavouriteCurd's switch to choose insert, update or delete; the
     * switch has no default, so any other value makes the task do nothing.
     */
    private static final int INSERT = 0;
    private static final int UPDATE = 1;
    private static final int DELETE = 2;

    @Override
    public void getAllFavourites(GetFavouritesCallback callback) {
        // A null id tells GetFavourites to load every favourite rather than one.
        new GetFavourites(null, favouriteDao, callback).execute();
    }

    @Override
    public Single<List<FavouriteEntity>> getAllFavourites() {
        return favouriteDao.getAllRx();
    }


    @Override
    public void getFavouriteById(int id, GetFavouritesCallback callback) {
        // The int id is boxed to a non-null Integer, so GetFavourites takes its single-favourite
        // branch.
        new GetFavourites(id, favouriteDao, callback).execute();
    }

    @Override
    public Single<FavouriteEntity> getFavouriteById(int id) {
        return favouriteDao.getByIdRx(id);
    }

    @Override
    public void addFavourite(FavouriteEntity favourite, FavouriteOperationCallback callback) {
        new FavouriteCurd(favouriteDao, INSERT, callback).execute(favourite);
    }

    @Override
    public Single<FavouriteEntity> addFavourite(FavouriteEntity favourite) {
        return Single.fromCallable(() ->{
            // The DAO insert returns one generated key per entity passed, and the first is cast to
            // int and written back; an insert that yields key 42 returns the same object with id
            // 42.
            favourite.setId((int) favouriteDao.insert(favourite)[0]);
            return favourite;
        });
    }

    @Override
    public void updateFavourite(FavouriteEntity favourite, FavouriteOperationCallback callback) {
        new FavouriteCurd(favouriteDao, UPDATE, callback).execute(favourite);
    }

    @Override
    public Completable updateFavourite(FavouriteEntity favourite) {
        return Completable.fromAction(() -> favouriteDao.update(favourite));
    }

    @Override
    public void deleteFavourite(FavouriteEntity favourite, FavouriteOperationCallback callback) {
        new FavouriteCurd(favouriteDao, DELETE, callback).execute(favourite);
    }

    @Override
    public Completable deleteFavourite(FavouriteEntity favourite) {
        return Completable.fromAction(() -> favouriteDao.delete(favourite));
    }

    @Override
    public Completable deleteFavourite(int id) {
        return Completable.fromAction(()-> favouriteDao.deleteById(id));
    }

    @Override
    public void deleteFavouriteById(int id, FavouriteOperationCallback callback) {
        new DeleteFavouriteById(favouriteDao, callback).execute(id);
    }


    /**
     * Loads favourites off the main thread, then hands them to the callback on the main thread in
     * onPostExecute.
     */
    private static class GetFavourites extends AsyncTask<Void, Void, List<FavouriteEntity>> {

        private Integer id;

        private FavouriteDao favouriteDao;

        private GetFavouritesCallback callback;


        GetFavourites(Integer id, FavouriteDao favouriteDao, GetFavouritesCallback callback) {
            this.id = id;
            this.favouriteDao = favouriteDao;
            this.callback = callback;
        }

        @Override
        protected List<FavouriteEntity> doInBackground(Void... voids) {
            // Both branches return a list so one callback method serves both queries; a by-id
            // lookup yields a one-element list.
            if(id == null) {
                return favouriteDao.getAll();
            }else {
                FavouriteEntity favourite = favouriteDao.getById(id);
                List<FavouriteEntity> list = new ArrayList<>();
                list.add(favourite);
                return list;
            }
        }

        @Override
        protected void onPostExecute(List<FavouriteEntity> favourites) {
            super.onPostExecute(favourites);
            callback.gotFavourites(favourites);
        }
    }

    /**
     * Runs one insert, update or delete, chosen by the function code, on the entities passed to
     * execute.
     */
    private static class FavouriteCurd extends AsyncTask<FavouriteEntity, Void, Void> {

        private FavouriteDao favouriteDao;

        private FavouriteOperationCallback callback;

        private int function;

        FavouriteCurd(FavouriteDao favouriteDao, int function, FavouriteOperationCallback callback) {
            this.favouriteDao = favouriteDao;
            this.function = function;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(FavouriteEntity... favourite) {

            switch (function) {
                case INSERT:
                    if(callback != null) {
                        // The whole varargs array goes to insert, and only the first generated
                        // key, cast to int, is reported to the callback.
                        callback.favouriteAdded((int) favouriteDao.insert(favourite)[0]);
                    }else {
                        favouriteDao.insert(favourite);
                    }
                    break;
                case UPDATE:
                    if(callback != null) {
                        favouriteDao.update(favourite[0]);
                        callback.favouriteUpdated(favourite[0].getId());
                    }
                    break;
                case DELETE:
                    if(callback != null) {

                        favouriteDao.delete(favourite[0]);
                        callback.favouriteDeleted(favourite[0].getId());
                    }
                    break;

            }
            // Drops the DAO reference once the work is done; an AsyncTask instance can only be
            // executed once, so the field is not needed again.
            favouriteDao = null;
            return null;
        }


    }


    /**
     * Deletes a favourite by the id given as the first argument to execute, and reports that same
     * id back.
     */
    private static class DeleteFavouriteById extends AsyncTask<Integer, Void, Void> {

        private FavouriteDao favouriteDao;

        private FavouriteOperationCallback callback;

        DeleteFavouriteById(FavouriteDao favouriteDao, FavouriteOperationCallback callback) {
            this.favouriteDao = favouriteDao;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Integer ... ids) {

            if(callback != null) {
                favouriteDao.deleteById(ids[0]);
                callback.favouriteDeleted(ids[0]);
            }
            favouriteDao = null;
            return null;
        }

    }

}
