/*
 * Shows a date picker for either the departure or the return date, seeded from the matching
 * calendar in CalendarDatesStatic. A picked date is written back to that calendar, and the other
 * calendar moves to the same date if departure would otherwise come after return. setupTextViews
 * then refreshes both displays, so both calendars and all four text views must exist before the
 * dialog opens.
 */
package com.torvonia.myline;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
{
	// 1 = departure date, 2 = return date
	int pickerType = 0;
	
	public DatePickerFragment(int type) 
	{
		pickerType = type;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Calendar c;
		// Any type other than 1 reads the return calendar.
		if (pickerType == 1)
		{
			c = CalendarDatesStatic.cal_departure;
			Log.v("DatePickerFragment", "cal_departure");
		}
		else
		{
			c= CalendarDatesStatic.cal_return;
			Log.v("DatePickerFragment", "cal_return");
		}
		
       
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity().getParent(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) 
    {
    	if (pickerType == 1)
		{
    		 // set keeps the time-of-day fields, so the comparison below includes the time as well
    		 // as the day.
    		 CalendarDatesStatic.cal_departure.set(year, month, day);
    		 
    		 long miliDeparture = CalendarDatesStatic.cal_departure.getTimeInMillis();
    		 long miliReturn = CalendarDatesStatic.cal_return.getTimeInMillis();
    		
    		 // keep the return date from falling before the departure date
    		 if(miliDeparture > miliReturn)
    		 {
    			 CalendarDatesStatic.cal_return.set(year, month, day);
    		 }
		}
    	else if (pickerType == 2)
    	{
    		 CalendarDatesStatic.cal_return.set(year, month, day);
    		 
    		 long miliDeparture = CalendarDatesStatic.cal_departure.getTimeInMillis();
    		 long miliReturn = CalendarDatesStatic.cal_return.getTimeInMillis();
    		
    		 // Picking day 8 for the return when departure is day 10 of the same month pulls
    		 // departure back to day 8.
    		 if(miliDeparture > miliReturn)
    		 {
    			 CalendarDatesStatic.cal_departure.set(year, month, day);
    		 }
    	}
    	
    	CalendarDatesStatic.setupTextViews();
    	
    }
	
}
