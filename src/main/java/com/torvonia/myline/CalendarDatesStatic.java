/*
 * Static holder for the departure and return calendars and their four text views, shared between
 * the date picker and the screen that shows them. setupTextViews writes each calendar's day of
 * month and month name into its views, so all six fields must be set before it runs.
 */
package com.torvonia.myline;

import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public final class CalendarDatesStatic 
{
	public static TextView text_date_departure = null;
	public static TextView text_date_return = null;
	
	public static TextView text_month_departure = null;
	public static TextView text_month_return = null;
	
	public static Calendar cal_departure = null;
	public static Calendar cal_return = null;
	  
	static public void setupTextViews()
    {
    	
    	text_date_departure.setText(cal_departure.get(Calendar.DATE) + "");
    	text_month_departure.setText(getMonthForInt(cal_departure.get(Calendar.MONTH)) + "");	
    	
    	text_date_return.setText(cal_return.get(Calendar.DATE) + "");
    	text_month_return.setText(getMonthForInt(cal_return.get(Calendar.MONTH)) + "");	
    
    }
    
    /**
     * Takes Calendar.MONTH values from 0 for January up to 11, with names from the default locale;
     * anything else gives invalid.
     */
    final static public String getMonthForInt(int num) 
    {
        String month = "invalid";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11 ) {
            month = months[num];
        }
        return month;
    }
    
    /**
     * Valid from 1 to 7, the Calendar.DAY_OF_WEEK range that starts at Sunday; index 0 of
     * getWeekdays is not used.
     */
    final static public String getDayOfWeekForInt(int num) 
    {
        String dayOfWeek = "invalid";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] days = dfs.getWeekdays();
        
        if (num > 0 && num <= 7 ) {
            dayOfWeek = days[num];
        }
        return dayOfWeek;
    }
}
