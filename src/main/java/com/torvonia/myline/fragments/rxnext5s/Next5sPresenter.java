/*
 * Connects the favourite, next-5 and disruption repositories to the view with RxJava. Most
 * operations do their repository work on the io scheduler, switch to the main thread and then call
 * the view. Every Disposable joins one CompositeDisposable, which unsubscribe clears. subscribe
 * loads all favourites, shows a loading card for each, asks for the first one's disruptions and
 * then fetches the real next-5 data. Adding, updating and deleting a favourite each refresh the
 * affected card and resend the full favourite list for push tags.
 */
package com.torvonia.myline.fragments.rxnext5s;

import com.torvonia.data.DisruptionRepository;
import com.torvonia.data.FavouriteRepository;
import com.torvonia.data.Next5Repository;
import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.JourneyEntity;
import com.torvonia.data.source.next5.Next5Entity;
import com.torvonia.myline.model.Favourite;
import com.torvonia.myline.model.Journey;
import com.torvonia.myline.model.Next5;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public class Next5sPresenter implements Next5sContract.Presenter {

    private final Next5sContract.View view;

    private final FavouriteRepository favouriteRepository;
    private final Next5Repository next5Repository;
    private final DisruptionRepository disruptionRepository;

    /**
     * ioScheduler runs repository work and uiScheduler runs view callbacks.
     */
    private CompositeDisposable compositeDisposable;
    private Scheduler ioScheduler;
    private Scheduler uiScheduler;

    Next5sPresenter(FavouriteRepository favouriteRepository,
                    Next5Repository next5Repository,
                    DisruptionRepository disruptionRepository,
                    Next5sContract.View view) {
        this.favouriteRepository = favouriteRepository;
        this.next5Repository = next5Repository;
        this.disruptionRepository = disruptionRepository;
        this.view = view;

        // clear is used rather than dispose, so the same container still accepts new subscriptions
        // after unsubscribe.
        compositeDisposable = new CompositeDisposable();
        ioScheduler = Schedulers.io();
        uiScheduler = AndroidSchedulers.mainThread();
    }

    @Override
    public void subscribe() {
        getAllFavs();
    }

    @Override
    public void unsubscribe() {
        compositeDisposable.clear();
    }

    @Override
    public void getAllFavs() {
        Disposable getAllFavDisp = favouriteRepository.getAllFavourites()
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(items -> {
                    // For an empty or null list nothing is shown, and tags are not updated.
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    // update PushWoosh tags
                    updatePushWooshTags();
                    // generate empty next5s and display them
                    for (int i = 0; i < items.size(); i++) {
                        // A placeholder card for each favourite is created before any network data
                        // arrives. Only the first favourite's disruptions are requested here, and
                        // the fragment requests the others on page change.
                        view.showLoading(Next5.mapToInitiateState(items.get(i)));
                        if (i == 0) {
                            getDisruptions(items.get(i).getId()); // retrieve disruptions for the first fav
                        }
                    }
                    // get the real next5s data
                    getNext5sDetail(items);
                }, e -> view.showError(e.getMessage()));

        compositeDisposable.add(getAllFavDisp);
    }

    @Override
    public void getFavByIdForEditing(int favId) {
        Disposable getOneFavDisp = favouriteRepository.getFavouriteById(favId)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(entity -> view.showEditFavView(favId, Favourite.map(entity)),
                        e -> view.showError(e.getMessage()));

        compositeDisposable.add(getOneFavDisp);
    }

    @Override
    public void addFav(FavouriteEntity entity) {
        // The stored entity is reduced to its id, which is then used to load that card and scroll
        // to it.
        Disposable addFavDisp = favouriteRepository.addFavourite(entity)
                .map(FavouriteEntity::getId)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(favId -> {
                    // get next5s detail and scroll to the given fav id
                    getNext5sDetail(favId, true);
                    // update PushWoosh tags
                    updatePushWooshTags();
                }, e -> view.showError(e.getMessage()));

        compositeDisposable.add(addFavDisp);
    }

    @Override
    public void updateFav(FavouriteEntity entity) {
        // The id comes from the entity, which the fragment sets from the editor result before
        // calling.
        Disposable updateFavDisp = favouriteRepository.updateFavourite(entity)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(() -> {
                    // get next5s detail
                    getNext5sDetail(entity.getId(), true);
                    // update PushWoosh tags
                    updatePushWooshTags();
                }, e -> view.showError(e.getMessage()));

        compositeDisposable.add(updateFavDisp);
    }

    @Override
    public void deleteFav(int favId) {
        Disposable deleteFavDisp = favouriteRepository.deleteFavourite(favId)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(() -> {
                    // remove related next5 view
                    view.removeNext5View(favId);
                    // update PushWoosh tags
                    updatePushWooshTags();
                }, e -> view.showError(e.getMessage()));

        compositeDisposable.add(deleteFavDisp);
    }

    @Override
    public void getNext5sDetail(int favId, boolean scrollToNext5) {
        // observeOn comes before flatMap, so showLoading and showNext5WithFavId run on the main
        // thread. The inner getNext5 call moves back to io and then returns to the main thread for
        // handleNext5Entity.
        Disposable next5Disp = favouriteRepository.getFavouriteById(favId)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .flatMap(entity -> {
                    view.showLoading(Next5.mapToInitiateState(entity));
                    if (scrollToNext5) {
                        view.showNext5WithFavId(favId);
                    }
                    return next5Repository.getNext5(entity)
                                        .subscribeOn(ioScheduler)
                                        .observeOn(uiScheduler);
                })
                .subscribe(this::handleNext5Entity, ex -> view.showError(ex.getMessage()));

        compositeDisposable.add(next5Disp);
    }

    @Override
    public void getDisruptions(int favId) {
        // Here both the favourite lookup and the disruption query run on io, and only the result
        // list reaches the main thread.
        Disposable disruptionsDisp = favouriteRepository.getFavouriteById(favId)
                .flatMap(entity -> disruptionRepository.getDisruptionsByLineCode(entity.getLineCode()))
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(disruptions -> {
                    // Only the first unread disruption is shown. When every disruption is read,
                    // nothing is shown and the banner keeps its current visibility.
                    for (DisruptionEntity disruption : disruptions) {
                        if (!disruption.isReadByUser()) {
                            view.showDisruption(disruption);
                            return;
                        }
                    }
                }, e -> view.showError(e.getMessage()));

        compositeDisposable.add(disruptionsDisp);
    }

    @Override
    public void markDisruptionAsRead(String id) {
        // The caller does not wait for this to finish. Subscribed on the calling thread, so the
        // local write is queued before any query that follows.
        Disposable disruptionReadDisp = disruptionRepository.makeDisruptionAsRead(id)
                .subscribe(() -> {}, e -> view.showError(e.getMessage()));

        compositeDisposable.add(disruptionReadDisp);
    }

    private void getNext5sDetail(List<FavouriteEntity> favourites) {
        // Each entity emitted for the list is handled on its own, so cards fill in as their data
        // arrives.
        Disposable next5sDisp = next5Repository.getNext5s(favourites)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(this::handleNext5Entity, e -> view.showError(e.getMessage()));

        compositeDisposable.add(next5sDisp);
    }

    private void handleNext5Entity(Next5Entity entity) {
        // The entity's journeys are mapped to Journey models, and entity.isActive() is passed as
        // the view's hasData argument.
        List<Journey> journeys = new LinkedList<>();
        for (JourneyEntity journey : entity.getJourneys()) {
            journeys.add(Journey.map(journey));
        }
        view.showNext5Content(entity.getFavId(), journeys, entity.getNotificationMessages(), entity.isActive());
    }

    private void updatePushWooshTags() {
        // Both subscribing and observing happen on io, so view.updatePushWoosh runs off the main
        // thread.
        Disposable disp = favouriteRepository.getAllFavourites()
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe(view::updatePushWoosh, e -> view.showError(e.getMessage()));

        compositeDisposable.add(disp);
    }
}
