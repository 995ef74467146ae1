/*
 * Serializable record of one Location element, with coordinates and all other values kept as the
 * text received.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineLocation implements Serializable{

	private static final long serialVersionUID = 3350045903231548099L;

	public String gpsLatitude;
	public String gpsLongitude;
	public String line;
	public String locationName;
	public String stopType;

}
