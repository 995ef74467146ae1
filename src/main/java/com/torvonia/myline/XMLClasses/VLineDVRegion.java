/*
 * Serializable region record whose toString returns its name, so list adapters display the name.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineDVRegion implements Serializable{
	private static final long serialVersionUID = 7198119672224500339L;
	public String regionID;
	public String regionName;
	public String displayOrder;
	
	public String toString(){
		return regionName;
	}
}
