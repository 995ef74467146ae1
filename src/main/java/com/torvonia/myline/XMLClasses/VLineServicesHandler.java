/*
 * Builds a list of services from a SAX parse of a services response, or restores that list from a
 * saved copy of this handler. startElement clears the shared text buffer and opens either a new
 * list on GetServicesResult or a new service on Service. characters collects text, and endElement
 * stores the buffered text in the matching field of the current service or appends the finished
 * service to the list. Every value is kept as raw text, including flags such as IsPeak and counts
 * such as Duration. The list stays null until GetServicesResult starts or load succeeds.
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

public class VLineServicesHandler extends VLineHandler implements Serializable {

	private static final long 	serialVersionUID = -4022874041154422684L;
	
	/**
	 * Service currently being filled by endElement; replaced by a new object at each Service
	 * start.
	 */
	private VLineService 		service;
    /**
     * Gathers text across characters calls, since SAX may split one element's text into several
     * pieces.
     */
    private StringBuffer 		buffer = new StringBuffer();
    private ArrayList<VLineService> serviceList;
    
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException
    {
        // Resetting at each start tag means a leaf element's end sees only its own text.
        buffer.setLength(0);
        if (localName.equals("GetServicesResult") )
        {
            // create the new list of services
        	serviceList = new ArrayList<VLineService>();
        }
        
        // create the new service
        else if (localName.equals("Service"))
        {
            service = new VLineService();
        }
        
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (localName.equals("Service"))
        {
            // Appends the current object; the next Service start assigns a fresh one, so entries
            // are not shared.
            serviceList.add(service);
        }
    
        else if(localName.equals("ArrivalTime")){
        	// Each branch below matches one element name and copies the buffer unchanged into one
        	// field.
        	service.arrivalTime = buffer.toString();
        }
    
        else if(localName.equals("CategCateringoryName")){
        	// The CategCateringoryName element fills the catering field.
        	service.catering = buffer.toString();
        }
        
        else if(localName.equals("Comments")){
        	service.comments = buffer.toString();
        }
        
        else if(localName.equals("DepartureTime")){
        	service.departureTime = buffer.toString();
        }

        else if(localName.equals("Destination")){
        	service.destination = buffer.toString();
        }
        
        else if(localName.equals("DestinationID")){
        	service.destinationID = buffer.toString();
        }
        
        else if(localName.equals("DestinationVNetStopCode")){
        	service.destinationVNetStopCode = buffer.toString();
        }
        
        else if(localName.equals("DisabledAccess")){
        	service.disabledAccess = buffer.toString();
        }
  
        else if(localName.equals("Duration")){
        	service.duration = buffer.toString();
        }
        
        else if(localName.equals("FirstClass")){
        	service.firstClass = buffer.toString();
        }
        
        else if(localName.equals("IsPeak")){
        	service.isPeak = buffer.toString();
        }
        
        else if(localName.equals("Origin")){
        	service.origin = buffer.toString();
        }

        else if(localName.equals("OriginID")){
        	service.originID = buffer.toString();
        }
        
        else if(localName.equals("OriginVNetStopCode")){
        	service.originVNetStopCode = buffer.toString();
        }
        
        else if(localName.equals("ReservationAvailable")){
        	service.reservationAvailable = buffer.toString();
        }
  
        else if(localName.equals("ReservationRequired")){
        	service.reservationRequired = buffer.toString();
        }
        
        else if(localName.equals("Sequence")){
        	// Sequence is stored as text, so any ordering by it needs conversion by the caller.
        	service.sequence = buffer.toString();
        }
        
        else if(localName.equals("ServiceID")){
        	service.serviceID = buffer.toString();
        }
        
        
        
        else if(localName.equals("ServiceIdentifier")){
        	service.serviceIdentifier = buffer.toString();
        }
 
        else if(localName.equals("ServiceType")){
        	service.serviceType = buffer.toString();
        }
        
        else if(localName.equals("SessionTripID")){
        	service.sessionTripID = buffer.toString();
        }
   
        else if(localName.equals("Sleeping")){
        	service.sleeping = buffer.toString();
        }
    }
    
    
    
    @Override
    public void characters(char[] ch, int start, int length){
        this.buffer.append(ch, start, length);
    }
    
    /**
     * Returns the internal list, not a copy, or null if nothing was parsed or loaded.
     */
    public ArrayList<VLineService> retrieveServiceList(){
    	return serviceList;
    }
    
    // Restores the list from a serialized handler file, unless the file is out of date
    public boolean load(String filesDir, String filename){
    	boolean found = false;
    	// For example, filesDir "a" and filename "b" give "a/b".
    	String filepath = filesDir + "/" + filename;
    	
    	File file = new File(filesDir, filename);
		if(file.exists()){
			
			// When the file is reported out of date, load returns false at once and keeps the
			// current list.
			boolean outofdate = isFileOutOfDate(file);
			Log.v("category", "isFileOutOfDate: " + outofdate);
			if(outofdate){
				return false;
			}
    	
    	
	    	FileInputStream f_in = null;
	    	try {
	    	    f_in = new FileInputStream(filepath);
	
	    	    ObjectInputStream obj_in = new ObjectInputStream(f_in);
	
	    	    // Reads a single object and takes over its list only if it is a
	    	    // VLineServicesHandler.
	    	    Object obj = obj_in.readObject();
	
	    	    if (obj instanceof VLineServicesHandler){
	    	    	VLineServicesHandler servicesHandler = (VLineServicesHandler) obj;
	    	    	this.serviceList = servicesHandler.serviceList;
	    	    	found = true;
	    	    }
	    	} catch (FileNotFoundException e) {
	    	    // Any failure is printed and leaves found false.
	    	    e.printStackTrace();
	    	} catch (StreamCorruptedException e) {
	    	    e.printStackTrace();
	    	} catch (IOException e) {
	    	    e.printStackTrace();
	    	} catch (ClassNotFoundException e) {
	    	    e.printStackTrace();
	    	} finally {
	    	    // Runs whether reading succeeded or threw; f_in is null if opening failed.
	    	    closeStream(f_in);
	    	}
		}
		
    	
		return found;
    }
}
