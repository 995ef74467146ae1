/*
 * Serializable record of one tweet's creation time, id and text, kept as strings.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class TwitterFeed implements Serializable{
	private static final long serialVersionUID = -3393541701868969073L;
	public String created_at;
	public String id;
	public String text;
}
