/*
 * Collects the journeys found for one favourite, together with an active flag, notification
 * messages and the favourite's id, and derives label text, direction and validity from the first
 * journey.
 */
package com.torvonia.data.source.next5;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Next5Entity {

    public static final String ERROR = "Could not get service information.";
    private boolean active;
    private List<JourneyEntity> journeys;
    private List<NotificationMessage> notificationMessages;

    private int favId;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void addJourney(JourneyEntity journeyEntity) {
        // The list is created only here, just before its first element is added, so whenever it is
        // non-null it holds at least one journey; isUp relies on this when it reads index 0.
        if(this.journeys == null) {
            this.journeys = new LinkedList<>();
        }
        this.journeys.add(journeyEntity);
    }

    public List<JourneyEntity> getJourneys() {
        return this.journeys == null ? Collections.emptyList() : this.journeys;
    }

    public String getServiceTypeForLabel() {
        if(this.journeys != null && this.journeys.size() > 0) {
            // Uses the first leg type of the first journey in lower case, so "Bus" becomes "bus";
            // with no journeys it falls back to "Train" as written, without lower-casing.
            return this.journeys.get(0).getTypes().get(0).toLowerCase();
        }else {
            return "Train";
        }
    }

    public boolean isUp() {
        return this.journeys != null && this.journeys.get(0) != null && this.journeys.get(0).isServiceUp();
    }

    /**
     * Being valid needs both the active flag and at least one journey.
     */
    public boolean isValid() {
        return this.isActive() && this.getJourneys().size() >= 1;
    }

    public int getFavId() {
        return favId;
    }

    public void setFavId(int favId) {
        this.favId = favId;
    }

    public void setNotificationMessages(List<NotificationMessage> notificationMessages) {
        this.notificationMessages = notificationMessages;
    }

    public List<NotificationMessage> getNotificationMessages() {
        return notificationMessages;
    }
}
