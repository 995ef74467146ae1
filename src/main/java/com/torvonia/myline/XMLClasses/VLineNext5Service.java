/*
 * Serializable record of one Service element, with originID parsed to an integer and the other
 * fields kept as text.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineNext5Service implements Serializable{

	private static final long serialVersionUID = -6006606414247444881L;

    public String origin;
	public String destination;
	public String departureTime;
	public String serviceType;
	public String serviceIdentifier;
	public Integer originID;
	public String serviceDirection;
}
