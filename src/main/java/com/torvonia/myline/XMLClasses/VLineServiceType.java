package com.torvonia.myline.XMLClasses;

/*
 * ServiceType as used throughout the VLINE API
 * 
 */
public enum VLineServiceType {
	
	/**
	 * Renaming a constant changes the string that name() and valueOf() use.
	 */
	Coach,
	Train,
	Train_Coach,
	Coach_Train
}
