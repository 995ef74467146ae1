/*
 * Builds a list of service stops from a SAX parse of a stops response, or restores that list from
 * a saved copy of this handler. startElement clears the shared text buffer and opens a new list or
 * a new stop, characters collects element text, and endElement copies the buffered text into the
 * current stop or appends the finished stop to the list. The list stays null until a
 * GetJourneyStopsResult or GetServiceStopsResult element starts or load succeeds.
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

public class VLineServiceStopsHandler extends VLineHandler implements Serializable {

	private static final long 		serialVersionUID = -4022874041154422684L;
	
	/**
	 * Stop currently being filled; it stays null until the first Stop element starts, which is
	 * what the null checks in endElement test.
	 */
	private VLineServiceStop 		serviceStops;
    /**
     * Gathers text across characters calls, since SAX may deliver one element's text in several
     * pieces.
     */
    private StringBuffer 			buffer = new StringBuffer();
    private ArrayList<VLineServiceStop> serviceStopsList;
    
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException
    {
        // Clearing on every start tag leaves only the text after the latest start, so a leaf
        // element's value is not mixed with earlier text.
        buffer.setLength(0);
        if (localName.equals("GetJourneyStopsResult") || localName.equals("GetServiceStopsResult") )
        {
            // create the new list of stops
        	serviceStopsList = new ArrayList<VLineServiceStop>();
        }
        
        // create the new stop
        else if (localName.equals("Stop"))
        {
            serviceStops = new VLineServiceStop();
        }
        
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (localName.equals("Stop"))
        {
            // Adds the object the field points to; the next Stop start assigns a new object rather
            // than reusing this one.
            serviceStopsList.add(serviceStops);
        }
        else if(serviceStops!= null && localName.equals("ArrivalTime")){
        	serviceStops.arrivalTime = buffer.toString();
        }
        else if(serviceStops!= null && localName.equals("DepartureTime")){
        	serviceStops.departureTime = buffer.toString();
        }
        else if(serviceStops!= null && localName.equals("LocationName")){
        	serviceStops.locationName = buffer.toString();
        }
        else if(serviceStops!= null && localName.equals("StopSequence")){
        	serviceStops.stopSequence = buffer.toString();
        }
        else if(serviceStops!= null && localName.equals("ServiceType")){
        	serviceStops.serviceType = buffer.toString();
        }
        else if(serviceStops!= null && localName.equals("ServiceIdentifier")){
        	serviceStops.serviceIdentifier = buffer.toString();
        }
    }
    
    
    
    @Override
    public void characters(char[] ch, int start, int length){
        this.buffer.append(ch, start, length);
    }
    
    /**
     * Returns the list itself, not a copy, so the caller's changes show in this handler.
     */
    public ArrayList<VLineServiceStop> retrieveServiceStopList(){
    	return serviceStopsList;
    }
    
    // Restores the list from a serialized handler file, unless the file is out of date
    public boolean load(String filesDir, String filename){
    	boolean found = false;
    	// For example, filesDir "a" and filename "b" give "a/b".
    	String filepath = filesDir + "/" + filename;
    	
    	File file = new File(filesDir, filename);
		if(file.exists()){
			
			// A stale file makes load return false without reading it, leaving the current list as
			// it was.
			boolean outofdate = isFileOutOfDate(file);
			Log.v("StopsList", "isFileOutOfDate: " + outofdate);
			if(outofdate){
				return false;
			}
    	
    	
	    	FileInputStream f_in = null;
	    	try {
	    	    f_in = new FileInputStream(filepath);
	
	    	    ObjectInputStream obj_in = new ObjectInputStream(f_in);
	
	    	    // Reads one object; it is accepted only if it is this class, and only its list is
	    	    // taken over.
	    	    Object obj = obj_in.readObject();
	
	    	    if (obj instanceof VLineServiceStopsHandler){
	    	    	VLineServiceStopsHandler serviceStopsHandler = (VLineServiceStopsHandler) obj;
	    	    	this.serviceStopsList = serviceStopsHandler.serviceStopsList;
	    	    	found = true;
	    	    }
	    	} catch (FileNotFoundException e) {
	    	    // Each failure is printed and leaves found false.
	    	    e.printStackTrace();
	    	} catch (StreamCorruptedException e) {
	    	    e.printStackTrace();
	    	} catch (IOException e) {
	    	    e.printStackTrace();
	    	} catch (ClassNotFoundException e) {
	    	    e.printStackTrace();
	    	} finally {
	    	    // Runs on success and failure alike; f_in is still null if opening the file threw.
	    	    closeStream(f_in);
	    	}
		}
		
    	
		return found;
    }
}
