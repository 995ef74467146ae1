/*
 * Serializable record of one news item; each field holds element text, with imageUrl taken from
 * the image element.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class NewsFeed implements Serializable{
	private static final long serialVersionUID = 2503796718001363848L;
	public String title;
	public String link;
	public String description;
	public String category;
	public String imageUrl;
	public String guid;
	public String pubDate;
	public String source;
}
