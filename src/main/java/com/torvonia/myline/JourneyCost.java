/*
 * Shows the fare for a planned journey. onCreate takes a JourneyInfo from the launching intent and
 * starts a worker thread, which requests a fare quote over REST, parses the XML into a
 * VLineFareQuote and prices every passenger group. The UI thread then fills in the journey lines
 * and either the fare breakdown or a warning. calculateCount and calculateFare write the passenger
 * counts, per-row fare totals and the quote into fields on the worker thread; the header builders
 * and fillTotalFareContent read those fields later on the UI thread. So getFareQuote must succeed
 * and calculateFare must run before setupContent. Prices follow peak, off-peak, weekend and
 * family-traveller rules, with separate quote flags for the return leg.
 */
package com.torvonia.myline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineFareQuote;
import com.torvonia.myline.XMLClasses.VLineFareQuoteHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JourneyCost extends BaseActivity {
	/**
	 * Passenger counts, services and times for the trip; null when the launching intent carries no
	 * journeyInfo extra.
	 */
	private JourneyInfo journeyInfo;
	Context context;
	/**
	 * Sum of the outward row totals, plus the return row totals unless the trip is one-way; shown
	 * in the total label.
	 */
	private float totalFare;
	/**
	 * Outward totals per breakdown row, already multiplied by that row's head count; clear zeroes
	 * them before each calculation because most branches add with +=.
	 */
	private float familyFare;
	private float adultFare;
	private float concessionFare;
	private float child416Fare;
	
	/**
	 * Return-leg counterparts of the outward totals; they stay at zero when no return leg is
	 * priced.
	 */
	private float familyFareReturn;
	private float adultFareReturn;
	private float concessionFareReturn;
	private float child416FareReturn;
	
	/**
	 * First quote parsed from the server response; set only when getFareQuote returns true.
	 */
	private VLineFareQuote fareQuote;
	
	/**
	 * Full-fare adults left over after calculateCount moves adults into family-traveller groups;
	 * kept as float, multiplied directly with the float fares and cast to int only in labels.
	 */
	private float countAdult;
	/**
	 * Number of family-traveller groups led by a full-fare adult.
	 */
	private float countAdultFT;
	/**
	 * Concession passengers left outside any family group.
	 */
	private float countConcession;
	/**
	 * Number of family-traveller groups led by a concession passenger.
	 */
	private float countConcessionFT;
	/**
	 * Children aged 4 to 16 left after each group takes up to two; never below zero once
	 * calculateCount finishes.
	 */
	private float countChild;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.journey_cost);
    	// getParent returns the hosting activity; the progress dialog, the divider views and the
    	// child navigation all use it, and the click handlers cast it to TabGroupActivity.
    	context = this.getParent();

    	journeyInfo = null;
		// Each link of the chain is checked, so a missing intent, bundle or extra leaves
		// journeyInfo null instead of throwing here.
		if (this.getIntent()!=null && 
	    		 this.getIntent().getExtras() !=null &&
	    		 this.getIntent().getExtras().get("journeyInfo") != null){
			// The extra is cast to JourneyInfo, so the sender must have stored it as that type.
			journeyInfo = (JourneyInfo)this.getIntent().getExtras().get("journeyInfo");
		}
    
		final LinearLayout lay_linear_cost_sum = (LinearLayout) findViewById(R.id.lay_linear_cost_sum);
		// The breakdown starts collapsed; openCloseFareBreakdown toggles it.
		lay_linear_cost_sum.setVisibility(View.GONE);
		
		// Runs off the UI thread: the network call and the fare arithmetic happen here.
		// calculateFare is skipped when no quote was obtained, since every pricing branch reads
		// fareQuote.
		viewOrders = new Runnable(){
			public void run() {
				final boolean success = getFareQuote();
				if (success)  calculateFare();
				
				// Views may only be touched on the UI thread, so dismissing the dialog and filling
				// the screen are posted there.
				runOnUiThread(new Runnable(){
					public void run() {
						Log.v("getter", "Done!");
						m_ProgressDialog.dismiss();
						if (success) setupContent();
						else showNetworkError();
					}});
			}};
		// The thread starts before the dialog is created. This works because the posted UI
		// runnable cannot run until onCreate returns on the UI thread, and by then
		// m_ProgressDialog has been assigned.
		Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
		thread.start();
		// Indeterminate dialog; the posted runnable dismisses it on success and on failure alike.
		m_ProgressDialog = ProgressDialog.show(context, "Please wait...", "Retrieving data ...", true);
    }
    
    /**
     * Toggles the breakdown list between shown and gone; the View argument is not used.
     */
    public void openCloseFareBreakdown(View v){
    	LinearLayout lay_linear_cost_sum = (LinearLayout) findViewById(R.id.lay_linear_cost_sum);
    	if (lay_linear_cost_sum.getVisibility() == View.VISIBLE) lay_linear_cost_sum.setVisibility(View.GONE);
    	else lay_linear_cost_sum.setVisibility(View.VISIBLE);
    	
    }
    
    
    /**
     * Opens the local how-to-buy page as a child activity of the hosting tab group, which requires
     * the parent activity to be a TabGroupActivity.
     */
    public void onClick_howToBuy(View v){
    	Intent i = new Intent(context, WebViewLocal.class);
    	i.putExtra("filename", "howToBuy.html");
    	((TabGroupActivity)context).startChildActivity("WebViewLocal", i);
    }
    
    /**
     * Hands the same JourneyInfo on to the notification screen inside the hosting tab group.
     */
    public void onClick_notificaton(View v){
    	Intent i = new Intent(context, JourneyNotification.class);
    	i.putExtra("journeyInfo", journeyInfo);
    	((TabGroupActivity)context).startChildActivity("JourneyNotification", i);
    }
    
    /**
     * Fills the from, to, departing and returning lines. It then either shows the fare breakdown
     * or hides the cost button and shows the warning dialog with a message.
     */
    private void setupContent(){
    	TextView txt_from_jdetails = (TextView) findViewById(R.id.txt_from_jdetails);
    	TextView txt_to_jdetails = (TextView) findViewById(R.id.txt_to_jdetails);
    	TextView txt_departing_jdetails = (TextView) findViewById(R.id.txt_departing_jdetails);
    	TextView txt_returning_jdetails = (TextView) findViewById(R.id.txt_returning_jdetails);
    	
    	txt_from_jdetails.setText(getResources().getString(R.string.fromColon) + " " + 
    						journeyInfo.outwardService.origin);
    	// The departure time always comes from the outward service.
    	Date departureDate = getDateFromString(journeyInfo.outwardService.departureTime);
    	String longDepartureTimeDate = getLongTimeDateFromDate(departureDate);
    	txt_departing_jdetails.setText(getResources().getString(R.string.departColon) + " " + longDepartureTimeDate);
    	Date arrivalDate;
    	
    	// For a return trip, the destination shown is the origin of the return service and the
    	// returning line shows when the return service arrives. For a one-way trip, both come from
    	// the outward service.
    	if (journeyInfo.returnService != null){
    		txt_to_jdetails.setText(getResources().getString(R.string.toColon) + " " + 
					getSpecialCaseStationName(journeyInfo.returnService.origin, false, true));
    		arrivalDate = getDateFromString(journeyInfo.returnService.arrivalTime);
    	}
    	else {
    		txt_to_jdetails.setText(getResources().getString(R.string.toColon) + " " + 
					journeyInfo.outwardService.destination);
			arrivalDate = getDateFromString(journeyInfo.outwardService.arrivalTime);
    	}
    	
    	String longArrivalTimeDate = getLongTimeDateFromDate(arrivalDate); 
    	txt_returning_jdetails.setText(getResources().getString(R.string.returningColon) + " " + longArrivalTimeDate);
    	
    	// A trip between a station whose name contains "southern cross" (case-insensitive) and a
    	// station for which checkRequireMikiStation holds, in either direction, gets no fare. The
    	// cost button is hidden and the myki warning is shown instead.
    	if ((checkRequireMikiStation(journeyInfo.serviceOrigin) && journeyInfo.serviceDestination.toLowerCase().contains("southern cross")) ||
    		(checkRequireMikiStation(journeyInfo.serviceDestination) && journeyInfo.serviceOrigin.toLowerCase().contains("southern cross"))	 ){
    		RelativeLayout lay_linear_costButton = (RelativeLayout) findViewById(R.id.lay_linear_costButton);
    		lay_linear_costButton.setVisibility(View.GONE);
    		errorMessage = getResources().getString(R.string.requireMyki);
    		showDialog(DIALOG_WARNING_ERROR_MSG);
    	}
    	else if ((journeyInfo.fullFareCount + journeyInfo.concessionCount + journeyInfo.child03Count + journeyInfo.child416Count) >= 20){
    		RelativeLayout lay_linear_costButton = (RelativeLayout) findViewById(R.id.lay_linear_costButton);
    		lay_linear_costButton.setVisibility(View.GONE);
    		errorMessage = getResources().getString(R.string.groupBookings);
    		showDialog(DIALOG_WARNING_ERROR_MSG);
    	}
    	else{
    		fillTotalFareContent();
    	}
    }
    
    /**
     * Appends an outward header, one row per passenger class that has people, then the same for
     * the return leg unless the trip is one-way, and finally sets the total label. Rows are added,
     * not replaced, so the layout is expected to be empty on entry.
     */
    private void fillTotalFareContent(){
    	LinearLayout lay_linear_cost_sum = (LinearLayout) findViewById(R.id.lay_linear_cost_sum);
    	String desc = "";
    	String cost = "";
    	
    	// Counts the rows written in the current section, so a divider goes between rows but never
    	// before the first one.
    	int firstIndex = 0;
    	
    	desc = getResources().getString(R.string.outwardJourney);
    	cost = getResources().getString(R.string.fare);
    	LinearLayout linearLayoutOutward = (LinearLayout) getCostLine(desc, cost);
    	linearLayoutOutward.setBackgroundResource(R.color.grey2);
    	lay_linear_cost_sum.addView(linearLayoutOutward);
    	
    	// Family Traveller Fare for Outward
    	if ((fareQuote.familyTravellerAvailable && ((countAdultFT > 0) || (countConcessionFT > 0)))) {
    		if (firstIndex >0)
    			lay_linear_cost_sum.addView(getLine());
    		
    		desc = getHeaderFamilyFare(false);
    			
        	// The amount is the total for all family groups together, not a price per group.
        	cost = "$" + String.format("%.02f", familyFare);
        	
        	lay_linear_cost_sum.addView(getCostLine(desc, cost)); 
        	firstIndex++;
    	}
    		   	
    	// Adult Fare for Outward
    	if ((fareQuote.familyTravellerAvailable && countAdult > 0) || 
    		(!fareQuote.familyTravellerAvailable && journeyInfo.fullFareCount > 0)) {	
    		if (firstIndex >0)
    			lay_linear_cost_sum.addView(getLine());
    		
    		desc = getHeaderAdultFare();
    		
        	cost = "$" + String.format("%.02f", adultFare);
        	
        	lay_linear_cost_sum.addView(getCostLine(desc, cost)); 
        	firstIndex++;
    	}
    	
    	// Concession Fare for Outward
    	if ((fareQuote.familyTravellerAvailable && (countConcession > 0)) || 
    		(!fareQuote.familyTravellerAvailable && journeyInfo.concessionCount > 0)) {
    		
    		if (firstIndex >0)
    			lay_linear_cost_sum.addView(getLine());
    		
    		desc = getHeaderConcessionFare();
    		
        	cost = "$" + String.format("%.02f", concessionFare);
        	
        	lay_linear_cost_sum.addView(getCostLine(desc, cost));
        	firstIndex++;
    	}
    	
    	// Child 4-16 years Fare for Outward
    	if ((fareQuote.familyTravellerAvailable && (countChild > 0)) || 
    		(!fareQuote.familyTravellerAvailable && journeyInfo.child416Count > 0)) {

    		if (firstIndex >0)
    			lay_linear_cost_sum.addView(getLine());
    		
    		desc = getHeaderChild416Fare();
    		
        	cost = "$" + String.format("%.02f", child416Fare);
    		
        	lay_linear_cost_sum.addView(getCostLine(desc, cost));
        	firstIndex++;
    	}
    	
    	// Child 0-3 years Fare for Outward
    	if (journeyInfo.child03Count > 0) {
    		if (firstIndex >0)
    			lay_linear_cost_sum.addView(getLine());
    		
    		desc = getHeaderChild03Fare();
    		
    		cost = "$" + "0.00";
    		
    		lay_linear_cost_sum.addView(getCostLine(desc, cost));    	
        	firstIndex++;
    	}
    	
    	// Restarts the divider count so the first return row is not preceded by a divider.
    	firstIndex = 0;
    	if (!journeyInfo.isOneway) {
        	desc = getResources().getString(R.string.returnJourney);
        	cost = getResources().getString(R.string.fare);
        	LinearLayout linearLayoutReturn = (LinearLayout) getCostLine(desc, cost);
        	linearLayoutReturn.setBackgroundResource(R.color.grey2);
        	lay_linear_cost_sum.addView(linearLayoutReturn);
        	
        	// Family Traveller Fare for Return
        	if ((fareQuote.familyTravellerAvailable_Return && ((countAdultFT > 0) || (countConcessionFT > 0)))) {
        		if (firstIndex > 0)
        			lay_linear_cost_sum.addView(getLine());
        		
        		desc = getHeaderFamilyFare(true);
        		
            	cost = "$" + String.format("%.02f", familyFareReturn);
            	
            	lay_linear_cost_sum.addView(getCostLine(desc, cost)); 
            	firstIndex++;
        	}
        		   	
        	// Adult Fare for Return
        	if ((fareQuote.familyTravellerAvailable_Return && countAdult > 0) || 
        		(!fareQuote.familyTravellerAvailable_Return && journeyInfo.fullFareCount > 0)) {	
        		if (firstIndex > 0)
        			lay_linear_cost_sum.addView(getLine());
        		
        		desc = getHeaderAdultReturnFare();
        		
            	cost = "$" + String.format("%.02f", adultFareReturn);
            	
            	lay_linear_cost_sum.addView(getCostLine(desc, cost)); 
            	firstIndex++;
        	}
        	
        	// Concession Fare for Return
        	if ((fareQuote.familyTravellerAvailable_Return && (countConcession > 0)) || 
        		(!fareQuote.familyTravellerAvailable_Return && journeyInfo.concessionCount > 0)) {
        		
        		if (firstIndex > 0)
        			lay_linear_cost_sum.addView(getLine());
        		
        		desc = getHeaderConcessionReturnFare();
        		
            	cost = "$" + String.format("%.02f", concessionFareReturn);
            	
            	lay_linear_cost_sum.addView(getCostLine(desc, cost));
            	firstIndex++;
        	}
        	
        	// Child 4-16 years Fare for Return
        	if ((fareQuote.familyTravellerAvailable_Return && (countChild > 0)) || 
        		(!fareQuote.familyTravellerAvailable_Return && journeyInfo.child416Count > 0)) {

        		if (firstIndex > 0)
        			lay_linear_cost_sum.addView(getLine());
        		
        		desc = getHeaderChild416ReturnFare();
        		
            	cost = "$" + String.format("%.02f", child416FareReturn);
            	
            	lay_linear_cost_sum.addView(getCostLine(desc, cost)); 
            	firstIndex++;
        	}
        	
        	// Child 0-3 years Fare for Return
        	if (journeyInfo.child03Count > 0) {
        		if (firstIndex > 0)
        			lay_linear_cost_sum.addView(getLine());
        		
        		desc = getHeaderChild03Fare();
        		
        		cost = "$" + "0.00";
        		
        		lay_linear_cost_sum.addView(getCostLine(desc, cost));  
            	firstIndex++;
        	}
    	}
    	
    	TextView txt_totalcost_journey = (TextView) findViewById(R.id.txt_totalcost_journey);
    	// Formatted to two decimals; String.format without a Locale uses the device default, so
    	// the decimal separator follows the device.
    	txt_totalcost_journey.setText(getResources().getString(R.string.totalFare) +
    			" $"+ String.format("%.02f", totalFare));
    }
    
    /**
     * Inflates one description/cost cell, stretches it to the parent width with 40-pixel side
     * margins (setMargins takes pixels) and fills both text views.
     */
    private View getCostLine(String desc, String cost){
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final LinearLayout cell = (LinearLayout) inflater.inflate( R.layout.cell_cost_total, null );

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40,0,40,0);
        cell.setLayoutParams(layoutParams);
        
        TextView txt_outward_desc = (TextView) cell.findViewById(R.id.textViewDetails);
        txt_outward_desc.setText(desc);
        
        TextView txt_outward_cost = (TextView) cell.findViewById(R.id.textCostBreakdown);
        txt_outward_cost.setText(cost);
        
        return cell;	
    }
    
    /**
     * Builds a 1-pixel-high grey divider with the same 40-pixel side margins as the cost rows.
     */
    private View getLine(){
    	View v = new View(context);
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT);
    	layoutParams.setMargins(40,0,40,0);
    	layoutParams.height = 1;
    	v.setLayoutParams(layoutParams);
    	v.setBackgroundResource(R.color.grey2);
    	
    	return v;
    }
    
    /**
     * Requests the fare quote for the outward trip, plus the return trip when returnService is
     * set, and parses the XML response. It returns false if the request throws, if parsing throws,
     * if the response is null or holds no quote. On success fareQuote holds the first parsed quote.
     */
    private boolean getFareQuote( ){
    	boolean result = false;
    	
    	RestClient client = new RestClient(getResources().getString(R.string.url_fareQuote));
		// The trip ID and both times come straight from the chosen outward service.
		client.AddParam("TripID", 				journeyInfo.outwardService.sessionTripID);
		client.AddParam("DepartureDateTime", 	journeyInfo.outwardService.departureTime);
		client.AddParam("ArrivalDateTime", 		journeyInfo.outwardService.arrivalTime);
		
		Log.i("JourneyCost", "TripID: " + journeyInfo.outwardService.sessionTripID);
		Log.i("JourneyCost", "DepartureDateTime: " + journeyInfo.outwardService.departureTime);
		Log.i("JourneyCost", "ArrivalDateTime: " + journeyInfo.outwardService.arrivalTime);
	
		// ReturnTrip is always sent: as "true" together with the return service's ID and times, or
		// as "false" alone.
		if (journeyInfo.returnService != null){
			client.AddParam("ReturnTrip", 				"true");
			client.AddParam("ReturnTripID", 			journeyInfo.returnService.sessionTripID);
			client.AddParam("DepartureDateTimeReturn", 	journeyInfo.returnService.departureTime);
			client.AddParam("ArrivalDateTimeReturn", 	journeyInfo.returnService.arrivalTime);
			
			Log.i("JourneyCost", "ReturnTrip: true");
			Log.i("JourneyCost", "ReturnTripID: " + journeyInfo.returnService.sessionTripID);
			Log.i("JourneyCost", "DepartureDateTimeReturn: " + journeyInfo.returnService.departureTime);
			Log.i("JourneyCost", "ArrivalDateTimeReturn: " + journeyInfo.returnService.arrivalTime);
		}
		else{
			client.AddParam("ReturnTrip", "false");
			Log.i("JourneyCost", "ReturnTrip: false");
		}
		VLineFareQuoteHandler handler = new VLineFareQuoteHandler();
		
		Log.v("JourneyResults", "downloading...");
	
		try {
			// Any exception from the request ends the method with false, which the caller shows as
			// a network error.
			client.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e1) {
			e1.printStackTrace();
			return result;
		}
		
		String responseStr = client.getResponse();
		
		// A null response leaves result false, which again leads to the network error.
		if (responseStr != null){
			Log.v("getter response", responseStr);
			
			XMLReader xmlreader;
			try {
				// Feeds the response text through a SAX reader; the handler collects the quotes as
				// it parses.
				xmlreader = initializeReader();			
				xmlreader.setContentHandler(handler);
				xmlreader.parse(new InputSource(new StringReader(responseStr)));
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			
			ArrayList<VLineFareQuote> fareQuotes = handler.retrieveFareQuoteList();
			// A response without a quote fails like a network error.
			if (fareQuotes.isEmpty()) return result;
			// When the response holds several quotes, only the first is used.
			fareQuote = fareQuotes.get(0);
			result = true;
		}
		
		return result;
    }
    
    /**
     * Resets every fare total so a new calculation starts from zero; the passenger counts are
     * reset by calculateCount instead.
     */
    private void clear(){
    	totalFare = 0f;
    	familyFare = 0f;
    	adultFare = 0f;
    	concessionFare = 0f;
    	child416Fare = 0f;
    	
    	familyFareReturn = 0f;
    	adultFareReturn = 0f;
    	concessionFareReturn = 0f;
    	child416FareReturn = 0f;
    }
    
    /**
     * Splits passengers into family-traveller groups: each adult, then each concession passenger,
     * takes up to two children while any remain. For example, 2 adults, 1 concession and 5
     * children give 2 adult groups leaving 1 child; the concession group then leaves -1, clamped
     * to 0. Result: countAdultFT 2, countConcessionFT 1, and countAdult, countConcession and
     * countChild all 0.
     */
    private void calculateCount(){
    	countAdult = journeyInfo.fullFareCount;
		countAdultFT = 0f;
		countConcession = journeyInfo.concessionCount;
		countConcessionFT = 0f;
		countChild = journeyInfo.child416Count;
	
		// Subtracting 2 drives countChild to -1 when a group takes the last single child; the loop
		// condition then stops any further grouping.
		while ((countAdult >= 1) && (countChild >= 1)){
			countAdultFT += 1;
			countAdult--;
			countChild -= 2;
		}

		while ((countConcession >= 1) && (countChild >= 1)){
			countConcessionFT += 1;
			countConcession--;
			countChild -= 2;
		}
		
		// Clamps that -1 so the leftover child rows never bill a negative count.
		if (countChild < 0)
			countChild = 0;
	}
	/**
	 * Fills the outward and return fare totals from fareQuote and the passenger counts, then sets
	 * totalFare. Branches nest by family availability, then peak, then class, then weekend. Each
	 * price is multiplied by a head count, so a branch with nobody in it adds nothing. Must run
	 * only after getFareQuote succeeded.
	 */
	private void calculateFare(){
		// clear must come first because most branches accumulate with +=. calculateCount must run
		// before any pricing because the family branches read the counts it sets.
		clear();
		calculateCount();
		
		Date departureDate = getDateFromString(journeyInfo.outwardService.departureTime);
		Calendar cal = Calendar.getInstance();
    	cal.setTime(departureDate);
    	// The day of week is taken from the outward departure in the device's default time zone.
    	int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    	
    	boolean isJourneyOutwardAtWeekEnd = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
		// 12 to 19 full-fare passengers are charged concession prices in the adult rows; for
		// example, fullFareCount 12 in peak with concessionPeakFare 5 gives adultFare 60. With 20
		// or more, setupContent shows the group warning instead of these results.
		boolean eligibleForConcession = ((journeyInfo.fullFareCount<=19)&&(journeyInfo.fullFareCount>=12));

		// The family branches price the grouped counts; the else branch prices the raw journeyInfo
		// counts.
		if (fareQuote.familyTravellerAvailable){
			// Journey in peak period
			if (fareQuote.peakFareApplies){
				
				// isAvailableFirstClass returns false, so the economy branch below is the one
				// taken.
				if (isAvailableFirstClass()){
					familyFare += fareQuote.familyTravellerFare_FirstClass * (countAdultFT + countConcessionFT);
					familyFare += (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare 
											: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
					familyFare += fareQuote.familyTravellerConcessionPeakFare * countConcessionFT;
					adultFare += (eligibleForConcession ? fareQuote.concessionPeakFare_FirstClass
											: fareQuote.adultPeakFare_FirstClass) * countAdult; 
					concessionFare += fareQuote.concessionPeakFare_FirstClass * countConcession;
					child416Fare += fareQuote.concessionPeakFare_FirstClass * countChild;
				}
				else{
					// Each adult-led group pays the family adult peak fare, or the family
					// concession peak fare when the adults qualify for concession. Each
					// concession-led group pays the family concession peak fare.
					familyFare += (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare
												: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
					familyFare += fareQuote.familyTravellerConcessionPeakFare * countConcessionFT;
					adultFare += (eligibleForConcession ? fareQuote.concessionPeakFare
										: fareQuote.adultPeakFare) * countAdult;
					concessionFare += fareQuote.concessionPeakFare * countConcession;
					child416Fare += fareQuote.concessionPeakFare * countChild;
				}
			}
			else{ 
				//Journey is off peak period
				
				if (isAvailableFirstClass()){
					familyFare += fareQuote.familyTravellerFare_FirstClass * (countAdultFT + countConcessionFT);
			    	if (isJourneyOutwardAtWeekEnd && fareQuote.familyTravellerConcessionWeekendAvailable){
						familyFare += (eligibleForConcession ? fareQuote.familyTravellerConcessionWeekendFare 
											: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
						familyFare += fareQuote.familyTravellerConcessionWeekendFare * countConcessionFT;
					}else{
						familyFare += (isJourneyOutwardAtWeekEnd ? (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare 
										: fareQuote.familyTravellerAdultPeakFare) * countAdultFT
										: (eligibleForConcession ? fareQuote.familyTravellerConcessionOffPeakFare 
										: fareQuote.familyTravellerAdultOffPeakFare) * countAdultFT);
						familyFare += isJourneyOutwardAtWeekEnd ? fareQuote.familyTravellerConcessionPeakFare * countConcessionFT : fareQuote.familyTravellerConcessionOffPeakFare * countConcessionFT;
					}
			    	
			    	if (eligibleForConcession){
			    		if (fareQuote.concessionOffPeakFare_FirstClass > 0){
			    			adultFare += fareQuote.concessionOffPeakFare_FirstClass * countAdult;
			    		}
			    		else{
			    			adultFare += fareQuote.concessionPeakFare_FirstClass * countAdult;
			    		}
			    	}
			    	else{
			    		if (fareQuote.adultOffPeakFare_FirstClass > 0){
			    			adultFare += fareQuote.adultOffPeakFare_FirstClass * countAdult;
			    		}
			    		else{
			    			adultFare += fareQuote.adultPeakFare_FirstClass * countAdult;
			    		}
			    	}
			    	
			    	float localConcessionFare = 0f;
			    	float localChild416Fare = 0f;
			    	if (isJourneyOutwardAtWeekEnd){
			    		localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * countConcession);
			    		localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * countChild);
			    	}
			    	else if (fareQuote.concessionOffPeakFare_FirstClass > 0){
			    		localConcessionFare = (fareQuote.concessionOffPeakFare_FirstClass * countConcession);
			    		localChild416Fare = (fareQuote.concessionOffPeakFare_FirstClass * countChild);
			    	}else{
			    		localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * countConcession);
			    		localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * countChild);
			    	}
			    	concessionFare += localConcessionFare;
			    	child416Fare += localChild416Fare;
				}
				else{
					// Second Class
					if (isJourneyOutwardAtWeekEnd && fareQuote.familyTravellerConcessionWeekendAvailable){
						familyFare += (eligibleForConcession ? fareQuote.familyTravellerConcessionWeekendFare 
												: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
						familyFare += fareQuote.familyTravellerConcessionWeekendFare * countConcessionFT;
					}
					else{
						familyFare += (isJourneyOutwardAtWeekEnd ? (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare 
													: fareQuote.familyTravellerAdultPeakFare) * countAdultFT
												: (eligibleForConcession ? fareQuote.familyTravellerConcessionOffPeakFare 
													: fareQuote.familyTravellerAdultOffPeakFare) * countAdultFT);
						familyFare += isJourneyOutwardAtWeekEnd ? fareQuote.familyTravellerConcessionPeakFare * countConcessionFT : fareQuote.familyTravellerConcessionOffPeakFare * countConcessionFT;
					}
		    	
					// Adults pay the off-peak price when the quote gives one above zero and
					// otherwise fall back to peak. For example, adultOffPeakFare 0 with
					// adultPeakFare 10 and countAdult 1 adds 10.
					if (eligibleForConcession){
						if (fareQuote.concessionOffPeakFare > 0){
							adultFare += fareQuote.concessionOffPeakFare * countAdult;
						}
						else{
							adultFare += fareQuote.concessionPeakFare * countAdult;
						}
					}
					else{
						if (fareQuote.adultOffPeakFare > 0){
							adultFare += fareQuote.adultOffPeakFare * countAdult;
						}
						else{
							adultFare += fareQuote.adultPeakFare * countAdult;
						}
					}
		    	
					float localConcessionFare = 0f;
					float localChild416Fare = 0f;
					// Concession passengers and 4-16 children pay the peak concession price on
					// weekends even in an off-peak journey. On weekdays they pay off peak if it is
					// above zero, else peak.
					if (isJourneyOutwardAtWeekEnd){
						localConcessionFare = (fareQuote.concessionPeakFare * countConcession);
						localChild416Fare = (fareQuote.concessionPeakFare * countChild);
					}
					else if (fareQuote.concessionOffPeakFare > 0){
						localConcessionFare = (fareQuote.concessionOffPeakFare * countConcession);
						localChild416Fare = (fareQuote.concessionOffPeakFare * countChild);
					}
					else{
						localConcessionFare = (fareQuote.concessionPeakFare * countConcession);
						localChild416Fare = (fareQuote.concessionPeakFare * countChild);
					}
					concessionFare += localConcessionFare;
					child416Fare += localChild416Fare;	
				}
			}
	    
		} else {
	    
			// Without family fares every passenger pays the individual rate, using the raw counts
			// from journeyInfo.
			if (fareQuote.peakFareApplies){
				// Journey in peak period
				// first class
				if (isAvailableFirstClass()){
					adultFare = (eligibleForConcession ? fareQuote.concessionPeakFare_FirstClass
							: fareQuote.adultPeakFare_FirstClass) * journeyInfo.fullFareCount;
					concessionFare += fareQuote.concessionPeakFare_FirstClass * journeyInfo.concessionCount;
					child416Fare += fareQuote.concessionPeakFare_FirstClass * journeyInfo.child416Count;
				}
				else{					
					// Assigned rather than added; since the totals were cleared first, the result
					// is the same.
					adultFare = (eligibleForConcession ? fareQuote.concessionPeakFare
										: fareQuote.adultPeakFare) * journeyInfo.fullFareCount;
					concessionFare += fareQuote.concessionPeakFare * journeyInfo.concessionCount;
					child416Fare += fareQuote.concessionPeakFare * journeyInfo.child416Count;
				}
			}
			else{
				// Journey is off peak period
				// first class
				if (isAvailableFirstClass()){
					if (eligibleForConcession){
						if (fareQuote.concessionOffPeakFare_FirstClass > 0){
							adultFare += fareQuote.concessionOffPeakFare_FirstClass * journeyInfo.fullFareCount;
						}
						else{
							adultFare += fareQuote.concessionPeakFare_FirstClass * journeyInfo.fullFareCount;
						}
					}
					else{
						if (fareQuote.adultOffPeakFare_FirstClass > 0){
							adultFare += fareQuote.adultOffPeakFare_FirstClass * journeyInfo.fullFareCount;
						}
						else{
							adultFare += fareQuote.adultPeakFare_FirstClass * journeyInfo.fullFareCount;
						}
					}
					
					float localConcessionFare = 0f;
					float localChild416Fare = 0f;
					if (isJourneyOutwardAtWeekEnd){
						localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.concessionCount);
						localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.child416Count);
					}
					else if (fareQuote.concessionOffPeakFare_FirstClass > 0){
						localConcessionFare = (fareQuote.concessionOffPeakFare_FirstClass * journeyInfo.concessionCount);
						localChild416Fare = (fareQuote.concessionOffPeakFare_FirstClass * journeyInfo.child416Count);
					}
					else{
						localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.concessionCount);
						localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.child416Count);
					}
					concessionFare += localConcessionFare;
					child416Fare += localChild416Fare;
				}
				else{				
					// Second class
					if (eligibleForConcession){
						if (fareQuote.concessionOffPeakFare > 0){
							adultFare += fareQuote.concessionOffPeakFare * journeyInfo.fullFareCount;
						}
						else{
							adultFare += fareQuote.concessionPeakFare * journeyInfo.fullFareCount;
						}
					}
					else{
						if (fareQuote.adultOffPeakFare > 0){
							adultFare += fareQuote.adultOffPeakFare * journeyInfo.fullFareCount;
						}
						else{
							adultFare += fareQuote.adultPeakFare * journeyInfo.fullFareCount;
						}
					}
				
					float localConcessionFare = 0f;
					float localChild416Fare = 0f;
					if (isJourneyOutwardAtWeekEnd){
						localConcessionFare = (fareQuote.concessionPeakFare * journeyInfo.concessionCount);
						localChild416Fare = (fareQuote.concessionPeakFare * journeyInfo.child416Count);
					}
					else if (fareQuote.concessionOffPeakFare > 0){
						localConcessionFare = (fareQuote.concessionOffPeakFare * journeyInfo.concessionCount);
						localChild416Fare = (fareQuote.concessionOffPeakFare * journeyInfo.child416Count);
					}
					else{
						localConcessionFare = (fareQuote.concessionPeakFare * journeyInfo.concessionCount);
						localChild416Fare = (fareQuote.concessionPeakFare * journeyInfo.child416Count);
					}
					concessionFare += localConcessionFare;
					child416Fare += localChild416Fare;
				}
			}	
		}

    
		// Compute fare for the return journey
	
		if (!journeyInfo.isOneway && (journeyInfo.returnService!= null) 
				&& (journeyInfo.returnService.departureTime!=null)
				&& (journeyInfo.returnService.departureTime.length()>0)) {
			
			departureDate = getDateFromString(journeyInfo.returnService.departureTime);
			cal = Calendar.getInstance();
	    	cal.setTime(departureDate);
	    	dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	    	
			// The weekend is judged on the return departure, independently of the outward day.
			boolean isJourneyReturnAtWeekEnd = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
      
			// Return pricing mirrors the outward tree but reads the _Return flags for family
			// availability, peak and weekend family fares. It takes prices from the same quote
			// fields and reuses the outward group counts and eligibleForConcession.
			if (fareQuote.familyTravellerAvailable_Return){
				if (fareQuote.peakFareApplies_Return){	//peak period
					if (isAvailableFirstClassReturn()){
						familyFareReturn += fareQuote.familyTravellerFare_FirstClass * (countAdultFT + countConcessionFT);
						familyFareReturn += (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare 
												: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
						familyFareReturn += fareQuote.familyTravellerConcessionPeakFare * countConcessionFT;
						
						adultFareReturn += (eligibleForConcession ? fareQuote.concessionPeakFare_FirstClass
												: fareQuote.adultPeakFare_FirstClass) * countAdult; 
						concessionFareReturn += fareQuote.concessionPeakFare_FirstClass * countConcession;
						child416FareReturn += fareQuote.concessionPeakFare_FirstClass * countChild;
					}
					else {	//second class
						familyFareReturn += (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare
								: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
						familyFareReturn += fareQuote.familyTravellerConcessionPeakFare * countConcessionFT;
						adultFareReturn += (eligibleForConcession ? fareQuote.concessionPeakFare
								: fareQuote.adultPeakFare) * countAdult;
				
						concessionFareReturn += fareQuote.concessionPeakFare * countConcession;
						child416FareReturn += fareQuote.concessionPeakFare * countChild;
					}
				}
				else {	//not peak period
					if (isAvailableFirstClassReturn()){
						familyFareReturn += fareQuote.familyTravellerFare_FirstClass * (countAdultFT + countConcessionFT);
						if (isJourneyReturnAtWeekEnd && fareQuote.familyTravellerConcessionWeekendAvailable_Return){
							familyFareReturn += (eligibleForConcession ? fareQuote.familyTravellerConcessionWeekendFare 
													: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
							familyFareReturn += fareQuote.familyTravellerConcessionWeekendFare * countConcessionFT;
						}else{
							familyFareReturn += (isJourneyReturnAtWeekEnd ? (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare 
									: fareQuote.familyTravellerAdultPeakFare) * countAdultFT
									: (eligibleForConcession ? fareQuote.familyTravellerConcessionOffPeakFare 
										: fareQuote.familyTravellerAdultOffPeakFare) * countAdultFT);
							// Without weekend family fares, a weekend return uses peak family
							// prices and a weekday return uses off-peak ones.
							familyFareReturn += isJourneyReturnAtWeekEnd ? fareQuote.familyTravellerConcessionPeakFare * countConcessionFT : fareQuote.familyTravellerConcessionOffPeakFare * countConcessionFT;
						}
		        		        		       			    	
						if (eligibleForConcession){
							if (fareQuote.concessionOffPeakFare_FirstClass > 0){
								adultFareReturn += fareQuote.concessionOffPeakFare_FirstClass * countAdult;
							}
							else{
								adultFareReturn += fareQuote.concessionPeakFare_FirstClass * countAdult;
							}
						}
						else{
							if (fareQuote.adultOffPeakFare_FirstClass > 0){
								adultFareReturn += fareQuote.adultOffPeakFare_FirstClass * countAdult;
							}
							else{
								adultFareReturn += fareQuote.adultPeakFare_FirstClass * countAdult;
							}
						}
					
						float localConcessionFare = 0f;
						float localChild416Fare = 0f;
						if (isJourneyReturnAtWeekEnd){
							localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * countConcession);
							localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * countChild);						
						}
						else if (fareQuote.concessionOffPeakFare_FirstClass > 0){
							localConcessionFare = (fareQuote.concessionOffPeakFare_FirstClass * countConcession);
							localChild416Fare = (fareQuote.concessionOffPeakFare_FirstClass * countChild);
						}
						else{		
							localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * countConcession);
							localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * countChild);
						}		
						concessionFareReturn += localConcessionFare;
						child416FareReturn += localChild416Fare;
					}
					else {	//second class
		        
						if (isJourneyReturnAtWeekEnd && fareQuote.familyTravellerConcessionWeekendAvailable_Return){
							familyFareReturn += (eligibleForConcession ? fareQuote.familyTravellerConcessionWeekendFare 
													: fareQuote.familyTravellerAdultPeakFare) * countAdultFT;
							familyFareReturn += fareQuote.familyTravellerConcessionWeekendFare * countConcessionFT;
						}else{
							familyFareReturn += (isJourneyReturnAtWeekEnd ? (eligibleForConcession ? fareQuote.familyTravellerConcessionPeakFare 
									: fareQuote.familyTravellerAdultPeakFare) * countAdultFT
									: (eligibleForConcession ? fareQuote.familyTravellerConcessionOffPeakFare 
										: fareQuote.familyTravellerAdultOffPeakFare) * countAdultFT);
							familyFareReturn += isJourneyReturnAtWeekEnd ? fareQuote.familyTravellerConcessionPeakFare * countConcessionFT : fareQuote.familyTravellerConcessionOffPeakFare * countConcessionFT;
						}
		        		        		       			    	
						if (eligibleForConcession){
							if (fareQuote.concessionOffPeakFare > 0){
								adultFareReturn += fareQuote.concessionOffPeakFare * countAdult;
							}
							else{
								adultFareReturn += fareQuote.concessionPeakFare * countAdult;
							}
						}
						else{
							if (fareQuote.adultOffPeakFare > 0){
								adultFareReturn += fareQuote.adultOffPeakFare * countAdult;
							}
							else{
								adultFareReturn += fareQuote.adultPeakFare * countAdult;
							}
						}
		        
						float localConcessionFare = 0f;
						float localChild416Fare = 0f;
						if (isJourneyReturnAtWeekEnd){
							localConcessionFare = (fareQuote.concessionPeakFare * countConcession);
							localChild416Fare = (fareQuote.concessionPeakFare * countChild);
						}
						else if (fareQuote.concessionOffPeakFare > 0){
							localConcessionFare = (fareQuote.concessionOffPeakFare * countConcession);
							localChild416Fare = (fareQuote.concessionOffPeakFare * countChild);
						}
						else{
							localConcessionFare = (fareQuote.concessionPeakFare * countConcession);
							localChild416Fare = (fareQuote.concessionPeakFare * countChild);
						}
		        
		        
						concessionFareReturn += localConcessionFare;
						child416FareReturn += localChild416Fare;
					}	
				}
			}
			else 
			{			
				// Without family fares the return totals are assigned from the raw journeyInfo
				// counts.
				if (fareQuote.peakFareApplies_Return){
					if (isAvailableFirstClassReturn()){
						adultFareReturn = (eligibleForConcession ? fareQuote.concessionPeakFare_FirstClass
														: fareQuote.adultPeakFare_FirstClass) * journeyInfo.fullFareCount;
						concessionFareReturn = fareQuote.concessionPeakFare_FirstClass * journeyInfo.concessionCount;
						child416FareReturn = fareQuote.concessionPeakFare_FirstClass * journeyInfo.child416Count;
					}else{
						adultFareReturn = (eligibleForConcession ? fareQuote.concessionPeakFare
										: fareQuote.adultPeakFare) * journeyInfo.fullFareCount;
						concessionFareReturn = fareQuote.concessionPeakFare * journeyInfo.concessionCount;
						child416FareReturn = fareQuote.concessionPeakFare * journeyInfo.child416Count;
					}
				}
				else{
					if (isAvailableFirstClassReturn())
					{
						if (eligibleForConcession){
							if (fareQuote.concessionOffPeakFare_FirstClass > 0){
								adultFareReturn = fareQuote.concessionOffPeakFare_FirstClass * journeyInfo.fullFareCount;
							}
							else{
								adultFareReturn = fareQuote.concessionPeakFare_FirstClass * journeyInfo.fullFareCount;
							}
						}
						else{
							if (fareQuote.adultOffPeakFare_FirstClass > 0){
								adultFareReturn = fareQuote.adultOffPeakFare_FirstClass * journeyInfo.fullFareCount;
							}
							else{
								adultFareReturn = fareQuote.adultPeakFare_FirstClass * journeyInfo.fullFareCount;
							}
						}
			      
						float localConcessionFare = 0f;
						float localChild416Fare = 0f;
						if (isJourneyReturnAtWeekEnd){
							localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.concessionCount);
							localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.child416Count);
						}
						else if (fareQuote.concessionOffPeakFare_FirstClass > 0){
							localConcessionFare = (fareQuote.concessionOffPeakFare_FirstClass * journeyInfo.concessionCount);
							localChild416Fare = (fareQuote.concessionOffPeakFare_FirstClass * journeyInfo.child416Count);
						}
						else{
							localConcessionFare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.concessionCount);
							localChild416Fare = (fareQuote.concessionPeakFare_FirstClass * journeyInfo.child416Count);
						}
						concessionFareReturn += localConcessionFare;
						child416FareReturn += localChild416Fare;
					}
					else{
						if (eligibleForConcession){
							if (fareQuote.concessionOffPeakFare > 0){
								adultFareReturn = fareQuote.concessionOffPeakFare * journeyInfo.fullFareCount;
							}
							else{
								adultFareReturn = fareQuote.concessionPeakFare * journeyInfo.fullFareCount;
							}
						}
						else{
							if (fareQuote.adultOffPeakFare > 0){
								adultFareReturn = fareQuote.adultOffPeakFare * journeyInfo.fullFareCount;
							}
							else{
								adultFareReturn = fareQuote.adultPeakFare * journeyInfo.fullFareCount;
							}
						}
		      
						float localConcessionFare = 0f;
						float localChild416Fare = 0f;
						if (isJourneyReturnAtWeekEnd){
							localConcessionFare = (fareQuote.concessionPeakFare * journeyInfo.concessionCount);
							localChild416Fare = (fareQuote.concessionPeakFare * journeyInfo.child416Count);
						}
						else if (fareQuote.concessionOffPeakFare > 0){
							localConcessionFare = (fareQuote.concessionOffPeakFare * journeyInfo.concessionCount);
							localChild416Fare = (fareQuote.concessionOffPeakFare * journeyInfo.child416Count);
						}
						else{
							localConcessionFare = (fareQuote.concessionPeakFare * journeyInfo.concessionCount);
							localChild416Fare = (fareQuote.concessionPeakFare * journeyInfo.child416Count);
						}
						concessionFareReturn += localConcessionFare;
						child416FareReturn += localChild416Fare;
					}
				}		
			}
		}
	
		// A round trip adds both legs. For example, adultFare 20 and adultFareReturn 20 give a
		// round-trip total of 40, while a one-way trip counts only the outward 20.
		if (journeyInfo.isOneway) {
			totalFare = familyFare + adultFare + concessionFare + child416Fare;
		}
		else {
			totalFare = familyFare + adultFare + concessionFare + child416Fare + familyFareReturn + adultFareReturn + concessionFareReturn + child416FareReturn;
		}
	
		
		// Logs both legs' totals so the branch taken can be traced from the numbers.
		Log.v("calcFare", "familyFare: " + familyFare +
				", adultFare: " + adultFare +
				", concessionFare: " + concessionFare +
				", child416Fare: " + child416Fare);
		Log.v("calcFare", "familyFareReturn: " + familyFareReturn +
				", adultFareReturn: " + adultFareReturn +
				", concessionFareReturn: " + concessionFareReturn +
				", child416FareReturn: " + child416FareReturn);
	}
	
	/**
	 * Builds the family row label listing the group leaders and their children, followed by the
	 * fare-type line. Children shown are two per group, capped at child416Count: 2 adult-led and 1
	 * concession-led groups with 5 children give min(6, 5) = 5. Passing family as true makes
	 * weekend trips read Peak.
	 */
	private String getHeaderFamilyFare(boolean isReturnJourney){
		String str = "";
		float child = (countAdultFT*2) + (countConcessionFT*2);
		if (child > journeyInfo.child416Count)
			child = journeyInfo.child416Count;
		
		StringBuilder builder = new StringBuilder(10);
		builder.append("Family Traveller:\n");
		
		if (countAdultFT > 0)
			builder.append(((int)countAdultFT) + "X Full Fare" + ",\n");
		if (countConcessionFT > 0)
			builder.append(((int)countConcessionFT) + "X Concession" + ",\n");
		if (child > 0)
			builder.append(((int)child) + "X Child (4-16 years)" + ",\n");
		
		builder.append(getHeaderInformationForReturn(isReturnJourney, false, true, false));	
		str = builder.toString();
		return str;
	}
	
	/**
	 * Full-fare row label: uses the leftover adults when family fares are offered, otherwise the
	 * full count; float counts are truncated to int for display.
	 */
	private String getHeaderAdultFare(){
		String str = "";
		if (fareQuote.familyTravellerAvailable){
			StringBuilder builder = new StringBuilder(10);
			builder.append(((int)countAdult) + "X Full Fare" + ",\n");
			builder.append(getHeaderInformationForReturn(false, false, false, true));
			
			str = builder.toString();
		}
		else{
			StringBuilder builder = new StringBuilder(10);
			builder.append(journeyInfo.fullFareCount + "X Full Fare" + ",\n");
			builder.append(getHeaderInformationForReturn(false, false, false, true));
			
			str = builder.toString();
		}
		return str;
	}
	
	/**
	 * Concession row label; it passes concession as true so weekend trips read Peak, matching the
	 * weekend peak price charged in calculateFare.
	 */
	private String getHeaderConcessionFare(){
		String str = "";
		if (fareQuote.familyTravellerAvailable){
			StringBuilder builder = new StringBuilder(10);
			builder.append(((int)countConcession) + "X Concession" + ",\n");
			builder.append(getHeaderInformationForReturn(false, true, false, false));			
			str = builder.toString();
		}
		else{
			StringBuilder builder = new StringBuilder(10);
			builder.append(journeyInfo.concessionCount + "X Concession" + ",\n");
			builder.append(getHeaderInformationForReturn(false, true, false, false));
			
			str = builder.toString();
		}
		return str;
	}
	
	/**
	 * The 4-16 row also passes concession as true because those children are priced at concession
	 * rates.
	 */
	private String getHeaderChild416Fare(){
		String str = "";
		if (fareQuote.familyTravellerAvailable){
			StringBuilder builder = new StringBuilder(10);
			builder.append(((int)countChild) + "X Child (4-16 years)" + ",\n");			
			builder.append(getHeaderInformationForReturn(false, true, false, false));
			str = builder.toString();
		}
		else{
			StringBuilder builder = new StringBuilder(10);
			builder.append(journeyInfo.child416Count + "X Child (4-16 years)" + ",\n");		
			builder.append(getHeaderInformationForReturn(false, true, false, false));
			str = builder.toString();
		}
		return str;
	}
	
	/**
	 * Child 0-3 label. With every flag false, its line reads Peak when peak fares apply, Off Peak
	 * when an adult off-peak price above zero exists, and the not-available Peak line otherwise.
	 */
	private String getHeaderChild03Fare(){
		String str = "";
		StringBuilder builder = new StringBuilder(10);
		builder.append(journeyInfo.child03Count + "X Child (0-3 years)" + ",\n");	
		builder.append(getHeaderInformationForReturn(false, false, false, false));
		str = builder.toString();
		return str;
	}
	
	/**
	 * Return-leg full-fare label; the return family flag chooses between the leftover and the raw
	 * count.
	 */
	private String getHeaderAdultReturnFare(){
		String str = "";
		if (fareQuote.familyTravellerAvailable_Return){
			StringBuilder builder = new StringBuilder(10);
			builder.append(((int)countAdult) + "X Full Fare" + ",\n");			
			builder.append(getHeaderInformationForReturn(true, false, false, true));
			
			str = builder.toString();
		}
		else{
			StringBuilder builder = new StringBuilder(10);
			builder.append(journeyInfo.fullFareCount + "X Full Fare" + ",\n");		
			builder.append(getHeaderInformationForReturn(true, false, false, true));
			
			str = builder.toString();
		}
		return str;
	}
	
	/**
	 * Return-leg concession label, choosing the count by the return family flag as the outward
	 * version does.
	 */
	private String getHeaderConcessionReturnFare(){
		String str = "";
		if (fareQuote.familyTravellerAvailable_Return){
			StringBuilder builder = new StringBuilder(10);
			builder.append(((int)countConcession) + "X Concession" + ",\n");			
			builder.append(getHeaderInformationForReturn(true, true, false, false));
			
			str = builder.toString();
		}
		else{
			StringBuilder builder = new StringBuilder(10);
			builder.append(journeyInfo.concessionCount + "X Concession" + ",\n");		
			builder.append(getHeaderInformationForReturn(true, true, false, false));
			
			str = builder.toString();
		}
		return str;
	}
	
	/**
	 * Return-leg 4-16 label; concession is passed as true so weekend returns read Peak.
	 */
	private String getHeaderChild416ReturnFare(){
		String str = "";
		if (fareQuote.familyTravellerAvailable_Return){
			StringBuilder builder = new StringBuilder(10);
			builder.append(((int)countChild) + "X Child (4-16 years)" + ",\n");			
			builder.append(getHeaderInformationForReturn(true, true, false, false));
			
			str = builder.toString();
		}
		else{
			StringBuilder builder = new StringBuilder(10);
			builder.append(journeyInfo.child416Count + "X Child (4-16 years)" + ",\n");	
			builder.append(getHeaderInformationForReturn(true, true, false, false));
			
			str = builder.toString();
		}
		return str;
	}
	
	/**
	 * Builds the fare-type line under a row label from the chosen leg's departure day and peak
	 * flag. It reads Peak when the leg is peak or a family or concession row falls on a weekend.
	 * Otherwise it reads Off Peak if the adult off-peak price is above zero, or else a Peak line
	 * saying off-peak fares are not available.
	 */
	private String getHeaderInformationForReturn(boolean isReturnJourney, boolean concession, boolean family, boolean adult){
		String str = "";
		
		if (isReturnJourney){
			// Needs returnService to be set; callers pass true only from the return section.
			Date departureDate = getDateFromString(journeyInfo.returnService.departureTime);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime(departureDate);
	    	int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	    	
	    	boolean isWeekend = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
	    	// Family, concession and 4-16 rows show "Peak" on weekends, matching the weekend peak
	    	// pricing of concession and 4-16 fares above.
	    	boolean showPeak =  (family || concession) && isWeekend;
	    	// Off-peak availability is judged by the adult off-peak price alone, even for
	    	// concession and child rows.
	    	boolean offpeakNotAvailable = (isAvailableFirstClass()) ? (fareQuote.adultOffPeakFare_FirstClass <= 0)
	    										: (fareQuote.adultOffPeakFare <=0);
			
			if (showPeak || fareQuote.peakFareApplies_Return){
				str = "Peak, Economy";
				}
			else{
				// Inside this else peakFareApplies_Return is false, so the off-peak price alone
				// decides: adultOffPeakFare 8 gives Off Peak, while 0 gives the not-available Peak
				// line.
				if (!offpeakNotAvailable || fareQuote.peakFareApplies_Return)
					str = "Off Peak, Economy";
				else
					str = "Peak (Off Peak fares are not available), Economy";
			}
		}
		else{
			// The outward branch applies the same rules using the outward departure and
			// peakFareApplies.
			Date departureDate = getDateFromString(journeyInfo.outwardService.departureTime);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime(departureDate);
	    	int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	    	
	    	boolean isWeekend = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
	    	boolean showPeak =  (family || concession) && isWeekend;
	    	boolean offpeakNotAvailable = 	(isAvailableFirstClass()) ? (fareQuote.adultOffPeakFare_FirstClass <= 0)
	    									: (fareQuote.adultOffPeakFare <=0);
	    	
			if (showPeak || fareQuote.peakFareApplies){
				str = "Peak, Economy";
			}
			else{
				if (!offpeakNotAvailable || fareQuote.peakFareApplies)
	    			str = "Off Peak, Economy";
	    		else
	    			str = "Peak (Off Peak fares are not available), Economy";
			}
		}
			
		return str;
	}
	
	/**
	 * Returns false in every case, so calculateFare and the label builder take the economy
	 * branches.
	 */
	private boolean isAvailableFirstClass(){
		return false;	    		
	}
	
	/**
	 * Also returns false in every case, so return pricing uses the economy branches too.
	 */
	private boolean isAvailableFirstClassReturn(){
		return false;
	}
}
