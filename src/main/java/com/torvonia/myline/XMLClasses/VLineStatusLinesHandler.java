/*
 * Builds a list of line statuses from a SAX parse of an all-lines response, or restores that list
 * from a saved copy of this handler. startElement clears the shared text buffer and opens a new
 * list on GetAllLinesResult or a new status line on Line. endElement copies the buffered text into
 * the current line's fields or appends the finished line. The list stays null until parsing or
 * load creates it.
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

public class VLineStatusLinesHandler extends VLineHandler implements Serializable {

	private static final long 		serialVersionUID = -1462211200853895692L;
	
	private VLineStatusLine 		statusLine;
    /**
     * Gathers text across characters calls, since SAX may split one element's text into pieces.
     */
    private StringBuffer 			buffer = new StringBuffer();
    private ArrayList<VLineStatusLine> statusLineList;

    
    
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException
    {
        // Clearing at each start tag keeps only the text since the latest start for the next
        // endElement.
        buffer.setLength(0);
        if (localName.equals("GetAllLinesResult") ){

            // create the new list of status lines
        	statusLineList = new ArrayList<VLineStatusLine>();
        }

        // create the new status line
        else if (localName.equals("Line")){
        	statusLine = new VLineStatusLine();
        }
        
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException{
        if (localName.equals("Line")){
            // Appends the current object; the next Line start assigns a new one.
            statusLineList.add(statusLine);
        }
    
        else if(localName.equals("StatusColour")){
        	// Field branches copy the buffer unchanged, so colour and icon stay as text.
        	statusLine.statusColour = buffer.toString();
        }
    
        else if(localName.equals("StatusIcon")){
        	statusLine.statusIcon = buffer.toString();
        }
        
        else if(localName.equals("StatusText")){
        	statusLine.statusText = buffer.toString();
        }
  
        else if(localName.equals("LineCode")){
        	statusLine.lineCode = buffer.toString();
        }
        
        else if(localName.equals("LineName")){
        	statusLine.lineName = buffer.toString();
        }
    }
    
    
    
    @Override
    public void characters(char[] ch, int start, int length){
        this.buffer.append(ch, start, length);
    }
    
    /**
     * Returns the internal list, not a copy.
     */
    public ArrayList<VLineStatusLine> retrieveStatusLineList(){
    	return statusLineList;
    }
    
    // Restores the list from a serialized handler file, unless the file is out of date
    public boolean load(String filesDir, String filename){
    	boolean found = false;
    	String filepath = filesDir + "/" + filename;
    	
    	File file = new File(filesDir, filename);
		if(file.exists()){
			
			// A stale file makes load return false without reading it, keeping the current list.
			boolean outofdate = isFileOutOfDate(file);
			Log.v("category", "isFileOutOfDate: " + outofdate);
			if(outofdate){
				return false;
			}
    	
    	
	    	FileInputStream f_in = null;
	    	try {
	    	    f_in = new FileInputStream(filepath);
	
	    	    ObjectInputStream obj_in = new ObjectInputStream(f_in);
	
	    	    Object obj = obj_in.readObject();
	
	    	    // Only an object of this class is accepted, and only its list is taken over.
	    	    if (obj instanceof VLineStatusLinesHandler){
	    	    	VLineStatusLinesHandler statusLinesHandler = (VLineStatusLinesHandler) obj;
	    	    	this.statusLineList = statusLinesHandler.statusLineList;
	    	    	found = true;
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
	    	    // Runs on success and failure alike; f_in is null if opening the file threw.
	    	    closeStream(f_in);
	    	}
		}
		
    	
		return found;
    }
}
