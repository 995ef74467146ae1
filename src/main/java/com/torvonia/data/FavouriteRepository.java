/*
 * Declares the favourites contract: create, read, update and delete FavouriteEntity records, each
 * offered both through callbacks and as RxJava Single or Completable results. Two callback
 * interfaces carry the results: one reports the int id affected by an add, update or delete, and
 * the other hands back a list of favourites.
 */
package com.torvonia.data;

import com.torvonia.data.source.favourite.FavouriteEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface FavouriteRepository {
    interface FavouriteOperationCallback {
        void favouriteAdded(int id);

        void favouriteUpdated(int id);

        void favouriteDeleted(int id);
    }

    interface GetFavouritesCallback {
        void gotFavourites(List<FavouriteEntity> favourites);
    }

    void addFavourite(FavouriteEntity favouriteEntity, FavouriteOperationCallback callback);

    Single<FavouriteEntity> addFavourite(FavouriteEntity favourite);

    Completable updateFavourite(FavouriteEntity favouriteEntity);

    void updateFavourite(FavouriteEntity favouriteEntity, FavouriteOperationCallback callback);

    Single<FavouriteEntity> getFavouriteById(int id);

    /**
     * Takes the list callback, so a lookup by id hands back a List rather than a single entity.
     */
    void getFavouriteById(int id, GetFavouritesCallback callback);

    Completable deleteFavourite(FavouriteEntity favouriteEntity);

    Completable deleteFavourite(int id);

    void deleteFavourite(FavouriteEntity favouriteEntity, FavouriteOperationCallback callback);

    void deleteFavouriteById(int id, FavouriteOperationCallback callback);

    Single<List<FavouriteEntity>> getAllFavourites();

    void getAllFavourites(GetFavouritesCallback callback);
}
