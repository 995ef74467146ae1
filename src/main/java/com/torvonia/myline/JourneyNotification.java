/*
 * Lets the user set reminder alarms for a journey passed in the "journeyInfo" intent extra. The
 * screen shows the outward departure time and origin, and the return leg too unless the journey is
 * one-way. On activation, each leg with a checked radio button adds an alarm 30, 60 or 90 minutes
 * before its departure to alarmsKeeper, then the screen shows a toast and closes.
 */
package com.torvonia.myline;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class JourneyNotification extends BaseActivity 
{
    private Context context;
	private JourneyInfo journeyInfo;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journey_notification);
		// This is the parent activity, and it is null when this activity is not embedded in one.
		// It is the context handed to alarmsKeeper.add.
		context = this.getParent();

		journeyInfo = null;
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("journeyInfo") != null)
		{
			journeyInfo = (JourneyInfo) getIntent().getExtras().get("journeyInfo");
		}

		// Without the extra, the views keep their layout defaults.
		if(journeyInfo != null)
		{
			setupView();
		}
		
		// Logs every stored alarm's message and calendar.
		for(int i = 0 ; i < alarmsKeeper.size() ; i++)
		{
			Log.i("JourneyNotification", "alarm: " + alarmsKeeper.get(i).message + ", cal: " + alarmsKeeper.get(i).cal);
		}
	}
	
	private void setupView()
	{
		final TextView textOutwardDateTime = (TextView) findViewById(R.id.textOutwardDateTime);
		final Date departureDate = getDateFromString(journeyInfo.outwardService.departureTime);
		final String longDepartureTimeDate = getLongTimeDateFromDate(departureDate);
		textOutwardDateTime.setText(getResources().getString(R.string.departColon) +" "+ longDepartureTimeDate);
		
		final TextView textOutwardLocation = (TextView) findViewById(R.id.textOutwardLocation);
		textOutwardLocation.setText(journeyInfo.outwardService.origin);
		
		// A one-way journey hides the whole return row, so the return service is never read.
		if(journeyInfo.isOneway)
		{
            LinearLayout oneDayLinearLayout = (LinearLayout) findViewById(R.id.lay_linear_return);
            oneDayLinearLayout.setVisibility(View.GONE);
		}
		else
		{
			final TextView textReturnDateTime = (TextView) findViewById(R.id.textReturnDateTime);
			// The return row shows the return service's departure time, which its alarm below
			// also uses.
			final Date returnDate = getDateFromString(journeyInfo.returnService.departureTime);
			final String longReturnTimeDate = getLongTimeDateFromDate(returnDate);
			textReturnDateTime.setText(getResources().getString(R.string.returningColon) +" "+ longReturnTimeDate);
			
			final TextView textReturnLocation = (TextView) findViewById(R.id.textReturnLocation);
			textReturnLocation.setText(journeyInfo.returnService.origin);
		}
	}

	/**
	 * Assumes journeyInfo and its outwardService are present, because the departure time is read
	 * before any check.
	 */
	public void onClick_activate(final View v)
	{
		String departureTime = journeyInfo.outwardService.departureTime;
		Date date = getDateFromString(departureTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String message = null;
		
		RadioButton radioOutward0 = (RadioButton) findViewById(R.id.radioOutward0);
		RadioButton radioOutward1 = (RadioButton) findViewById(R.id.radioOutward1);
		RadioButton radioOutward2 = (RadioButton) findViewById(R.id.radioOutward2);

		// Only one radio per leg is honoured, tested in the order 30, 60, 90. A departure of 08:15
		// with radioOutward1 checked gives an alarm at 07:15, and Calendar.add rolls over days, so
		// 00:20 minus 30 minutes becomes 23:50 the previous day.
		if(radioOutward0.isChecked())
		{
			// The message uses the journey's origin and destination names, while the screen shows
			// the service's own origin.
			message = journeyInfo.serviceOrigin + " to " + journeyInfo.serviceDestination + "  leaving at: " + getLongTimeDateFromDate(date);
			cal.add(Calendar.MINUTE, -30);
		}
		else if(radioOutward1.isChecked())
		{
			message = journeyInfo.serviceOrigin + " to " + journeyInfo.serviceDestination + "  leaving at: " + getLongTimeDateFromDate(date);
			cal.add(Calendar.MINUTE, -60);
		}
		else if(radioOutward2.isChecked())
		{
			message = journeyInfo.serviceOrigin + " to " + journeyInfo.serviceDestination + "  leaving at: " + getLongTimeDateFromDate(date);
			cal.add(Calendar.MINUTE, -90);
		}
		
		Log.i("alarm", "setting outward alarm for: " + cal.toString());
		// If no outward radio is checked, no outward alarm is added, though cal is still logged.
		if(message != null)
			alarmsKeeper.add(message, cal, context, false);
		
		// The return leg swaps origin and destination in the message and follows the same
		// lead-time rule.
		if(journeyInfo.isOneway == false)
		{
			departureTime = journeyInfo.returnService.departureTime;
			date = getDateFromString(departureTime);
			cal = Calendar.getInstance();
			cal.setTime(date);
			message = null;

			RadioButton radioReturn0 = (RadioButton) findViewById(R.id.radioReturn0);
			RadioButton radioReturn1 = (RadioButton) findViewById(R.id.radioReturn1);
			RadioButton radioReturn2 = (RadioButton) findViewById(R.id.radioReturn2);

			if(radioReturn0.isChecked())
			{
				message = journeyInfo.serviceDestination + " to " + journeyInfo.serviceOrigin + "  leaving at: " + getLongTimeDateFromDate(date);
				cal.add(Calendar.MINUTE, -30);
			}
			else if(radioReturn1.isChecked())
			{
				message = journeyInfo.serviceDestination + " to " + journeyInfo.serviceOrigin + "  leaving at: " + getLongTimeDateFromDate(date);
				cal.add(Calendar.MINUTE, -60);
			}
			else if(radioReturn2.isChecked())
			{
				message = journeyInfo.serviceDestination + " to " + journeyInfo.serviceOrigin + "  leaving at: " + getLongTimeDateFromDate(date);
				cal.add(Calendar.MINUTE, -90);
			}

			Log.i("alarm", "setting return alarm for: " + cal.toString());
			if(message != null)
				alarmsKeeper.add(message, cal, context, false);
		}
			
		Toast.makeText(this, getResources().getString(R.string.activated), Toast.LENGTH_SHORT).show();
		// Closes the screen after both alarms are handled, whether or not any alarm was added.
		finish();
	}
}
