/*
 * Serializable record of one line's code, name and status colour, icon and text.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineStatusLine implements Serializable{
	private static final long serialVersionUID = 3136382253546320985L;
	public String lineCode;
	public String lineName;
	public String statusColour;
	public String statusIcon;
	public String statusText;

}
