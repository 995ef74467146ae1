/*
 * Serializable record of one location, with every field kept as the raw text of the element filled
 * in by VLineDVLocationsHandler. Numbers, coordinates and paths are not parsed, so consumers must
 * convert gpsCoordinates and similar values themselves.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineDVLocation implements Serializable{
	private static final long serialVersionUID = -3160714964428649171L;
    public String gpsCoordinates;
    public String additionalInformation;
    public String address;
    public String admissionPrice;
    public String category;
    public String email;
    public String gettingThereDescription;
    public String gettingThereHeader;
    public String imageCredit;
    public String imagePath;
    public String localTransport;
    public String longDescription;
    public String moreInformation;
    public String openingHours;
    public String phone;
    public String region;
    public String shortDescription;
    public String specialConditions;
    public String specialOfferDescription;
    public String specialOfferHeader;
    public String thumbnailPath;
    public String title;
    public String videoPath;
    public String websiteURL;
}
