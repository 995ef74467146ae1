/*
 * Plain holder for a station's name, address, town and stop codes.
 */
package com.torvonia.myline;

public class StationCodeInfo {
    public String locationName,locationAddress, lacrsLocationCode, townName, vNetStopCode;
}
