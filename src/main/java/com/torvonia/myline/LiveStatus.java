/*
 * Holds one service's live status: its name, a disruption list that starts empty, and flags for
 * current and previous disruption.
 */
package com.torvonia.myline;

import com.torvonia.myline.XMLClasses.DisruptionItem;

import java.util.ArrayList;

public class LiveStatus {
	
	public String serviceName;
	ArrayList<DisruptionItem> disruptions;
	public boolean isDisruption = false;
	public boolean isPreviousDisruption = false;
	
	LiveStatus(String serviceName) {
		
		this.serviceName = serviceName;
		this.disruptions = new ArrayList<DisruptionItem>();
		
	}

}
