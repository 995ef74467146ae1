/*
 * Room row for the pw_tag table. The columns id, favourite_id, day, time and is_up are persisted.
 * lineName, origin and destination are @Ignore fields that exist only in memory and stay null
 * after a read until something sets them. Reads build the object through the four-argument
 * constructor and then call setId, so that constructor and setId must stay in step with the column
 * mapping in the DAO.
 */
package com.torvonia.data.source.tag;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "pw_tag")
public class TagEntity {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer id;

    @ColumnInfo(name = "favourite_id")
    private Integer favouriteId;

    @ColumnInfo(name = "day")
    private String day;

    @ColumnInfo(name = "time")
    private String time;

    /**
     * Stored as an integer, 1 for true and 0 for false.
     */
    @ColumnInfo(name = "is_up")
    private boolean isUp;

    /**
     * Not persisted; every query returns this as null.
     */
    @Ignore
    private String lineName;
    @Ignore
    private String origin;
    @Ignore
    private String destination;

    /**
     * favouriteId is a primitive int here, so it is non-null after construction, although
     * setFavouriteId can later store null.
     */
    public TagEntity(int favouriteId, String day, String time, boolean isUp) {
        this.favouriteId = favouriteId;
        this.day = day;
        this.time = time;
        this.isUp = isUp;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFavouriteId(Integer favouriteId) {
        this.favouriteId = favouriteId;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUp(boolean up) {
        isUp = up;
    }

    public Integer getId() {
        return id;
    }

    public Integer getFavouriteId() {
        return favouriteId;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public boolean isUp() {
        return isUp;
    }

    public String getLineName() {
        return lineName;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
