/*
 * Holds one saved favourite route as a row of the favourite table: line code, origin and
 * destination names with their stop codes, notification days and times, a label and three flags.
 * The location lives only in memory, and getLocation supplies a placeholder when none has been
 * set. formOpposite builds the reverse route as a new favourite that has not yet been saved.
 */
package com.torvonia.data.source.favourite;

import android.location.Location;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.LinkedList;
import java.util.List;

@Entity(tableName = "favourite")
public class FavouriteEntity {

    /**
     * Boxed so that a new favourite can hold null. The insert binds null as NULL and the database
     * assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer id;
    @ColumnInfo(name = "line_code")
    private String lineCode;
    @ColumnInfo(name = "origin")
    private String origin;
    @ColumnInfo(name = "origin_stop_code")
    private String originStopCode;
    @ColumnInfo(name = "destination")
    private String destination;
    @ColumnInfo(name = "destination_stop_code")
    private String destStopCode;
    @ColumnInfo(name = "days")
    private List<String> days;
    @ColumnInfo(name = "times")
    private List<String> times;
    @ColumnInfo(name = "label")
    private String label;
    @ColumnInfo(name = "receive_notification")
    private boolean receiveNotification;
    @ColumnInfo(name = "display_in_widget")
    private boolean displayInWidget;
    @ColumnInfo(name = "is_service_up")
    private boolean isServiceUp;
    /**
     * Not a column, so it is never saved or loaded. FavouriteDataRepository sets it from the
     * origin stop after reads.
     */
    @Ignore
    private Location location;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLineCode() {
        return lineCode;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getOriginStopCode() {
        return originStopCode;
    }

    public void setOriginStopCode(String originStopCode) {
        this.originStopCode = originStopCode;
    }

    public String getDestStopCode() {
        return destStopCode;
    }

    public void setDestStopCode(String destStopCode) {
        this.destStopCode = destStopCode;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        // Stores a copy, so later changes to the caller's list do not reach this entity. Null and
        // empty both become an empty list, but the field stays null until a setter runs.
        if(days == null || days.isEmpty()) this.days = new LinkedList<>();
        else this.days = new LinkedList<>(days);
    }

    public List<String> getTimes() {
        return times;
    }

    public void setTimes(List<String> times) {
        if(times == null || times.isEmpty()) this.times = new LinkedList<>();
        else this.times = new LinkedList<>(times);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isReceiveNotification() {
        return receiveNotification;
    }

    public void setReceiveNotification(boolean receiveNotification) {
        this.receiveNotification = receiveNotification;
    }

    public boolean isDisplayInWidget() {
        return displayInWidget;
    }

    public void setDisplayInWidget(boolean displayInWidget) {
        this.displayInWidget = displayInWidget;
    }

    public boolean isServiceUp() {
        return isServiceUp;
    }

    public void setServiceUp(boolean serviceUp) {
        isServiceUp = serviceUp;
    }

    public Location getLocation() {
        // Never returns null. With no location set, it creates one at latitude 0, longitude 0,
        // with the line code as provider, and keeps it for later calls.
        if(location == null) {
            location = new Location(lineCode);
            location.setLongitude(0D);
            location.setLatitude(0D);
        }
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Flip origin and destination
     * @return opposite favourite
     */
    public FavouriteEntity formOpposite() {
        // The clone gets no id, stop codes or label, and its service flag is false, so saving it
        // adds a new row. FavouriteDataRepository.updateStopNames looks up any stop codes that are
        // null or empty.
        FavouriteEntity clone = new FavouriteEntity();
        clone.setLineCode(lineCode);
        clone.setOrigin(destination);
        clone.setDestination(origin);
        clone.setReceiveNotification(receiveNotification);

        // Notifications carry over only when both days and times are non-empty. For example, days
        // [Mon] with empty times turns them off. Days and times are copied only on the path that
        // keeps notifications on, so otherwise the clone's lists stay null.
        if(receiveNotification) {
            if(days == null || days.isEmpty()) clone.setReceiveNotification(false);
            else if(times == null || times.isEmpty()) clone.setReceiveNotification(false);
            else {
                clone.setDays(days);
                clone.setTimes(times);
            }
        }

        // Default for inverse route is true
        clone.displayInWidget = true;
        return clone;
    }
}
