/*
 * Declares how next-five-services data is fetched for a favourite: a callback form that also hands
 * back the favourite asked about, a Single for one favourite, and a Flowable for a list.
 */
package com.torvonia.data;

import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.Next5Entity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface Next5Repository {
    interface GetNext5Callback {
        void gotNext5(Next5Entity next5Entity, final FavouriteEntity favourite);
    }

    Single<Next5Entity> getNext5(final FavouriteEntity favourite);
    void getNext5(final FavouriteEntity favourite, final GetNext5Callback callback);

    Flowable<Next5Entity> getNext5s(List<FavouriteEntity> favourites);
}
