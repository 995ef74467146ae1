/*
 * Serializable record of one Leg element; VLineNext5JourneysHandler merges legs whose
 * sessionTripId values are equal, ignoring case, into one entry.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineNext5Journey implements Serializable{

	private static final long serialVersionUID = -6006606414247444881L;

	public String origin;
	public String destination;
	public String departureTime;
	public String serviceType;
	public String serviceIdentifier;
	public Integer originID;
	public String serviceDirection;
	public String sessionTripId ;
}
