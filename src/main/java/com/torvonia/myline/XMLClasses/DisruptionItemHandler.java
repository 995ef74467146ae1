/*
 * Builds a list of DisruptionItem from an RSS-style feed through SAX callbacks, or restores that
 * list from a serialized handler file. startElement clears the shared text buffer, starts a new
 * list at channel and a new item at item. characters accumulates text, and endElement copies the
 * buffer into the matching field of the current item, adding the item to the list when it closes.
 * retrieveDisruptionItemList is only meaningful after a parse or a successful load.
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

public class DisruptionItemHandler  extends VLineHandler implements Serializable{
	private static final long serialVersionUID = -3742560796728153896L;
	private ArrayList<DisruptionItem> disruptionItemList;
	/**
	 * Holds the text received since the most recent start tag, so a leaf element's value is
	 * exactly its own text.
	 */
	private StringBuffer buffer = new StringBuffer();
	private DisruptionItem disruptionItem = null;

	public DisruptionItemHandler() {
		super();
	}

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException
    {
			buffer.setLength(0);
			if(localName.equals("channel")){
				disruptionItemList = new ArrayList<DisruptionItem>();
				// A new channel discards any earlier items, and clearing the current item keeps
				// channel-level fields out of the list.
				disruptionItem = null;
			}else if(localName.equals("item")){
				Log.v("DisruptionItem handler", "new DisruptionItem");
				disruptionItem = new DisruptionItem();
			}
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        if(localName.equals("item")){
        	disruptionItemList.add(disruptionItem);
        }else if(disruptionItem !=null && localName.equals("title")){
			Log.v("DisruptionItem handler", "buffer: " +buffer);
			disruptionItem.title = buffer.toString();
        }else if(disruptionItem !=null &&localName.equals("description")){
        	disruptionItem.description = buffer.toString();
        }else if(disruptionItem !=null &&localName.equals("pubDate")){
        	disruptionItem.pubDate = buffer.toString();
        }else if(disruptionItem !=null &&localName.equals("guid")){
        	disruptionItem.guid = buffer.toString();
        }else if(disruptionItem !=null &&localName.equals("link")){
        	disruptionItem.link = buffer.toString();
        }
    }
    public void characters(char ch[], int start, int length)
           
    {
        this.buffer.append(ch, start, length);
    }
    
    /**
     * Returns null until a channel element has been parsed or load has succeeded.
     */
    public ArrayList<DisruptionItem> retrieveDisruptionItemList(){
    	return disruptionItemList;
    }

	/**
	 * Restores the list only when the file exists, isFileOutOfDate reports it fresh, and it
	 * deserializes to a DisruptionItemHandler. Any read or class error is printed and leaves the
	 * list unchanged with false returned, and closeStream releases the file in every case.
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
						
					if(obj instanceof DisruptionItemHandler){
						DisruptionItemHandler disruptionItemHandler = (DisruptionItemHandler)obj;
						// Only the list is taken from the stored handler; its buffer and current
						// item are ignored.
						this.disruptionItemList = disruptionItemHandler.disruptionItemList;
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
