/*
 * Holds one stop of a service: arrival and departure times, the location's id and name, a type
 * string and the service identifier, all set once in the constructor and read back through
 * getters, with no setters.
 */
package com.torvonia.data.source.serivceStop;

import java.util.Date;

public class ServiceStopEntity {
    private Date arrivalTime;
    private Date departTime;
    private String locationId;
    private String locationName;
    private String type;
    private String serviceIdentifier;

    /**
     * Arguments are stored as given, with no null checks. The Date objects are kept by reference,
     * so a caller that later changes one also changes the time seen through this entity.
     */
    public ServiceStopEntity(Date arrivalTime,
                             Date departTime,
                             String locationId,
                             String locationName,
                             String type,
                             String serviceIdentifier) {
        this.arrivalTime = arrivalTime;
        this.departTime = departTime;
        this.locationId = locationId;
        this.locationName = locationName;
        this.type = type;
        this.serviceIdentifier = serviceIdentifier;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public Date getDepartTime() {
        return departTime;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getType() {
        return type;
    }

    public String getServiceIdentifier() {
        return serviceIdentifier;
    }
}
