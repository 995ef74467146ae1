/*
 * Serializable fare quote with no logic, consisting of float fares, boolean availability and peak
 * flags, and strings for stop codes and vnetResponse. Names ending in _FirstClass or _Return pair
 * with the field of the same base name.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineFareQuote implements Serializable{
	private static final long serialVersionUID = 8977413899772631721L;
		
	/**
	 * Marks whether the fields ending in _Return apply.
	 */
	public boolean returnTrip;
	public float adultOffPeakFare;
	public float adultOffPeakFare_FirstClass;
	public float adultPeakFare;
	public float adultPeakFare_FirstClass;
	public float childFare;
	public float concessionOffPeakFare;
	public float concessionOffPeakFare_FirstClass;
	public float concessionPeakFare;
	public float concessionPeakFare_FirstClass;
	public String originVNETStopCode;
	public String destinationVNETStopCodes;
	public float familyTravellerAdultOffPeakFare;
	public float familyTravellerAdultPeakFare;
	public boolean familyTravellerAvailable;
	public boolean familyTravellerAvailable_Return;
	public float familyTravellerConcessionOffPeakFare;
	public float familyTravellerConcessionPeakFare;
	public boolean familyTravellerConcessionWeekendAvailable;
	public boolean familyTravellerConcessionWeekendAvailable_Return;
	public float familyTravellerConcessionWeekendFare;
	public float familyTravellerFare_FirstClass;
	public boolean firstClassAvailable;
	public boolean firstClassAvailable_Return;
	public boolean peakFareApplies;
	public boolean peakFareApplies_Return;
	public String vnetResponse;
}
