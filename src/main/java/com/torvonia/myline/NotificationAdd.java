/*
 * Sets up recurring departure reminders. The user picks the from and to stations through
 * StationSelect child activities, days through a multi-choice dialog, a time through
 * TimePickerFragment, and a notice period through three radio buttons; onResume copies the shared
 * destination fields into the labels. onClick_activate checks that everything is filled in, then
 * for each selected day finds the next occurrence of that weekday at the chosen time, moves it
 * back by the notice, and hands it to alarmsKeeper. The hour, minute, time label and context are
 * static so the static nested time picker can reach them.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationAdd extends BaseActivity
{
	/**
	 * Seven labels, from index 0 for Monday to 6 for Sunday; setupDayButton and onClick_activate
	 * both depend on this order.
	 */
	protected CharSequence[] _optionsDays;
    /**
     * Parallel to _optionsDays, one flag per day; the days dialog writes the user's ticks into
     * this array.
     */
    protected boolean[] _selectionsDays;
	protected static final int DIALOG_MULTIPICKER_DAYS = 1000;
	/**
	 * Static, and set in onCreate to this activity's parent; used as the dialog context and cast
	 * to TabGroupActivity to start child activities.
	 */
	private static Context context;
	private JourneyInfo journeyInfo;
	static TextView txt_time;
	/**
	 * Starts at the current hour and minute from onCreate, so the picker first opens at now.
	 */
	static int selectedHourOfDay;
	static int selectedMinute;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.notification_add);

        context = this.getParent();
        journeyInfo = new JourneyInfo();
        _optionsDays = new CharSequence[7];

        _optionsDays[0] = getResources().getString(R.string.everyMonday);
        _optionsDays[1] = getResources().getString(R.string.everyTuesday);
        _optionsDays[2] = getResources().getString(R.string.everyWednesday);
        _optionsDays[3] = getResources().getString(R.string.everyThursday);
        _optionsDays[4] = getResources().getString(R.string.everyFriday);
        _optionsDays[5] = getResources().getString(R.string.everySaturday);
        _optionsDays[6] = getResources().getString(R.string.everySunday);

        _selectionsDays = new boolean[_optionsDays.length];
        
        // Get the time of day for now
        java.util.Calendar c = java.util.Calendar.getInstance();
        selectedHourOfDay = c.get(java.util.Calendar.HOUR_OF_DAY);
        selectedMinute = c.get(java.util.Calendar.MINUTE);
        
        // Save off the time label for later
        txt_time = (TextView)findViewById(R.id.txt_time);
        
        RelativeLayout lay_from_journey = (RelativeLayout)findViewById(R.id.lay_from_journey);
        lay_from_journey.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
        		Intent i = new Intent(context, StationSelect.class);
    			i.putExtra("title", getResources().getString(R.string.from_txt));
                
        		TabGroupActivity activity = ((TabGroupActivity)context);
				activity.startChildActivity("StationSelect", i);
            }
        });
        
        RelativeLayout lay_to_journey = (RelativeLayout)findViewById(R.id.lay_to_journey);
        lay_to_journey.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
        		Intent i = new Intent(context, StationSelect.class);
    			i.putExtra("title", getResources().getString(R.string.to_txt));
                
        		TabGroupActivity activity = ((TabGroupActivity)context);
				activity.startChildActivity("StationSelect", i);
            }
        });
        
        RelativeLayout lay_day = (RelativeLayout)findViewById(R.id.lay_day);
        lay_day.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
				showDialog(DIALOG_MULTIPICKER_DAYS);
            }
        });
        
        RelativeLayout lay_time = (RelativeLayout)findViewById(R.id.lay_time);
        lay_time.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                    DialogFragment newFragment = new TimePickerFragment();
                    newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        TextView txt_from = (TextView)findViewById(R.id.txt_from);
        if ((destinationFrom != null) && (destinationFrom.length() > 0))
        {
        	txt_from.setText(destinationFrom);
        }
        
        TextView txt_to = (TextView)findViewById(R.id.txt_to);
        if ((destinationTo != null) && (destinationTo.length() > 0))
        {
        	txt_to.setText(destinationTo);
        }
    }
    
    public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
	    /**
	     * Left empty because AlertDialog records each toggle in the checkedItems array passed to
	     * setMultiChoiceItems, which is _selectionsDays.
	     */
	    public void onClick(DialogInterface dialog, int clicked, boolean selected)
	    {
	    	
	    }
	}

    // Class that will handle onClick messages from the dialog.  
    public class DialogButtonClickHandler implements DialogInterface.OnClickListener
	{
	    public void onClick(DialogInterface dialog, int clicked)
	    {
	        switch (clicked)
	        {
	            // Only OK is handled, since no other button is set. Removing the dialog makes the
	            // next showDialog rebuild it through onCreateDialog from the current selections.
	            case DialogInterface.BUTTON_POSITIVE:
	            	// Setup the label to reflect the newly selected day(s)
	            	setupDayButton();
	            	
	            	// Remove this dialog
	            	removeDialog(DIALOG_MULTIPICKER_DAYS);
	                break;
	        }
	    }
	}
    
    private void setupDayButton()
    {
    	TextView txt_day = (TextView)findViewById(R.id.txt_day);
    	
    	ArrayList<String> days = new ArrayList<String>();
    	
    	for (int i = 0; i < _selectionsDays.length; ++i)
    	{
    		if (_selectionsDays[i])
    		{
    			// Relies on DayOfTheWeek's ordinal i lining up with _optionsDays index i;
    			// unselected days add nothing, and keys are added in order from Monday.
    			DayOfTheWeek dayOfWeek = BaseActivity.DayOfTheWeek.values()[i];
    			switch (dayOfWeek)
    			{
    				case DAY_MONDAY:
    				{
    					days.add(DAYKEY_MONDAY);
    					break;
    				}
    				case DAY_TUESDAY:
    				{
    					days.add(DAYKEY_TUESDAY);
    					break;
    				}
    				case DAY_WEDNESDAY:
    				{
    					days.add(DAYKEY_WEDNESDAY);
    					break;
    				}
    				case DAY_THURSDAY:
    				{
    					days.add(DAYKEY_THURSDAY);
    					break;
    				}
    				case DAY_FRIDAY:
    				{
    					days.add(DAYKEY_FRIDAY);
    					break;
    				}
    				case DAY_SATURDAY:
    				{
    					days.add(DAYKEY_SATURDAY);
    					break;
    				}
    				case DAY_SUNDAY:
    				{
    					days.add(DAYKEY_SUNDAY);
    					break;
    				}
    			}
    		}
    	}
    	
    	// If no day is selected, an empty list goes to stringForDays.
    	String daysStr = stringForDays(days);
    	
    	txt_day.setText(daysStr);
    }
    
    private static void setupTimeButton()
    {
		Date date = new Date();
		// The Date keeps today's date and the current seconds; only the hour and minute are
		// replaced, and only for formatting the label.
		date.setHours(selectedHourOfDay);
		date.setMinutes(selectedMinute);
		
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        String dateStr = tf.format(date);

        txt_time.setText(dateStr);
    }
    
    public void onClick_activate(View v) 
    {
    	// Attempt to parse a date object from the other data that has been entered by the user
    	
    	// FROM station
    	TextView txt_from = (TextView)findViewById(R.id.txt_from);
    	
    	// TO station
    	TextView txt_to = (TextView)findViewById(R.id.txt_to);
    	
    	// DAY(S) to attempt
    	TextView txt_day = (TextView)findViewById(R.id.txt_day);
    	
    	// TIME to attempt
    	TextView txt_time = (TextView)findViewById(R.id.txt_time);
    	
    	// NOTICE before journey
        RadioButton radioOutward0 = (RadioButton)findViewById(R.id.radioOutward0);
        RadioButton radioOutward1 = (RadioButton)findViewById(R.id.radioOutward1);
        RadioButton radioOutward2 = (RadioButton)findViewById(R.id.radioOutward2);
        // At least one of the three notice buttons must be checked.
        boolean radioButtonChecked = (radioOutward0.isChecked() || radioOutward1.isChecked() || radioOutward2.isChecked());

    	// A blank label counts as unfilled. errorMessage is set before
    	// showDialog(DIALOG_ERROR_MSG), and the method returns without creating any alarm.
    	if ((txt_from.getText().length() == 0) ||
    	    (txt_to.getText().length() == 0) ||
    	    (txt_day.getText().length() == 0) ||
    	    (txt_time.getText().length() == 0) ||
    	    (!radioButtonChecked))
    	{
    		// Announce the error by way of a message dialog
    		errorMessage = getResources().getString(R.string.errorFillReminder);
    		showDialog(DIALOG_ERROR_MSG);
    		return;
    	}
    			
		// Go through all of the DAYS
        for (int i = 0; i < _selectionsDays.length; ++i)
        {
            // See if this day has been selected
        	if (!_selectionsDays[i]) continue;
        	
            // A fresh "now" is taken for each day, and cal starts from now with only the hour and
            // minute replaced.
            java.util.Calendar calNow = java.util.Calendar.getInstance();
            int currDayOfWeek = calNow.get(java.util.Calendar.DAY_OF_WEEK);
            
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.set(java.util.Calendar.HOUR_OF_DAY, selectedHourOfDay);
            cal.set(java.util.Calendar.MINUTE, selectedMinute);
            
            // Adjust the DAY of WEEK for the Calendar java class (which starts with Sunday being 1)
            int selectedDayOfWeek = i + 2;
            // i + 2 maps Monday (0) to Calendar.MONDAY (2) and so on up to Saturday (5) as 7;
            // Sunday (6) gives 8, which wraps to 1, Calendar.SUNDAY.
            if (selectedDayOfWeek > java.util.Calendar.SATURDAY)
            {
            	// Wrap past the end of the week
            	selectedDayOfWeek -= 7;
            }

            int dayOffset = 0;
            if (selectedDayOfWeek != currDayOfWeek)
            {
				// The number of days forward to reach the chosen weekday. For example, from
				// Wednesday (4) to Monday (2) gives −2, plus 7 = 5 days ahead.
				dayOffset = selectedDayOfWeek - currDayOfWeek;
				if (dayOffset < 0) dayOffset += 7;
            }
            else if (cal.getTimeInMillis() < calNow.getTimeInMillis()) 
            {
            	// A chosen weekday equal to today whose time has already passed moves a full week
            	// ahead; if the time is still ahead, the offset stays 0.
            	dayOffset = 7;
            }
           
            // Adding to DAY_OF_MONTH rolls into the next month or year when needed.
            cal.add(java.util.Calendar.DAY_OF_MONTH, dayOffset);

            // date is fixed before the notice is subtracted, so the message shows the departure
            // time while cal moves earlier for the alarm.
            Date date = cal.getTime();
           
            Log.i("alarm", "alarm date: " + getLongTimeDateFromDate(date) + ", cur day of week: " + cal.get(java.util.Calendar.DAY_OF_WEEK));
            
            // Now we have a date to leave one so create an alarm for this event
            String message = null;
            if (radioOutward0.isChecked())
            {
                // Remind 30 minutes before leaving
                message = destinationFrom + " to " + destinationTo + "  leaving at: " + getLongTimeDateFromDate(date);
                // Example: a Monday 08:00 departure with 30 minutes' notice sets the alarm for
                // 07:30, while the message says 08:00.
                cal.add(java.util.Calendar.MINUTE, -30);
            }
            else if (radioOutward1.isChecked())
            {
                // Remind 1 hour before leaving
                message = destinationFrom + " to " + destinationTo + "  leaving at: " + getLongTimeDateFromDate(date);
            	cal.add(java.util.Calendar.MINUTE, -60);
            }
            else if (radioOutward2.isChecked())
            {
                // Remind 1 hour 30 minutes before leaving
                message = destinationFrom + " to " + destinationTo + "  leaving at: " + getLongTimeDateFromDate(date);
            	cal.add(java.util.Calendar.MINUTE, -90);
            }
            
            // Add the alarm
            if (message != null) alarmsKeeper.add(message, cal, context, true);
        }

		// Tell the user
    	Toast.makeText(this, getResources().getString(R.string.activated), Toast.LENGTH_SHORT).show();

        // Exit this activity
    	finish();
    }
    
    // This is the time picker dialog wrapper
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener 
    {
        public Dialog onCreateDialog(Bundle savedInstanceState) 
        {
            // Do we want 24 hour or 12 hour time?
            boolean is24hour = android.text.format.DateFormat.is24HourFormat(context);
            
            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, this, selectedHourOfDay, selectedMinute, is24hour);
            
            return timePickerDialog;
        }

        // This method is called when the user has made their time selection
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
        {
            // Writes the shared statics and then refreshes the label; onClick_activate and the
            // next picker read these values.
            selectedHourOfDay = hourOfDay;
            selectedMinute = minute;

            setupTimeButton();
        }
    }

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		if (id == DIALOG_MULTIPICKER_DAYS) 
		{
		    // Passing _selectionsDays shows earlier choices as ticked; any other dialog id falls
		    // through to BaseActivity.
		    return new AlertDialog.Builder(context)
		    
		        .setTitle(getResources().getString(R.string.selectTravellingDays))
		        .setMultiChoiceItems(_optionsDays, _selectionsDays, new DialogSelectionClickHandler())
		        .setPositiveButton("OK", new DialogButtonClickHandler())
		        .create();
		}
		
		return super.onCreateDialog(id);		
	}

}
