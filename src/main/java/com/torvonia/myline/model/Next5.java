/*
 * Holds the departure board for one saved favourite: its label and stops, the feed's journeys
 * split into departed and upcoming services, notification messages, and a load state. An instance
 * starts in STATE_INITIALISED when built from the favourite alone. When built from a feed entity,
 * an inactive feed or an empty journey list gives STATE_ERROR. setServiceDetails and setError
 * change the state later. The widget helpers read the first two upcoming journeys. Two boards are
 * equal when their favourite ids match.
 */
package com.torvonia.myline.model;

import android.content.Context;
import android.location.Location;

import com.valrarix.utilities.DateUtils;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.next5.JourneyEntity;
import com.torvonia.data.source.next5.Next5Entity;
import com.torvonia.data.source.next5.NotificationMessage;
import com.torvonia.data.source.next5.ServiceMessage;
import com.torvonia.myline.utils.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Next5 {

    public static final int STATE_INITIALISED = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = -1;

    /**
     * Favourite id taken from the entity's Long. It is the only field equals compares.
     */
    private final int favId;
    private int state;
    private String errorMessage;
    private boolean isActive;
    private String label;
    private String origin;
    private Location originLocation;
    private String destination;
    /**
     * The unsplit list last passed to setServiceDetails, in feed order. Null until that call.
     */
    @Deprecated
    private List<Journey> journeys;
    /**
     * Both split lists are created lazily by their getters, since neither constructor sets them.
     */
    private List<Journey> next5Journeys;
    private List<Journey> previous5Journeys;
    private List<NotificationMessage> serviceMessages;

    /**
     * The defaults mean no departure text and no severity icon. The fields keep these values when
     * there is no upcoming journey.
     */
    public static class WidgetDeparteureDetails {
        public String current = "";
        public String next = "";
        public int currentCode = 0;
        public int nextCode = 0;
    }


    /**
     * Needs the favourite's id to be non-null, since intValue is called on it.
     */
    public static Next5 mapToInitiateState(FavouriteEntity favouriteEntity) {
        return new Next5(favouriteEntity.getId().intValue(), favouriteEntity.getLabel(),
                favouriteEntity.getOrigin(), favouriteEntity.getLocation(), favouriteEntity.getDestination());
    }

    public static Next5 map(Next5Entity next5Entity, FavouriteEntity favouriteEntity) {
        return new Next5(favouriteEntity.getId().intValue(), favouriteEntity.getLabel(), favouriteEntity.getOrigin(),
                favouriteEntity.getLocation(), favouriteEntity.getDestination(), next5Entity);
    }

    private Next5(int favId, String label, String origin, Location location, String destination) {
        this.favId = favId;
        this.label = label;
        this.origin = origin;
        this.originLocation = location;
        this.destination = destination;
        this.isActive = false;
        this.serviceMessages = new ArrayList<>();
        this.state = STATE_INITIALISED;
    }

    private Next5(int favId, String label, String origin, Location location, String destination, Next5Entity next5Entity) {
        this.favId = favId;
        this.label = label;
        this.origin = origin;
        this.originLocation = location;
        this.destination = destination;
        this.isActive = next5Entity.isActive();
        // A null message list from the feed becomes an empty one, so getServiceMessages does not
        // return null here.
        this.serviceMessages = next5Entity.getNotificationMessages() == null?
                new ArrayList<>() : next5Entity.getNotificationMessages();

        List<JourneyEntity> journeyEntities = next5Entity.getJourneys();

        // An inactive feed, or a null or empty journey list, gives STATE_ERROR with a fixed
        // message and leaves both split lists unset.
        if (!next5Entity.isActive() || journeyEntities == null || journeyEntities.size() <= 0) {
            this.state = STATE_ERROR;
            this.errorMessage = "Could not get service information.";
        }
        else {
            this.state = STATE_SUCCESS;

            List<Journey> journeys = new LinkedList<>();
            for (JourneyEntity journeyEntity : journeyEntities) {
                journeys.add(Journey.map(journeyEntity));
            }

            // Splitting and sorting happen in setServiceDetails, which sets STATE_SUCCESS again.
            setServiceDetails(journeys, next5Entity.getNotificationMessages(), next5Entity.isActive());
        }
    }

    /**
     * Rebuilds both split lists from scratch against one reading of the clock. A journey leaving
     * before now goes to previous; one leaving exactly now or later goes to next. Each list is
     * then sorted earliest first. The call sets STATE_SUCCESS even when journeys is empty, and
     * errorMessage keeps any earlier value.
     */
    public void setServiceDetails(List<Journey> journeys, List<NotificationMessage> serviceMessages, boolean isActive) {

        this.getPrevious5Journey().clear();
        this.getNext5Journey().clear();
        this.serviceMessages = serviceMessages == null ? new ArrayList<>() : serviceMessages;
        this.isActive = isActive;
        this.journeys = journeys;

        final Date now = new Date();
        for (Journey journey : journeys) {
            if (journey.getDepartTime().before(now)) {
                this.getPrevious5Journey().add(journey);
            }
            else {
                this.getNext5Journey().add(journey);
            }
        }

        sortJourneysByDepTime(getPrevious5Journey(), true);
        sortJourneysByDepTime(getNext5Journey(), true);

        this.state = STATE_SUCCESS;
    }

    public void setError(String message) {
        this.state = STATE_ERROR;
        // A null message falls back to a default text.
        this.errorMessage = message == null ? "Can not get service information." : message;
    }

    public int getFavId() {
        return favId;
    }

    public int getState() {
        return state;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLabel() {
        return label;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public List<NotificationMessage> getServiceMessages() {
        return serviceMessages;
    }

    @Deprecated
    public List<Journey> getJourneys() {
        // Returns a new list, so changes by callers leave the stored list alone. It is empty
        // rather than null before any journeys are set.
        return journeys == null ? new ArrayList<>() : new ArrayList<>(journeys);
    }

    @Deprecated
    public Journey getJourney(int index) {
        return journeys != null && journeys.size() > index? journeys.get(index) : null;
    }

    public List<Journey> getPrevious5Journey() {
        if (previous5Journeys == null) {
            previous5Journeys = new ArrayList<>();
        }
        return previous5Journeys;
    }

    public List<Journey> getNext5Journey() {
        if (next5Journeys == null) {
            next5Journeys = new ArrayList<>();
        }
        return next5Journeys;
    }

    public ServiceType getServiceType() {
        if (this.getNext5Journey().isEmpty()) return null;
        // Takes the first service type of the earliest upcoming journey. Returns null when nothing
        // is upcoming.
        ServiceType serviceType = this.getNext5Journey().get(0).getServiceTypes().get(0);
        return serviceType;
    }

    public Location getOriginLocation() {
        return originLocation;
    }

    public boolean expired() {
        // The split is only redone in setServiceDetails, so as time passes the earliest upcoming
        // journey can already have left. This method reports that case.
        return getState() == STATE_SUCCESS && !getNext5Journey().isEmpty() && this.getNext5Journey().get(0).getLeavingTimeInMilliseconds() < 0;
    }

    public boolean isPendingForPlatformDetail() {
        // Checked only in the success state, only while the earliest upcoming service has not
        // left, and only for the one origin named here, compared ignoring case.
        if (getState() == STATE_SUCCESS && !expired() && this.getOrigin().equalsIgnoreCase("Melbourne, Southern Cross")) {
            // Pending while a service leaving within 30 minutes has no platform yet
            for (Journey journey : this.getNext5Journey()) {
                if ((journey.getPlatform() == null || journey.getPlatform().isEmpty()) &&
                        journey.getLeavingTimeInMinutes() < 30){
                    return true;
                }
            }
        }
        return false;
    }

    public String getLabelForWidget() {
        if (this.label == null || this.label.isEmpty()) {
            // Used when there is no label. For example, with destination Geelong, a STATION
            // service gives "Train to Geelong", while any other type, or no upcoming journey,
            // gives "Coach to Geelong".
            return (getServiceType() == ServiceType.STATION ? "Train" : "Coach") + " to " + getDestination();
        }
        return this.label;
    }

    public int getServiceTypeResIdForWidget() {
        // -1 here means no upcoming journey, which is distinct from the 0 that Journey returns for
        // an unmapped service type.
        if (this.getNext5Journey().isEmpty()) return -1;
        return this.getNext5Journey().get(0).getServiceTypeResIdForWidget();
    }

    public WidgetDeparteureDetails getDepartureDetailForWidget(Context context) {
        WidgetDeparteureDetails result = new WidgetDeparteureDetails();
        // Reads the 24-hour preference from the app's data store to choose between the "HH:mm" and
        // "hh:mm a" patterns.
        boolean timeFormat24Hrs = Application.get(context).getDataStore().is24HourTimeFormat();

        if (!this.getNext5Journey().isEmpty()) {
            Date departTime = this.getNext5Journey().get(0).getDepartTime();
            result.current = "Dep " + DateUtils.ToString(departTime, timeFormat24Hrs ? "HH:mm" : "hh:mm a");

            // Severity icons come from each journey's highest-severity message. Without a message
            // the code stays 0.
            ServiceMessage serviceMessage = this.getNext5Journey().get(0).getHighestSeverityMessage();
            if (serviceMessage != null) {
                result.currentCode = ServiceNotificationSeverity.FromCode(serviceMessage.getSeverityCode()).getResId();
            }

            if (this.getNext5Journey().size() > 1) {
                result.next = "Next service: " +
                        DateUtils.ToString(this.getNext5Journey().get(1).getDepartTime(), timeFormat24Hrs ? "HH:mm" : "hh:mm a");
                ServiceMessage serviceMessage2 = this.getNext5Journey().get(1).getHighestSeverityMessage();
                if (serviceMessage2 != null) {
                    result.nextCode = ServiceNotificationSeverity.FromCode(serviceMessage2.getSeverityCode()).getResId();
                }
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Next5) {
            // Only the favourite id is compared, so two boards for the same favourite holding
            // different data are equal.
            return ((Next5)obj).getFavId() == favId;
        }
        return false;
    }

    private void sortJourneysByDepTime(List<Journey> journeys, boolean ascending) {
        // ascending true orders earliest first. Collections.sort is stable, so journeys with the
        // same depart time keep their feed order.
        Collections.sort(journeys, (o1, o2) -> {
            Date departTime1 = o1.getDepartTime();
            Date departTime2 = o2.getDepartTime();
            long millis1 = departTime1.getTime();
            long millis2 = departTime2.getTime();
            return ascending? Long.compare(millis1, millis2) : Long.compare(millis2, millis1);
        });
    }
}
