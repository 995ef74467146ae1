package com.torvonia.data.source.favourite;

import androidx.annotation.NonNull;

import com.torvonia.data.FavouriteRepository;
import com.torvonia.data.StopRepository;
import com.torvonia.data.source.stop.StopEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Concrete implementation to access favourites
 */
public class FavouriteDataRepository implements FavouriteRepository {

    private FavouriteRepository favouriteLocalDataSource;
    private StopRepository stopRepository;

    public FavouriteDataRepository(FavouriteRepository favouriteLocalDataSource, StopRepository stopRepository) {
        this.favouriteLocalDataSource = favouriteLocalDataSource;
        this.stopRepository = stopRepository;
    }

    /**
     * Get favourites for local source
     * @param callback callback
     */
    @Override
    public void getAllFavourites(@NonNull GetFavouritesCallback callback) {
        // The stored list is passed on only after each entry's location has been filled in.
        favouriteLocalDataSource.getAllFavourites(result ->
                callback.gotFavourites(setOriginLocations(result)));
    }

    /**
     * Get favourites for local source
     * @return Rx unit
     */
    @Override
    public Single<List<FavouriteEntity>> getAllFavourites() {
        return favouriteLocalDataSource.getAllFavourites()
                .map(this::setOriginLocations);
    }

    /**
     * Mutates the entity in place. A null entity passes through unchanged.
     */
    private FavouriteEntity setOriginLocation(FavouriteEntity fav) {
        if(fav == null) return null;

        final StopEntity stop = stopRepository.getStop(fav.getLineCode(), fav.getOrigin());
        if(stop != null) fav.setLocation(stop.getLocation());
        return fav;
    }

    private List<FavouriteEntity> setOriginLocations(List<FavouriteEntity> favs) {
        // Null or empty input is returned as is, with no stop lookups.
        if(favs == null || favs.isEmpty()) return favs;

        StopEntity stop;
        for(FavouriteEntity fav : favs) {
            // A null entry (the local source's answer for an id with no row) passes through as is.
            if(fav == null) continue;
            // One stop lookup per favourite, keyed by line code and origin name. Favourites with
            // no matching stop keep a null location, so getLocation() gives the 0,0 default.
            stop = stopRepository.getStop(fav.getLineCode(), fav.getOrigin());
            if(stop != null) fav.setLocation(stop.getLocation());
        }
        return favs;
    }

    /**
     * Get favourite for local source
     * @param favId id
     * @param callback callback
     */
    @Override
    public void getFavouriteById(int favId, @NonNull GetFavouritesCallback callback) {
        // The local source reports a single favourite as a list, so it goes through the list path.
        favouriteLocalDataSource.getFavouriteById(favId, result ->
                callback.gotFavourites(setOriginLocations(result)));
    }

    /**
     * Get favourite for local source
     * @param favId id
     * @return Rx unit
     */
    @Override
    public Single<FavouriteEntity> getFavouriteById(int favId) {
        return favouriteLocalDataSource.getFavouriteById(favId)
                .map(this::setOriginLocation);
    }

    /**
     * Add favourite to local source
     * @param favourite favourite
     * @param callback callback
     */
    @Override
    public void addFavourite(FavouriteEntity favourite, @NonNull FavouriteOperationCallback callback) {
        // Stop codes and names are refreshed before the entity reaches the local source.
        favouriteLocalDataSource.addFavourite(updateStopNames(favourite), callback);
    }

    /**
     * Add favourite to local source
     * @param favourite favourite
     * @return Rx unit
     */
    @Override
    public Single<FavouriteEntity> addFavourite(FavouriteEntity favourite) {
        return favouriteLocalDataSource.addFavourite(updateStopNames(favourite))
                .map(this::setOriginLocation);
    }

    /**
     * Update favourite
     * @param favourite favourite
     * @param callback callback
     */
    @Override
    public void updateFavourite(FavouriteEntity favourite, @NonNull FavouriteOperationCallback callback) {
        favouriteLocalDataSource.updateFavourite(updateStopNames(favourite), callback);
    }

    /**
     * Update favourite
     * @param favourite favourite
     * @return Rx unit
     */
    @Override
    public Completable updateFavourite(FavouriteEntity favourite) {
        return favouriteLocalDataSource.updateFavourite(updateStopNames(favourite));
    }

    /**
     * Delete favourite
     * @param favourite favourite
     * @param callback callback
     */
    @Override
    public void deleteFavourite(FavouriteEntity favourite, @NonNull FavouriteOperationCallback callback) {
        favouriteLocalDataSource.deleteFavourite(favourite, callback);
    }

    /**
     * Delete favourite
     * @param favourite favourite
     * @return Rx unit
     */
    @Override
    public Completable deleteFavourite(FavouriteEntity favourite) {
        return favouriteLocalDataSource.deleteFavourite(favourite);
    }

    /**
     * Delete favourite
     * @param id id
     * @return Rx unit
     */
    @Override
    public Completable deleteFavourite(int id) {
        return favouriteLocalDataSource.deleteFavourite(id);
    }

    /**
     * Delete favourite
     * @param id      id
     * @param callback callback
     */
    @Override
    public void deleteFavouriteById(int id, @NonNull FavouriteOperationCallback callback) {
        favouriteLocalDataSource.deleteFavouriteById(id, callback);
    }

    // Updates the station names with most up to date data
    private FavouriteEntity updateStopNames(FavouriteEntity favourite) {
        String lineCode = favourite.getLineCode();

        // Codes must be resolved first. An entity with only names gets codes looked up from those
        // names.
        if(favourite.getOriginStopCode() == null || favourite.getOriginStopCode().isEmpty())
            favourite.setOriginStopCode(stopRepository.getStopCode(lineCode, favourite.getOrigin()));
        if(favourite.getDestStopCode() == null || favourite.getDestStopCode().isEmpty())
            favourite.setDestStopCode(stopRepository.getStopCode(lineCode, favourite.getDestination()));

        // Names are refreshed from the codes. A code that names no stop, or an empty one (which
        // would give the first stop without a code), leaves the stored name as it is.
        String origin = stopRepository.getStopName(lineCode, favourite.getOriginStopCode());
        if(origin != null && !favourite.getOriginStopCode().isEmpty()) favourite.setOrigin(origin);
        String destination = stopRepository.getStopName(lineCode, favourite.getDestStopCode());
        if(destination != null && !favourite.getDestStopCode().isEmpty()) favourite.setDestination(destination);
        return favourite;
    }
}
