/*
 * A saved favourite line: line name, home and destination stations, travel direction, and travel
 * days and times as strings.
 */
package com.torvonia.myline;

import java.io.Serializable;
import java.util.ArrayList;

public class FavouriteLine implements Serializable
{
    public enum BoudType
    {
    	BOUND_INBOUND,
    	BOUND_OUTBOUND,
    	BOUND_UNKNOWN,
    	BOUND_ERROR
    }

	public String lineName = null;
	public String homeStationName = null;
	public String destinationStationName = null;
	public BoudType boundType = BoudType.BOUND_UNKNOWN;
	public ArrayList<String> travelDays;
	public ArrayList<String> travelTimes;
	
	private static final long serialVersionUID = -4519057782515839530L;	
	
	public FavouriteLine()
	{
		// Field initializers run before this body, so travelDays is always null here and both
		// lists are always created. Deserialization skips this constructor and restores the lists
		// from the stream.
		if(travelDays == null)
		{
			travelDays = new ArrayList<String>(); 
			travelTimes = new ArrayList<String>(); 
		}
	};
	
}
