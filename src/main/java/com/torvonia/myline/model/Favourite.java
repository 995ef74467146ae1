/*
 * Holds a saved trip between two stations on a line, with the user's label, times and days, and
 * whether it sends notifications and appears in the widget. It converts to and from the storage
 * entity through map and toEntity, and moves between Android components through the Parcelable
 * methods. formOpposite derives the return trip. isNew is true for favourites built fresh, false
 * for ones mapped from an entity, and otherwise whatever the parcel or setNew gives.
 */
package com.torvonia.myline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvonia.data.source.favourite.FavouriteEntity;

import java.util.ArrayList;
import java.util.List;

public class Favourite implements Parcelable {
    /**
     * Defaults to true, so a favourite from the no-arg constructor counts as new. The entity
     * constructor sets it to false.
     */
    private boolean isNew = true;
    private String label;
    private String lineCode;
    private String origin;
    private String destination;
    private List<String> times;
    private List<String> days;
    private boolean receivedNotification;
    /**
     * Defaults to true, so fresh favourites appear in the widget unless turned off.
     */
    private boolean displayInWidget = true;

    public Favourite() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The three booleans travel as
     * bytes, and any non-zero byte reads as true. Changing the order on one side alone would shift
     * every later field.
     */
    protected Favourite(Parcel in) {
        isNew = in.readByte() != 0;
        label = in.readString();
        lineCode = in.readString();
        origin = in.readString();
        destination = in.readString();
        times = in.createStringArrayList();
        days = in.createStringArrayList();
        receivedNotification = in.readByte() != 0;
        displayInWidget = in.readByte() != 0;
    }

    public static final Creator<Favourite> CREATOR = new Creator<Favourite>() {
        @Override
        public Favourite createFromParcel(Parcel in) {
            return new Favourite(in);
        }

        @Override
        public Favourite[] newArray(int size) {
            return new Favourite[size];
        }
    };

    /**
     * Takes the entity's lists as returned, without copying them here, and marks the result as not
     * new.
     */
    private Favourite(FavouriteEntity favouriteEntity) {
        label = favouriteEntity.getLabel();
        lineCode = favouriteEntity.getLineCode();
        origin = favouriteEntity.getOrigin();
        destination = favouriteEntity.getDestination();
        times = favouriteEntity.getTimes();
        days = favouriteEntity.getDays();
        receivedNotification = favouriteEntity.isReceiveNotification();
        displayInWidget = favouriteEntity.isDisplayInWidget();
        isNew = false;
    }

    public static Favourite map(FavouriteEntity favouriteEntity) {
        return new Favourite(favouriteEntity);
    }

    /**
     * Builds the return trip: origin and destination swapped, same line. Label and times are never
     * copied. Days are copied only when notifications are on, into a list of its own, so removing a
     * day from the return trip leaves this one's days. The result is always new (isNew true).
     */
    public Favourite formOpposite() {
        Favourite oppositeFavourite = new Favourite();
        oppositeFavourite.setOrigin(this.destination);
        oppositeFavourite.setDestination(this.origin);
        oppositeFavourite.setLineCode(this.lineCode);
        if (this.receivedNotification) {
            oppositeFavourite.setReceivedNotification(true);
            oppositeFavourite.setDays(new ArrayList<>(this.days));
        }
        return oppositeFavourite;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(label);
        dest.writeString(lineCode);
        dest.writeString(origin);
        dest.writeString(destination);
        dest.writeStringList(times);
        dest.writeStringList(days);
        dest.writeByte((byte) (receivedNotification ? 1 : 0));
        dest.writeByte((byte) (displayInWidget ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getLineCode() {
        return lineCode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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

    public List<String> getTimes() {
        return times;
    }

    public void setTimes(List<String> times) {
        this.times = times;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public boolean isReceivedNotification() {
        return receivedNotification;
    }

    public void setReceivedNotification(boolean receivedNotification) {
        this.receivedNotification = receivedNotification;
    }

    public boolean isDisplayInWidget() {
        return displayInWidget;
    }

    public void setDisplayInWidget(boolean displayInWidget) {
        this.displayInWidget = displayInWidget;
    }

    /**
     * Days and times are written only when notifications are on, each as a fresh list, and null
     * lists are skipped. Otherwise the entity keeps whatever its constructor gave it. isNew is not
     * stored.
     */
    public FavouriteEntity toEntity() {
        FavouriteEntity favouriteEntity = new FavouriteEntity();
        favouriteEntity.setLabel(label);
        favouriteEntity.setLineCode(lineCode);
        favouriteEntity.setOrigin(origin);
        favouriteEntity.setDestination(destination);
        favouriteEntity.setReceiveNotification(receivedNotification);
        favouriteEntity.setDisplayInWidget(displayInWidget);
        if (receivedNotification) {
            if (days != null) favouriteEntity.setDays(new ArrayList<>(days));
            if (times != null) favouriteEntity.setTimes(new ArrayList<>(times));
        }
        return favouriteEntity;
    }
}
