/*
 * Holds the details of one service: id, origin, destination, platform, departure and arrival
 * times, a direction flag and a status string. Every field is set and read through plain
 * accessors, except the scheduled arrival time, which is only written and is read back through
 * getArrivalTime as a fallback.
 */
package com.torvonia.myline.model;

import java.util.Date;

public class PlatformService {

    /**
     * Suggested status values; setStatus takes any String, so status can hold other text or null.
     */
    public static final String STATUS_PLANNED = "Planned";
    public static final String STATUS_RUNNING = "Running";
    public static final String STATUS_ARRIVED = "Arrived";

    private String id;
    private String destination;
    private String platform;
    private Date deptTime;
    private Date arrivalTime;
    /**
     * Defaults to false until setUp is called.
     */
    private boolean up;
    private String origin;
    /**
     * Has no getter; it only surfaces through getArrivalTime when no actual arrival time is set.
     */
    private Date scheduledArrivalTime;

    private String status;

    public String getId() {
        return id;
    }

    public String getDestination() {
        return destination;
    }

    public String getPlatform() {
        return platform;
    }

    public Date getDeptTime() {
        return deptTime;
    }

    public boolean isUp() {
        return up;
    }

    public String getOrigin() {
        return origin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeptTime(Date deptTime) {
        this.deptTime = deptTime;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Date getArrivalTime() {
        // Example: with only setScheduledArrivalTime called, this returns the scheduled time; once
        // setArrivalTime gets a non-null Date, that value wins. Returns null if neither was set.
        if(arrivalTime == null) return scheduledArrivalTime;
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setScheduledArrivalTime(Date scheduledArrivalTime) {
        this.scheduledArrivalTime = scheduledArrivalTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
