/*
 * Serializable record of one stop on a service; times and the stop sequence are stored as strings.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineServiceStop implements Serializable{

	private static final long serialVersionUID = 1185537828863108806L;

	public String locationName;
	public String arrivalTime;
	public String departureTime;
	public String serviceType;
	public String serviceIdentifier;
	public String stopSequence;
}
