/*
 * Declares the Room operations on the disruption table: a batch insert that replaces conflicting
 * rows, batch delete and update, and reads of every row, of the rows for one line code (blocking
 * or as a one-shot Single), and of one row by id.
 */
package com.torvonia.data.source.disruption;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface DisruptionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DisruptionEntity> users);

    @Delete
    void deleteAll(List<DisruptionEntity> disruptions);

    @Update
    void update(DisruptionEntity... disruptions);

    @Query("SELECT * FROM disruption")
    List<DisruptionEntity> getAll();

    @Query("SELECT * FROM disruption WHERE line_code = :lineCode")
    List<DisruptionEntity> getDisruptionByLineCode(String lineCode);

    @Query("SELECT * FROM disruption WHERE line_code = :lineCode")
    Single<List<DisruptionEntity>> getDisruptionByLineCodeRx(String lineCode);

    @Query("SELECT * FROM disruption WHERE id = :id LIMIT 1")
    DisruptionEntity getDisruptionById(String id);
}
