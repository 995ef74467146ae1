/*
 * Collects the fields a service-detail view needs into one Serializable object. It is built either
 * from a Journey paired with its Next5, or from a PlatformService. The Journey path takes origin
 * and destination from the Next5 and passes on the journey's own message and leg lists. The
 * PlatformService path has no messages or legs, so it gets empty lists rather than null.
 */
package com.torvonia.myline.model;

import com.torvonia.data.source.next5.ServiceMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JourneyWithDetail implements Serializable{
    private String serviceId;
    private String origin;
    private String destination;
    private Date departTime;
    private String platform;
    private List<ServiceMessage> serviceMessages;
    private List<Leg> legs;

    private JourneyWithDetail(String serviceId, String origin, String destination, Date departTime, String platform, List<ServiceMessage> serviceMessages, List<Leg> legs) {
        this.serviceId = serviceId;
        this.origin = origin;
        this.destination = destination;
        this.departTime = departTime;
        this.platform = platform;
        this.serviceMessages = serviceMessages;
        this.legs = legs;
    }

    /**
     * Next5 supplies origin and destination, which Next5.map takes from the favourite entity
     * rather than from the service.
     */
    public static JourneyWithDetail map(Journey journey, Next5 next5) {
        return new JourneyWithDetail(journey.getServiceId(), next5.getOrigin(), next5.getDestination(),
                journey.getDepartTime(), journey.getPlatform(), journey.getServiceMessages(), journey.getLegs());
    }

    /**
     * Keeps the service's id, depart time and platform. The two lists are new and empty, so
     * callers can iterate without null checks.
     */
    public static JourneyWithDetail map(PlatformService journey) {
        return new JourneyWithDetail(journey.getId(), journey.getOrigin(), journey.getDestination(),
                journey.getDeptTime(), journey.getPlatform(), new ArrayList<>(), new ArrayList<>());
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public Date getDepartTime() {
        return departTime;
    }

    public String getPlatform() {
        return platform;
    }

    public List<ServiceMessage> getServiceMessages() {
        return serviceMessages;
    }

    public List<Leg> getLegs() {
        return legs;
    }
}
