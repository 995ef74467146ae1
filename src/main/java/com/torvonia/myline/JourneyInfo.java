/*
 * Journey details built up across screens: the endpoints, dates, passenger counts and the chosen
 * outward and return services. The object is Serializable so it can travel as an intent extra, and
 * clear returns it to its empty state.
 */
package com.torvonia.myline;

import com.torvonia.myline.XMLClasses.VLineService;

import java.io.Serializable;

public class JourneyInfo implements Serializable
{	
	private static final long serialVersionUID = 1281673261182894612L;

    public String serviceOrigin;
	public String serviceDestination;
	public String serviceDepartureDate;
	public String serviceReturnDate;
	public boolean isOneway; 
	
	/**
	 * Passenger counts for each fare category. All start at zero.
	 */
	public int fullFareCount;
	public int concessionCount;	
	public int child416Count;
	public int child03Count;
	
	public VLineService outwardService;
	public VLineService returnService;
	
	public JourneyInfo()
	{
		clear();
	}
	
	public void clear()
	{
		serviceOrigin = null; 
		serviceDestination = null;
		serviceDepartureDate = null;
		serviceReturnDate = null;
		isOneway = false;
		
		fullFareCount = 0;
		concessionCount = 0;	
		child416Count = 0;
		child03Count = 0;
		
		outwardService = null;
		returnService = null;
	}
}
