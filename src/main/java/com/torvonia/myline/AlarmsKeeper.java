/*
 * Keeps a list of scheduled alarms, registers each with AlarmManager as a broadcast to
 * AlarmReceiver, and saves the whole keeper to a file by Java serialization. The constructor loads
 * the saved list, then cancels and drops alarms whose time has passed. The add and remove methods
 * update AlarmManager and the list together and save after each change. Each alarm's request code
 * comes from its time and is reused to rebuild the same PendingIntent when cancelling.
 */
package com.torvonia.myline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmsKeeper implements Serializable {
	private static final long serialVersionUID = 6630877431181800380L;

	
	
	/**
	 * This is an inner, non-static class, so each instance holds a reference to its keeper and is
	 * serialized along with it.
	 */
	public class AlarmInfo implements Serializable
	{
		private static final long serialVersionUID = 165490497809688649L;
		
		public String message = null;
		public Calendar cal = null;
		public int requestCode;
		
		public AlarmInfo(String m, Calendar c)
		{
			message = m;
			cal = c;
			// Casting the millisecond time to int keeps only its low 32 bits, so this is an id,
			// not a time; two alarms set for the same millisecond get the same code.
			requestCode = (int)c.getTimeInMillis();
			
			Log.v("AlarmInfo","requestCode: "+requestCode+", cal: "+c);
		}
	}
	
	
	/**
	 * Replaced wholesale by load.
	 */
	private ArrayList<AlarmInfo> alarmInfoList = new ArrayList<AlarmInfo>();
	String filename = null;
	String filesDir = null;
	
	public AlarmsKeeper(String file, String filesDirectory, Context context)
	{
		Log.v("AlarmsKeeper","creating alarms keeper!");
		
		filename = file;
		filesDir = filesDirectory;
		
		// Loading comes before pruning so stale saved alarms are cancelled and the trimmed list is
		// saved.
		load();
		
		removedOldAlarms(context);
	}
	
	
	public AlarmInfo get(int index)
	{
		return alarmInfoList.get(index);
	}

	
	
	public void add(String message, Calendar cal, Context context, boolean repeatWeekly)
	{
		AlarmInfo alarmInfo = new AlarmInfo(message, cal);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("alarm_message", message);
        intent.putExtra("title", message);
        
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same code and target take
        // these extras, so re-adding an alarm at the same time reschedules it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 
        	alarmInfo.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        // The repeat interval is 7*24*3600*1000 = 604,800,000 ms, one week, which fits in an int.
        if(repeatWeekly)
        {
        	// Weekly alarm!
        	am.setRepeating(AlarmManager.RTC_WAKEUP, 
        			cal.getTimeInMillis(), 
        			7*24*3600*1000, 
        			sender);
        }
        else {
	        am.set(AlarmManager.RTC_WAKEUP, 
	        		cal.getTimeInMillis(), 
	        		sender);
        }
        
        
        // Add to list if not a duplicate
        boolean dupFound = false;
        // The duplicate check runs after scheduling, so a duplicate still updates the system alarm
        // but is not stored or saved twice.
        for(AlarmInfo a : alarmInfoList)
        {
        	if(a.requestCode == alarmInfo.requestCode)
        	{
        		dupFound = true;
        		break;
        	}
        }
        
        if(!dupFound)
        {
        	alarmInfoList.add(alarmInfo);
        	save();
        }
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a bad index. It rebuilds the PendingIntent with the
	 * same request code and target, which is what cancel matches on; the extras play no part in
	 * the match.
	 */
	public void remove(int index, Context context)
	{
		AlarmInfo alarmInfo = alarmInfoList.get(index);
		
		Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("alarm_message", alarmInfo.message);
        intent.putExtra("title", alarmInfo.message);
        
        PendingIntent sender = PendingIntent.getBroadcast(context, 
        	alarmInfo.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
		        	
        alarmInfoList.remove(index);
        save();
	}
	public int size()
	{
		return alarmInfoList.size();
	}
	

	
	/**
	 * Removing shifts later items down, so after each removal the index resets to -1, which the
	 * loop's i++ turns into 0. For [past, future]: i=0 removes past, the scan restarts at 0,
	 * future stays and the loop ends. Each removal also cancels the alarm and saves.
	 */
	public void removedOldAlarms(Context context)
	{
		Calendar calNow = Calendar.getInstance();

		for(int i=0; i<alarmInfoList.size(); i++)
		{
			AlarmInfo alarmInfo = alarmInfoList.get(i);

			if(alarmInfo.cal.getTimeInMillis() < calNow.getTimeInMillis())
			{
				remove(i, context);

				// reset loop if removed items
				if(alarmInfoList.size() > 0)
				{
					i = -1;
				}
			}
		}
	}
	
	
	
    /**
     * Adopts the saved list and returns true only if the file exists and holds an AlarmsKeeper. A
     * read error or a wrong type leaves the current list and returns false.
     */
    private boolean load() {
    	if(filename != null && filesDir != null)
    	{
	    	String path = filesDir+"/"+filename;
	
			File file = new File(filesDir, filename);
			
			if(file.exists()) {
				try (FileInputStream f_in = new FileInputStream(path);
					ObjectInputStream obj_in = new ObjectInputStream(f_in)) {
					Object obj = obj_in.readObject();
					if(obj instanceof AlarmsKeeper) {
						AlarmsKeeper keeper = (AlarmsKeeper)obj;
						
						this.alarmInfoList = keeper.alarmInfoList;
						
						return true;
					}
				
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
				Log.e("AlarmsKeeper","file does not exist: "+path);
			}
    	}
	    
		return false;
	}
	
    /**
     * Overwrites the file with this whole keeper. I/O errors are only printed, so the list in
     * memory and the file can differ afterwards.
     */
    private void save() {
    	if(filename != null && filesDir != null)
    	{    		
    		String path = filesDir+"/"+filename;
	
			try {
				FileOutputStream f_out = new FileOutputStream(path, false);
			
				ObjectOutputStream obj_out = new ObjectOutputStream (f_out);
				
				obj_out.writeObject(this);
				obj_out.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
	}
}
