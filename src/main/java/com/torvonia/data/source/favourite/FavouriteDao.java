/*
 * Declares the Room operations on the favourite table: batch insert, delete and update of
 * entities, delete by id, and reads of every row or of one row by id. Each read comes both as a
 * blocking call and as an RxJava Single.
 */
package com.torvonia.data.source.favourite;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface FavouriteDao {

    @Insert
    long[] insert(FavouriteEntity... favouriteEntities);

    @Delete
    void delete(FavouriteEntity... favouriteEntities);

    @Update
    void update(FavouriteEntity... favouriteEntities);

    @Query("DELETE FROM favourite WHERE id = :id")
    void deleteById(int id);

    @Query("SELECT * FROM favourite")
    List<FavouriteEntity> getAll();

    @Query("SELECT * FROM favourite")
    Single<List<FavouriteEntity>> getAllRx();

    @Query("SELECT * FROM favourite WHERE id = :id LIMIT 1")
    FavouriteEntity getById(int id);

    @Query("SELECT * FROM favourite WHERE id = :id LIMIT 1")
    Single<FavouriteEntity> getByIdRx(int id);
}
