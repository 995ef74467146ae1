/*
 * Holds the details of one leg of a journey: times, end points, vehicle type, platform, direction,
 * service destination, status, vehicle consist, accessibility and bike space figures, messages and
 * a campaign. Every value is set once by the constructor and read through getters; there are no
 * setters, so no field is reassigned after construction.
 */
package com.torvonia.data.source.next5;

import java.util.Date;
import java.util.List;

public class LegEntity {
    private String id;
    private Date depTime;
    private Date arrivalTime;
    private String origin;
    private String destination;
    private String type;
    private String platform;
    /**
     * isUp returns this unchanged, so true marks an up service.
     */
    private boolean direction;
    private String serviceDest;
    private String serviceDestCode;
    /**
     * Filled from the constructor's serviceDisruptions argument.
     */
    private List<ServiceMessage> serviceMessages;
    private String serviceStatus;
    private String consistType;
    private String consistVehicles;
    private int consistCount;
    private boolean isLiveConsistInfo;
    private int accessibilitySpaceCount;
    private int bikeSpaceCount;
    private boolean isAccessibilityAvailable;
    private boolean isBikeSpacesAvailable;
    private CampaignEntity campaignEntity;

    /**
     * Many Strings, booleans and ints sit side by side here, so a swapped pair such as
     * isLiveConsistInfo and isAccessibilityAvailable still compiles. Unlike the field order, each
     * availability flag comes before its own space count.
     */
    public LegEntity(String id, Date depTime, Date arrivalTime, String origin, String destination,
                     String type, String platform, boolean direction, String serviceDest,
                     String serviceDestCode, List<ServiceMessage> serviceDisruptions,
                     String serviceStatus, String consistType, String consistVehicles,
                     int consistCount, boolean isLiveConsistInfo, boolean isAccessibilityAvailable,
                     int accessibilitySpaceCount, boolean isBikeAvailable, int bikeSpaceCount,
                     CampaignEntity campaignEntity) {
        this.id = id;
        this.depTime = depTime;
        this.arrivalTime = arrivalTime;
        this.origin = origin;
        this.destination = destination;
        this.type = type;
        this.platform = platform;
        this.direction = direction;
        this.serviceDest = serviceDest;
        this.serviceDestCode = serviceDestCode;
        this.serviceMessages = serviceDisruptions;
        this.serviceStatus = serviceStatus;
        this.consistType = consistType;
        this.consistVehicles = consistVehicles;
        this.consistCount = consistCount;
        this.isLiveConsistInfo = isLiveConsistInfo;
        this.accessibilitySpaceCount = accessibilitySpaceCount;
        this.bikeSpaceCount = bikeSpaceCount;
        this.isAccessibilityAvailable = isAccessibilityAvailable;
        // The isBikeAvailable argument fills the isBikeSpacesAvailable field.
        this.isBikeSpacesAvailable = isBikeAvailable;
        this.campaignEntity = campaignEntity;
    }

    public String getId() {
        return id;
    }

    public Date getDepTime() {
        return depTime;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getType() {
        return type;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isUp() {
        return direction;
    }

    public String getServiceDest() {
        return serviceDest;
    }

    public String getServiceDestCode() {
        return serviceDestCode;
    }

    public List<ServiceMessage> getServiceMessages() {
        return serviceMessages;
    }

    /**
     * Returns the raw status text that isCancelled compares.
     */
    public String getStatus() {
        return serviceStatus;
    }

    /**
     * Matches the status exactly and case-sensitively against "Cancelled", so any other text,
     * including a different case, counts as not cancelled; the status must be non-null when this
     * is called.
     */
    public boolean isCancelled() {
        return this.serviceStatus.equals("Cancelled");
    }

    public String getConsistType() {
        return consistType;
    }

    public String getConsistVehicles() {
        return consistVehicles;
    }

    public boolean isLiveConsistInfo() {
        return isLiveConsistInfo;
    }

    public int getConsistCount() {
        return consistCount;
    }

    public int getAccessibilitySpaceCount() {
        return accessibilitySpaceCount;
    }

    public int getBikeSpaceCount() {
        return bikeSpaceCount;
    }

    public boolean isAccessibilityAvailable() {
        return isAccessibilityAvailable;
    }

    public boolean isBikeSpacesAvailable() {
        return isBikeSpacesAvailable;
    }

    public CampaignEntity getCampaignEntity() {
        return campaignEntity;
    }
}
