/*
 * Parses a next-five-services XML response into a list of VLineNext5Service entries. Each element
 * start empties the text buffer, GetNext5ServicesResult opens the list, Service starts an entry,
 * and closing field tags store their text on that entry. Unlike the journeys handler, it returns
 * entries exactly as parsed, with no merging. load can restore the list from a cached handler
 * written no more than an hour before.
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

public class VLineNext5ServicesHandler extends VLineHandler implements Serializable {

	private static final long serialVersionUID = 6255791173669464731L;

	private ArrayList<VLineNext5Service> next5ServiceList;
	private VLineNext5Service next5Service;
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		buffer.setLength(0);

		if (localName.equals("GetNext5ServicesResult")) {
			next5ServiceList = new ArrayList<VLineNext5Service>();
		}
		else if (localName.equals("Service")) {
			next5Service = new VLineNext5Service();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("Service")) {
			next5ServiceList.add(next5Service);
		}else if(next5Service != null && localName.equals("Origin")){
			next5Service.origin = buffer.toString();
		}else if(next5Service != null && localName.equals("Destination")){
			next5Service.destination = buffer.toString();
		}else if(next5Service != null && localName.equals("DepartureTime")){
			next5Service.departureTime = buffer.toString();
		}else if(next5Service != null && localName.equals("ServiceType")){
			next5Service.serviceType = buffer.toString();
		}else if(next5Service != null && localName.equals("ServiceIdentifier")){
			next5Service.serviceIdentifier = buffer.toString();
		}else if(next5Service != null && localName.equals("OriginID")){
			next5Service.originID = Integer.parseInt(buffer.toString());
		}else if(next5Service != null && localName.equals("ServiceDirection")){
			next5Service.serviceDirection = buffer.toString();
		}
	}


	@Override
	public void characters(char[] ch, int start, int length) {
		this.buffer.append(ch, start, length);
	}

	/**
	 * Returns the live list, null until GetNext5ServicesResult is seen or a cache load succeeds.
	 */
	public ArrayList<VLineNext5Service> retrieveServiceList() {
		return next5ServiceList;
	}

	/**
	 * Returns true only after reading a VLineNext5ServicesHandler from a file no more than an hour
	 * old; failures are printed and leave the list as it was.
	 */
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

					if (obj instanceof VLineNext5ServicesHandler){
						VLineNext5ServicesHandler servicesHandler = (VLineNext5ServicesHandler) obj;
						this.next5ServiceList = servicesHandler.next5ServiceList;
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
