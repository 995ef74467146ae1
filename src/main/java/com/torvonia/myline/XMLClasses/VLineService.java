/*
 * Serializable record of a single service in which every attribute, including times, flags, ids
 * and sequence, is held as a string rather than a parsed value, so readers must convert any value
 * they compare or compute with.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineService implements Serializable{
	
	private static final long serialVersionUID = -6657543880282035100L;
	
	public String serviceID;
	public String sessionTripID;
	public String disabledAccess;
	public String sleeping;
	public String catering;
	public String reservationAvailable;
	public String reservationRequired;
	public String comments;
	public String firstClass;
	public String isPeak;
	public String origin;
	public String destination; 
	public String departureTime;
	public String arrivalTime;
    public String duration;
    public String serviceType;
    public String serviceIdentifier;
    public String originID;
    public String originVNetStopCode;
    public String destinationID; 
    public String destinationVNetStopCode;
    public String sequence;
}
