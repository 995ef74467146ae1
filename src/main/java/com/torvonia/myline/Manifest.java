/*
 * Holds the app's custom permission names as string constants.
 */
package com.torvonia.myline;

public final class Manifest 
{
	public static final class permission 
	{
		public static final java.lang.String C2D_MESSAGE = "com.torvonia.myline.permission.C2D_MESSAGE";
		public static final java.lang.String MAPS_RECEIVE = "com.torvonia.myline.permission.MAPS_RECEIVE";

	}
}
