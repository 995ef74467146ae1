/*
 * Fetches Next5 data from VLService for a favourite's origin and destination. The callback form
 * receives the raw response, parses it with Next5Parser using the same origin and destination, and
 * passes the result along with the favourite to the callback. The Rx forms hand the favourite or
 * the list straight to VLService.
 */
package com.torvonia.data.source.next5;

import com.torvonia.data.Next5Repository;
import com.torvonia.data.net.VLService;
import com.torvonia.data.net.parser.Next5Parser;
import com.torvonia.data.source.favourite.FavouriteEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Next5RemoteDataSource implements Next5Repository {

    private final VLService vlService;

    public Next5RemoteDataSource(VLService vlService) {
        this.vlService = vlService;
    }


    @Override
    public void getNext5(final FavouriteEntity favourite, final GetNext5Callback callback) {

        // A null favourite returns at once, and the callback is never called.
        if(favourite == null) return;
        vlService.getNext5(favourite.getOrigin(), favourite.getDestination(), response -> {

            // A null or empty response ends here without calling the callback. A parse failure is
            // printed, and the callback gets a null entity.
            if (response != null && !response.isEmpty()) {

                Next5Entity next5 = null;
                try {
                    next5 = Next5Parser.parse(response, favourite.getOrigin(), favourite.getDestination());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                // The same favourite object given to this method comes back with the result, which
                // lets a caller pair each result with its request.
                callback.gotNext5(next5, favourite);
            }
        });
    }

    @Override
    public Single<Next5Entity> getNext5(FavouriteEntity favouriteEntity) {
        return vlService.getNext5(favouriteEntity);
    }

    @Override
    public Flowable<Next5Entity> getNext5s(List<FavouriteEntity> favouriteEntities) {
        return vlService.getNext5s(favouriteEntities);
    }

}
