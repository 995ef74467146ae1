/*
 * Turns an all-locations XML response into a list of VLineLocation entries. Each element start
 * empties the text buffer, GetAllLocationsResult opens the list, and each Location starts a new
 * entry. Closing child elements copy their text unchanged onto that entry, and closing Location
 * appends it. load swaps in the list from a cached serialized handler no more than an hour old.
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VLineLocationsHandler extends VLineHandler implements Serializable {

	private static final long serialVersionUID = -8461737038985980720L;

	private ArrayList<VLineLocation> locationList;
	private VLineLocation location;
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		buffer.setLength(0);

		if (localName.equals("GetAllLocationsResult")) {
			locationList = new ArrayList<VLineLocation>();
		}
		else if (localName.equals("Location")) {
			location = new VLineLocation();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("Location")) {
			// Field elements write into the most recently started entry, so they must appear
			// inside a Location for their values to reach the right entry.
			locationList.add(location);
		}else if(localName.equals("GPSLatitude")){
			location.gpsLatitude = buffer.toString();
		}else if(localName.equals("GPSLongitude")){
			location.gpsLongitude = buffer.toString();
		}else if(localName.equals("Line")){
			location.line = buffer.toString();
		}else if(localName.equals("LocationName")){
			location.locationName = buffer.toString();
		}else if(localName.equals("StopType")){
			location.stopType = buffer.toString();
		}
	}


	@Override
	public void characters(char[] ch, int start, int length) {
		this.buffer.append(ch, start, length);
	}

	/**
	 * Returns the live list, null before GetAllLocationsResult has been seen or a cache has been
	 * loaded.
	 */
	public ArrayList<VLineLocation> retrieveLocationList() {
		return locationList;
	}

	/**
	 * False when the file is missing, older than one hour, not a VLineLocationsHandler or
	 * unreadable; on success only the location list is copied over.
	 */
	public boolean load(String filesDir, String filename) {
		boolean loaded = false;

		String path = filesDir + "/" + filename;
		File file = new File(filesDir, filename);
		if(file.exists()){
			boolean isFileOutOfDate = isFileOutOfDate(file);
			Log.v("category", "isFileOutOfDate: " + isFileOutOfDate);

			if(!isFileOutOfDate){
				FileInputStream f_in = null;
				try {
					f_in = new FileInputStream (path);
					ObjectInputStream obj_in = new ObjectInputStream (f_in);

					Object obj = obj_in.readObject();

					if (obj instanceof VLineLocationsHandler){
						VLineLocationsHandler locationsHandler = (VLineLocationsHandler) obj;
						this.locationList = locationsHandler.locationList;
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
}
