/*
 * Collects VLineDVLocation records from an XML reply through SAX callbacks, or restores them from
 * a serialized copy of this handler. A GetAllDVLocationsResult start tag creates the list and each
 * DVLocation start tag creates a record. Text gathered by characters since the last start tag is
 * stored by endElement into the field whose PascalCase element name matches, and a closing
 * DVLocation appends the record. retrieveLocationList is valid only after a parse or a successful
 * load.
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

public class VLineDVLocationsHandler extends VLineHandler  implements Serializable{
	private static final long serialVersionUID = -6003032696955268927L;
	private ArrayList<VLineDVLocation> locationList;
	/**
	 * Cleared at every start tag, so at a closing leaf element it holds exactly that element's
	 * text.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Replaced at each DVLocation start tag; between records it still refers to the last one
	 * added.
	 */
	private VLineDVLocation location;

	public VLineDVLocationsHandler() {
		super();
	}

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException
    {
			// Clearing before every element means only the innermost text reaches a field, for
			// example Address yields just the address string.
			buffer.setLength(0);
			if(localName.equals("GetAllDVLocationsResult")){
				locationList = new ArrayList<VLineDVLocation>();
			}else if(localName.equals("DVLocation")){
				location = new VLineDVLocation();
			}
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
    	// Element names are matched case-sensitively; an element with no matching branch, such as
    	// a wrapper or an unknown field, is ignored.
    	if(localName.equals("DVLocation")){
    		locationList.add(location);
        }else if(localName.equals("AdditionalInformation")){
        	location.additionalInformation = buffer.toString();
        }else if(localName.equals("Address")){
        	location.address = buffer.toString();
        }else if(localName.equals("AdmissionPrice")){
        	location.admissionPrice = buffer.toString();
        }else if(localName.equals("Category")){
        	location.category = buffer.toString();
        }else if(localName.equals("Email")){
        	location.email = buffer.toString();
        }else if(localName.equals("GPSCoordinates")){
        	// The coordinates are stored as unparsed text.
        	location.gpsCoordinates = buffer.toString();
		}else if(localName.equals("GettingThereDescription")){
        	location.gettingThereDescription = buffer.toString();
		}else if(localName.equals("GettingThereHeader")){
        	location.gettingThereHeader = buffer.toString();
		}else if(localName.equals("ImageCredit")){
        	location.imageCredit = buffer.toString();
		}else if(localName.equals("ImagePath")){
        	location.imagePath = buffer.toString();
		}else if(localName.equals("LocalTransport")){
	    	location.localTransport = buffer.toString();
		}else if(localName.equals("LongDescription")){
	    	location.longDescription = buffer.toString();
		}else if(localName.equals("MoreInformation")){
	    	location.moreInformation = buffer.toString();
		}else if(localName.equals("OpeningHours")){
	    	location.openingHours = buffer.toString();
		}else if(localName.equals("Phone")){
	    	location.phone = buffer.toString();
		}else if(localName.equals("Region")){
	    	location.region = buffer.toString();
		}else if(localName.equals("ShortDescription")){
	    	location.shortDescription = buffer.toString();
		}else if(localName.equals("SpecialConditions")){
	    	location.specialConditions = buffer.toString();
		}else if(localName.equals("SpecialOfferDescription")){
	    	location.specialOfferDescription = buffer.toString();
		}else if(localName.equals("SpecialOfferHeader")){
	    	location.specialOfferHeader = buffer.toString();
		}else if(localName.equals("ThumbnailPath")){
	    	location.thumbnailPath = buffer.toString();
		}else if(localName.equals("Title")){
	    	location.title = buffer.toString();
		}else if(localName.equals("VideoPath")){
	    	location.videoPath = buffer.toString();
		}else if(localName.equals("WebsiteURL")){
	    	location.websiteURL = buffer.toString();
		}
    }
    public void characters(char ch[], int start, int length)
           
    {
        this.buffer.append(ch, start, length);
    }
    
    /**
     * Returns null if the result root element has not been parsed and no load has succeeded.
     */
    public ArrayList<VLineDVLocation> retrieveLocationList(){
    	return locationList;
    }

	/**
	 * Loads only a file that exists, is not reported out of date by isFileOutOfDate, and holds a
	 * VLineDVLocationsHandler. Each exception is printed and yields false without touching the
	 * current list, and closeStream runs whether or not reading succeeds.
	 */
	public boolean load(String filesDir, String filename) {
		boolean result = false;
		String fileName = filesDir +"/" + filename;
		
		File file = new File(filesDir, filename);
		
		if(file.exists()){
			boolean isFileOutOfDate = isFileOutOfDate(file);
        	Log.v("category", "isFileOutOfDate: " +isFileOutOfDate);
			if(!isFileOutOfDate){
				
				FileInputStream f_in = null;
				try{
					f_in = new FileInputStream(fileName);
					
					ObjectInputStream obj_in = new ObjectInputStream(f_in);
						
					Object obj = obj_in.readObject();
						
					if(obj instanceof VLineDVLocationsHandler){
						VLineDVLocationsHandler locationsHandler = (VLineDVLocationsHandler)obj;
						// Only the list is copied from the stored handler.
						this.locationList = locationsHandler.locationList;
						result = true;
					}
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				catch (StreamCorruptedException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
				catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					closeStream(f_in);
				}
			}
			
		}
		
		return result;
	}

}
