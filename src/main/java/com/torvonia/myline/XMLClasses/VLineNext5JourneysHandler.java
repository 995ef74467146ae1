/*
 * Parses a next-five-journeys XML response into VLineNext5Journey legs and a notification message,
 * then presents the legs of one trip as a single journey. The SAX callbacks share a text buffer
 * that is emptied at every element start. GetNext5JourneysResult opens the list, Leg starts a new
 * leg, and closing field tags copy their text onto the current leg. load can replace the parsed
 * legs with those from a cached handler no more than an hour old.
 */
package com.torvonia.myline.XMLClasses;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VLineNext5JourneysHandler extends VLineHandler implements Serializable {

	private static final long serialVersionUID = 6255791173669464731L;

	private ArrayList<VLineNext5Journey> next5JourneyList;
	private VLineNext5Journey next5Journey;
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Text of the NotificationMessage element, or empty when it has none; load does not restore it
	 * from the cache.
	 */
	private String notificationMessage;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		buffer.setLength(0);

		if (localName.equals("GetNext5JourneysResult")) {
			next5JourneyList = new ArrayList<VLineNext5Journey>();
		}
		else if (localName.equals("Leg")) {
			next5Journey = new VLineNext5Journey();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("Leg")) {
			next5JourneyList.add(next5Journey);
		}else if(next5Journey != null && localName.equals("Origin")){
			next5Journey.origin = buffer.toString();
		}else if(next5Journey != null && localName.equals("Destination")){
			next5Journey.destination = buffer.toString();
		}else if(next5Journey != null && localName.equals("DepartureTime")){
			next5Journey.departureTime = buffer.toString();
		}else if(next5Journey != null && localName.equals("ServiceType")){
			next5Journey.serviceType = buffer.toString();
		}else if(next5Journey != null && localName.equals("ServiceIdentifier")){
			next5Journey.serviceIdentifier = buffer.toString();
		}else if(next5Journey != null && localName.equals("OriginID")){
			// OriginID text must be an integer, or Integer.parseInt throws NumberFormatException
			// out of the parse.
			next5Journey.originID = Integer.parseInt(buffer.toString());
		}else if(next5Journey != null && localName.equals("ServiceDirection")){
			next5Journey.serviceDirection = buffer.toString();
		}else if(next5Journey != null && localName.equals("SessionTripID")){
			next5Journey.sessionTripId = buffer.toString();
		}else if(localName.equals("NotificationMessage")){
			if(buffer != null && !buffer.toString().equalsIgnoreCase("")){
			    setNotificationMessage(buffer.toString());
			} else {
				setNotificationMessage("");
			}
		}
	}


	@Override
	public void characters(char[] ch, int start, int length) {
		this.buffer.append(ch, start, length);
	}

	// Legs sharing a session trip id are merged into one entry
	public ArrayList<VLineNext5Journey> retrieveJourneyList() {
		// Walks the legs in parse order. A leg that matches an earlier entry takes that entry's
		// origin, service identifier and departure time, adds its own service type after the
		// earlier one's with an underscore, and replaces the entry at the end of the list.
		// Example: legs with trip id 7 and types Train then Coach give one entry with type
		// Train_Coach, the first leg's origin and departure, and the second leg's destination.
		ArrayList<VLineNext5Journey> finalJourneyList = new ArrayList<VLineNext5Journey>();
		VLineNext5Journey tempJourney;
		for(VLineNext5Journey next5Journey:next5JourneyList){
			tempJourney = isAlreadyIncluded(finalJourneyList,next5Journey);
			if(tempJourney!=null){
				// These assignments change the parsed leg objects themselves, so next5JourneyList
				// holds the merged values afterwards.
				next5Journey.origin = tempJourney.origin;
				next5Journey.serviceIdentifier = tempJourney.serviceIdentifier;
				next5Journey.departureTime = tempJourney.departureTime;
				next5Journey.serviceType = tempJourney.serviceType + "_" + next5Journey.serviceType;
				// remove matches by equals, which the journey class does not override, so the
				// entry that was found is the one removed.
				finalJourneyList.remove(tempJourney);
				finalJourneyList.add(next5Journey);
			}
			else{
				finalJourneyList.add(next5Journey);
			}
		}
		return finalJourneyList;
	}

	/**
	 * Linear search that returns the first entry whose sessionTripId equals the leg's, ignoring
	 * case, or null when none does or the list is empty; resetting to null on each mismatch stops
	 * the last entry checked from being returned.
	 */
	private VLineNext5Journey isAlreadyIncluded(ArrayList<VLineNext5Journey> finalJourneyList, VLineNext5Journey next5Journey){
		VLineNext5Journey tempNext5Journey =null;
		for(Iterator<VLineNext5Journey> iterator = finalJourneyList.iterator();iterator.hasNext();){
			tempNext5Journey = iterator.next();
			if(tempNext5Journey.sessionTripId.equalsIgnoreCase(next5Journey.sessionTripId)){
				break;
			}
			else{
				tempNext5Journey = null;
			}
		}
		return tempNext5Journey;
	}

	public boolean load(String filesDir, String filename) {
		boolean loaded = false;

		String path = filesDir + "/" + filename;
		File file = new File(filesDir, filename);
		if(file.exists()){
			boolean isFileOutOfDate = isFileOutOfDate(file);
			Log.v("Next5List", "isFileOutOfDate: " + isFileOutOfDate);

			if(!isFileOutOfDate){
				FileInputStream f_in = null;
				try {
					f_in = new FileInputStream (path);
					ObjectInputStream obj_in = new ObjectInputStream (f_in);

					Object obj = obj_in.readObject();

					if (obj instanceof VLineNext5JourneysHandler){
						VLineNext5JourneysHandler journeysHandler = (VLineNext5JourneysHandler) obj;
						this.next5JourneyList = journeysHandler.next5JourneyList;
						loaded = true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					closeStream(f_in);
				}
			}

		}
		return loaded;
	}


	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}
}
