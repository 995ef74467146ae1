/*
 * Passes every Next5 request, in both callback and Rx forms, straight to the Next5Repository given
 * at construction, with no caching, filtering or change to the results.
 */
package com.torvonia.data.source.next5;

import com.torvonia.data.Next5Repository;
import com.torvonia.data.source.favourite.FavouriteEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public class Next5DataRepository implements Next5Repository {

    /**
     * Any Next5Repository implementation can be supplied here, and every call goes to it
     * unchanged.
     */
    private final Next5Repository next5RemoteDataSource;


    public Next5DataRepository(Next5Repository next5RemoteDataSource) {
        this.next5RemoteDataSource = next5RemoteDataSource;
    }

    @Override
    public void getNext5(final FavouriteEntity favourite, final GetNext5Callback callback) {
        next5RemoteDataSource.getNext5(favourite, callback);
    }

    @Override
    public Single<Next5Entity> getNext5(FavouriteEntity favouriteEntity) {
        return next5RemoteDataSource.getNext5(favouriteEntity);
    }

    @Override
    public Flowable<Next5Entity> getNext5s(List<FavouriteEntity> favouriteEntities) {
        return next5RemoteDataSource.getNext5s(favouriteEntities);
    }

}
