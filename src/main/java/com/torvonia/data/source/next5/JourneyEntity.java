/*
 * Groups the legs of one journey in order and answers journey-level questions from its ends.
 * Departure time, origin, service id, direction, platform and service destination come from the
 * first leg, while arrival time and destination come from the most recently added leg. The
 * constructor records the first leg and adds it to the list, and each later addLeg moves the last
 * pointer forward.
 */
package com.torvonia.data.source.next5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class JourneyEntity {

    private List<LegEntity> legs;

    private LegEntity first;
    private LegEntity last;
    private List<ServiceMessage> serviceMessages = new ArrayList<>();

    public JourneyEntity(LegEntity firstLegEntity) {
        this.first = firstLegEntity;
        this.last = firstLegEntity;
        addLeg(firstLegEntity);
    }

    public void addLeg(LegEntity leg) {
        if(this.legs == null) {
            this.legs = new LinkedList<>();
        }
        this.legs.add(leg);
        // Every added leg becomes the new last leg, so legs must be added in travel order for
        // arrival and destination to be right.
        this.last = leg;
    }

    public List<LegEntity> getLegs() {
        return this.legs == null ? Collections.emptyList() : this.legs;
    }

    public Date getDepartureTime() {
        return first.getDepTime();
    }

    public Date getArrivalTime() {
        return last.getArrivalTime();
    }

    public String getOrigin() {
        return first.getOrigin();
    }

    public String getDestination() {
        return last.getDestination();
    }

    public String getServiceId() {
        return first.getId();
    }

    public boolean isServiceUp() {
        return first.isUp();
    }

    public String getOriginPlatformNumber() {
        return first.getPlatform();
    }

    public List<String> getTypes() {
        List<String> types = new LinkedList<>();

        for(LegEntity legEntity : this.legs) {
            types.add(legEntity.getType());
        }
        return types;
    }

    /**
     * Gives the first leg's type, plus the last leg's type only when there are two or more legs;
     * for legs typed A, B, C the result is [A, C], and both entries are added even when they are
     * equal.
     */
    public List<String> getFirstAndLastTypes() {
        List<String> types = new LinkedList<>();

        types.add(first.getType());

        if(this.legs.size() > 1) {
            types.add(last.getType());
        }
        return types;
    }

    public String getServiceDestination() {
        return first.getServiceDest();
    }

    /**
     * Returns the same value as getDestination.
     */
    public String getFinalDestination() {
        return last.getDestination();
    }

    public List<ServiceMessage> getServiceMessages() {
        return serviceMessages;
    }

    public void setServiceMessages(List<ServiceMessage> serviceDisruptions) {
        this.serviceMessages = serviceDisruptions;
    }

    /**
     * True as soon as any leg is cancelled, whereas isAllLegsCancelled needs every leg to be
     * cancelled.
     */
    public boolean hasCancelledLeg() {
        for(LegEntity legEntity : this.legs) {
            if(legEntity.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllLegsCancelled() {
        for(LegEntity legEntity : this.legs) {
            if(!legEntity.isCancelled()) {
                return false;
            }
        }
        return true;
    }

}
