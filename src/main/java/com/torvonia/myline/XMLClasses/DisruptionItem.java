/*
 * Serializable record of one disruption entry; each field holds the text of the element with the
 * same name.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class DisruptionItem implements Serializable{
	private static final long serialVersionUID = -4346423221929227031L;
	public String title;
	public String description;
	public String pubDate;
	public String guid;
	public String link;
}
