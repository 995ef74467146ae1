package com.torvonia.data.source;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.torvonia.data.source.disruption.DisruptionDao;
import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteDao;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.tag.TagDao;
import com.torvonia.data.source.tag.TagEntity;

/**
 * The app's Room database. Room.databaseBuilder loads the implementation, VLDatabase_Impl, by
 * name. No migration exists; the builder falls back to a destructive one.
 */
@Database(entities = {FavouriteEntity.class, TagEntity.class, DisruptionEntity.class}, version = 1, exportSchema = false)
public abstract class VLDatabase extends RoomDatabase {

    public abstract DisruptionDao disruptionDao();

    public abstract FavouriteDao favouriteDao();

    public abstract TagDao tagDao();
}
