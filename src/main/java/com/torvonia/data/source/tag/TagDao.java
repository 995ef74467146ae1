/*
 * Declares the Room data access for the pw_tag table: batch insert, delete and update of tag rows,
 * removal of every tag tied to one favourite id, and queries for all tags or for those of one
 * favourite.
 */
package com.torvonia.data.source.tag;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TagDao {

    /**
     * With ABORT, an insert whose id clashes with an existing row fails, and the whole call is
     * rolled back.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(TagEntity... tags);

    @Delete
    void delete(TagEntity... tags);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(TagEntity... tags);

    @Query("DELETE FROM pw_tag WHERE favourite_id=:favId")
    void deleteAllByFavId(final int favId);

    @Query("SELECT * FROM pw_tag")
    List<TagEntity> getAll();

    @Query("SELECT * FROM pw_tag WHERE favourite_id=:favId")
    List<TagEntity> getTagsByFavouriteId(final int favId);
}
