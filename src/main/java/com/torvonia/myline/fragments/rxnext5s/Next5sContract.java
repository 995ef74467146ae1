/*
 * Declares the two halves of the next-five screen. Presenter requests take favourite ids or
 * FavouriteEntity values, and View callbacks report results back, most of them keyed by an int
 * favourite id. setPresenter links the pair, and subscribe and unsubscribe are the presenter's
 * start and stop entry points.
 */
package com.torvonia.myline.fragments.rxnext5s;

import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.NotificationMessage;
import com.torvonia.myline.model.Favourite;
import com.torvonia.myline.model.Journey;
import com.torvonia.myline.model.Next5;

import java.util.List;

public interface Next5sContract {
    interface View {
        void setPresenter(Presenter presenter);
        void showLoading(Next5 next5);
        void showNext5WithFavId(int favId);
        void showNext5Content(int favId, List<Journey> journeyList, List<NotificationMessage> messages, boolean hasData);
        void removeNext5View(int favId);
        void showNext5Error(int favId, String msg);
        void showEditFavView(int favId, Favourite favourite);
        void showError(String msg);
        void showDisruption(DisruptionEntity disruptionEntity);
        void updatePushWoosh(List<FavouriteEntity> entities);
    }

    interface Presenter {
        void subscribe();
        void unsubscribe();
        void getAllFavs();
        /**
         * Fetches next-five details for one favourite id, scrolling to its page if scrollToNext5.
         */
        void getNext5sDetail(int id, boolean scrollToNext5);
        void getDisruptions(int id);
        void deleteFav(int id);
        void addFav(FavouriteEntity fav);
        void updateFav(FavouriteEntity fav);
        void getFavByIdForEditing(int id);
        void markDisruptionAsRead(String id);
    }
}
