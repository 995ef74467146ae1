/*
 * Parses a trip fare quote XML response into a list of VLineFareQuote objects through SAX
 * callbacks, and can restore that list from a serialized copy of this handler. The parser calls
 * startElement, characters and endElement in document order. startElement empties the shared text
 * buffer and opens either the list or a new quote, characters collects the element's text, and
 * endElement converts that text and stores it on the current quote. GetTripFareQuoteResponse must
 * open the list before any GetTripFareQuoteResult closes, because closing a result appends to it.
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

public class VLineFareQuoteHandler extends VLineHandler implements Serializable {

	/**
	 * Must match the value the cached file was written with; on a mismatch readObject fails, so
	 * load returns false and the cache is ignored.
	 */
	private static final long serialVersionUID = 5348216484494582504L;

	private ArrayList<VLineFareQuote> fareQuoteList;
	private VLineFareQuote fareQuote;
	/**
	 * Holds only the text since the most recent element start, because startElement empties it;
	 * text split over several characters calls is joined here before endElement reads it.
	 */
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		buffer.setLength(0);

		if (localName.equals("GetTripFareQuoteResponse")) {
			fareQuoteList = new ArrayList<VLineFareQuote>();
		}
		else if (localName.equals("GetTripFareQuoteResult")) {
			fareQuote = new VLineFareQuote();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing tags are matched by local name. Numeric fields go through Float.parseFloat, so
		// empty or non-numeric text throws NumberFormatException out of the parse. Boolean fields
		// become true only for the text true in any letter case, and false for anything else.
		if (localName.equals("GetTripFareQuoteResult")) {
			// The quote is appended when its element closes, after its field elements have set
			// their values on it.
			fareQuoteList.add(fareQuote);
		}else if(localName.equals("AdultOffPeakFare")){
			fareQuote.adultOffPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("AdultOffPeakFare_FirstClass")){
			fareQuote.adultOffPeakFare_FirstClass = Float.parseFloat(buffer.toString());
		}else if(localName.equals("AdultPeakFare")){
			fareQuote.adultPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("AdultPeakFare_FirstClass")){
			fareQuote.adultPeakFare_FirstClass = Float.parseFloat(buffer.toString());
		}else if(localName.equals("ChildFare")){
			fareQuote.childFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("ConcessionOffPeakFare")){
			fareQuote.concessionOffPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("ConcessionOffPeakFare_FirstClass")){
			fareQuote.concessionOffPeakFare_FirstClass = Float.parseFloat(buffer.toString());
		}else if(localName.equals("ConcessionPeakFare")){
			fareQuote.concessionPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("ConcessionPeakFare_FirstClass")){
			fareQuote.concessionPeakFare_FirstClass = Float.parseFloat(buffer.toString());
		}else if(localName.equals("DestinationVNETStopCodes")){
			fareQuote.destinationVNETStopCodes = buffer.toString();
		}else if(localName.equals("FamilyTravellerAdultOffPeakFare")){
			fareQuote.familyTravellerAdultOffPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("FamilyTravellerAdultPeakFare")){
			fareQuote.familyTravellerAdultPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("FamilyTravellerAvailable")){
			fareQuote.familyTravellerAvailable = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("FamilyTravellerAvailable_Return")){
			fareQuote.familyTravellerAvailable_Return = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("FamilyTravellerConcessionOffPeakFare")){
			fareQuote.familyTravellerConcessionOffPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("FamilyTravellerConcessionPeakFare")){
			fareQuote.familyTravellerConcessionPeakFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("FamilyTravellerConcessionWeekendAvailable")){
			fareQuote.familyTravellerConcessionWeekendAvailable = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("FamilyTravellerConcessionWeekendAvailable_Return")){
			fareQuote.familyTravellerConcessionWeekendAvailable_Return = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("FamilyTravellerConcessionWeekendFare")){
			fareQuote.familyTravellerConcessionWeekendFare = Float.parseFloat(buffer.toString());
		}else if(localName.equals("FamilyTravellerFare_FirstClass")){
			fareQuote.familyTravellerFare_FirstClass = Float.parseFloat(buffer.toString());
		}else if(localName.equals("FirstClassAvailable")){
			fareQuote.firstClassAvailable = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("FirstClassAvailable_Return")){
			fareQuote.firstClassAvailable_Return = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("OriginVNETStopCode")){
			fareQuote.originVNETStopCode = buffer.toString();
		}else if(localName.equals("PeakFareApplies")){
			fareQuote.peakFareApplies = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("PeakFareApplies_Return")){
			fareQuote.peakFareApplies_Return = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("ReturnTrip")){
			fareQuote.returnTrip = Boolean.parseBoolean(buffer.toString());
		}else if(localName.equals("VNETResponse")){
			fareQuote.vnetResponse = buffer.toString();
		}


	}


	@Override
	public void characters(char[] ch, int start, int length) {
		this.buffer.append(ch, start, length);
	}

	/**
	 * Returns the list itself, not a copy; it is null until a response element has been parsed or
	 * load has succeeded.
	 */
	public ArrayList<VLineFareQuote> retrieveFareQuoteList() {
		return fareQuoteList;
	}

	/**
	 * Returns true only when the file exists, is no more than one hour old and holds a
	 * VLineFareQuoteHandler; any read or class error is printed and yields false, leaving the
	 * current list as it was.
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

					if (obj instanceof VLineFareQuoteHandler){
						VLineFareQuoteHandler fareQuoteHandler = (VLineFareQuoteHandler) obj;
						// Only the list is taken from the stored handler; its current quote and
						// buffer are not used.
						this.fareQuoteList = fareQuoteHandler.fareQuoteList;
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
					// f_in is still null if the file could not be opened, and closeStream accepts
					// that.
					closeStream(f_in);
				}
			}

		}
		return loaded;
	}

}
