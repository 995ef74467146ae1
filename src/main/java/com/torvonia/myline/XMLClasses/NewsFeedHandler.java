/*
 * Turns an RSS-style feed into a list of NewsFeed through SAX callbacks, or reloads that list from
 * a serialized copy of this handler. Each start tag empties the text buffer; channel begins a new
 * list and item a new record. characters accumulates text, and endElement stores the buffer in the
 * matching field of the current record and appends the record when item closes. Call
 * retrieveNewsFeedList only after parsing or a successful load.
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

public class NewsFeedHandler  extends VLineHandler implements Serializable{
	private static final long serialVersionUID = -3730410175015565648L;
	private ArrayList<NewsFeed> newsFeedList;
	/**
	 * Text collected since the most recent start tag; it is emptied on every start tag, so nested
	 * elements do not mix.
	 */
	private StringBuffer buffer = new StringBuffer();
	private NewsFeed newsFeed = null;

	public NewsFeedHandler() {
		super();
	}

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException
    {
			buffer.setLength(0);
			if(localName.equals("channel")){
				newsFeedList = new ArrayList<NewsFeed>();
				// Starting a channel drops earlier results, and clearing the record makes the
				// checks below ignore the channel's own title, link and description.
				newsFeed = null;
			}else if(localName.equals("item")){
				Log.v("news handler", "new newsFeed");
				newsFeed = new NewsFeed();
			}
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        if(localName.equals("item")){
        	newsFeedList.add(newsFeed);
        }else if(newsFeed != null &&localName.equals("title")){
			Log.v("news handler", "buffer: " +buffer);
        	newsFeed.title = buffer.toString();
        }else if(newsFeed != null &&localName.equals("link")){
        	newsFeed.link = buffer.toString();
        }else if(newsFeed != null &&localName.equals("description")){
        	newsFeed.description = buffer.toString();
        }else if(newsFeed != null &&localName.equals("category")){
        	newsFeed.category = buffer.toString();
        }else if(newsFeed != null &&localName.equals("image")){
        	// The image URL is taken from the element's text, not from its attributes.
        	newsFeed.imageUrl = buffer.toString();
        }else if(newsFeed != null &&localName.equals("guid")){
        	newsFeed.guid = buffer.toString();
        }else if(newsFeed != null &&localName.equals("pubDate")){
        	newsFeed.pubDate = buffer.toString();
        }else if(newsFeed != null &&localName.equals("source")){
        	newsFeed.source = buffer.toString();
        }
    }
    public void characters(char ch[], int start, int length)
           
    {
        this.buffer.append(ch, start, length);
    }
    
    /**
     * Returns null if no channel has been parsed and no load has succeeded.
     */
    public ArrayList<NewsFeed> retrieveNewsFeedList(){
    	return newsFeedList;
    }

	/**
	 * Succeeds only if the file exists, isFileOutOfDate says it is current, and the stored object
	 * is a NewsFeedHandler. Missing, corrupt or incompatible files print a stack trace, return
	 * false and keep the current list, and the stream is closed in the finally block.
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
						
					if(obj instanceof NewsFeedHandler){
						NewsFeedHandler newsFeedHandler = (NewsFeedHandler)obj;
						this.newsFeedList = newsFeedHandler.newsFeedList;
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
