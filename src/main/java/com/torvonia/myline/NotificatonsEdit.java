/*
 * Lists the alarms held in the shared BaseActivity.alarmsKeeper and lets the user delete one or
 * open NotificationAdd to create another. onCreate builds a standalone add cell from
 * cell_notification and keeps it hidden. onResume calls setupContent, which prunes old alarms and
 * then either shows that cell, when no alarms remain, or binds a new AlarmsAdapter to the list. A
 * row's delete button asks for confirmation, removes that alarm and calls setupContent again.
 * context comes from getParent() and is cast to TabGroupActivity to start NotificationAdd, so the
 * screen must run inside one.
 */
package com.torvonia.myline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonia.myline.lazylist.ImageLoader;

import java.util.Date;

public class NotificatonsEdit extends BaseActivity {

    /**
     * Parent activity, used for dialogs, the adapter and the TabGroupActivity cast in addDayGroup.
     */
    Context context;
    /**
     * A cell_notification view with its details section hidden, so only its add area shows; it
     * replaces the list while no alarms exist.
     */
    RelativeLayout addButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_edit);
		context = getParent();
		
		{
			addButton = (RelativeLayout)getLayoutInflater().inflate(R.layout.cell_notification, null);
			LinearLayout layNotificationDetails = (LinearLayout) addButton.findViewById(R.id.layNotificationDetails);
			layNotificationDetails.setVisibility(View.GONE);
            RelativeLayout lay_add = (RelativeLayout)addButton.findViewById(R.id.lay_add);
			lay_add.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	addDayGroup();
	            }	            
				});
			LinearLayout linearcontentHolder=(LinearLayout) findViewById(R.id.linearcontentHolder);
			linearcontentHolder.addView(addButton);
			// Starts hidden; setupContent decides whether it is shown.
			addButton.setVisibility(View.GONE);
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up alarms saved in NotificationAdd and drops any that
		// removedOldAlarms prunes.
		setupContent();
	}
	
	public void setupContent(){
		AlarmsKeeper alarmsKeeper = BaseActivity.alarmsKeeper;
		// Pruning comes before size(), so an empty check and the adapter both see only the alarms
		// that remain.
		alarmsKeeper.removedOldAlarms(context);
		if(alarmsKeeper.size()==0){
			showAddGroupButton();
		}else{
			ListView list_find_results = (ListView) findViewById(R.id.list_alarms);			
			// A fresh adapter on each call makes the list match the keeper's current contents
			// without notifyDataSetChanged.
			AlarmsAdapter listAdapter = new AlarmsAdapter(context, alarmsKeeper);
	        list_find_results.setAdapter(listAdapter);		        
	    	 list_find_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> a, final View v,
	                        final int position, long id) {
	                }		                
	            });
		}			
	}
	/**
	 * Swaps the list for the add cell; addDayGroup does the reverse.
	 */
	private void showAddGroupButton() {
		((ListView)findViewById(R.id.list_alarms)).setVisibility(View.GONE);
		addButton.setVisibility(View.VISIBLE);		
	}

	/**
	 * Restores the list before leaving, so the screen is in list mode when it resumes and
	 * setupContent decides again.
	 */
	protected void addDayGroup() {
    	((ListView)findViewById(R.id.list_alarms)).setVisibility(View.VISIBLE);
		addButton.setVisibility(View.GONE);
		Intent i = new Intent(context, NotificationAdd.class);
		((TabGroupActivity) context).startChildActivity("NotificationAdd", i);		
	}
	// Back presses are ignored on this screen.
	@Override
	public void onBackPressed() {
		
	}
	/**
	 * Reads rows straight from the shared AlarmsKeeper by index, so getCount follows the keeper's
	 * size.
	 */
	public class AlarmsAdapter extends BaseAdapter {

        
		private AlarmsKeeper alarmsKeeper;
		 public ImageLoader imageLoader; 
        public AlarmsAdapter(Context context, AlarmsKeeper alarmsKeeper) {
           this.alarmsKeeper = alarmsKeeper;
            imageLoader=new ImageLoader(context.getApplicationContext());
        }
        public int getCount() {
            return alarmsKeeper.size();
        }

        /**
         * Item and id are just the position; getView fetches the alarm from alarmsKeeper itself.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        
        @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // Recycled rows are reused, and every text, visibility and listener is set again below
	        // so a recycled row never keeps a previous position's state.
	        View vi=convertView;
	        if(convertView==null)
	            vi = getLayoutInflater().inflate(R.layout.cell_notification, null);
	        final AlarmsKeeper.AlarmInfo alarmInfo = alarmsKeeper.get(position);
	        
	        final TextView text = (TextView)vi.findViewById(R.id.text);
	        text.setText(alarmInfo.message); 
	        final Date date = alarmInfo.cal.getTime();
	        // Formatted once, it is shown in the row and reused in the delete prompt.
	        final String dateStr = getLongTimeDateFromDate(date);
	        final TextView text2 = (TextView)vi.findViewById(R.id.text2);
	        text2.setText(dateStr);
	        
	        Button buttonDelete = (Button)vi.findViewById(R.id.buttonDelete);
	        final int pos = position;
	        LinearLayout lay_linear_add = (LinearLayout) vi.findViewById(R.id.lay_linear_add);
	        // The "add" row is only shown below the last alarm
	        int vis = position == alarmsKeeper.size()-1 ? View.VISIBLE : View.GONE;
	        // With three alarms, only the row at position 2 shows its add area.
	        lay_linear_add.setVisibility(vis);
	        RelativeLayout lay_add = (RelativeLayout)vi.findViewById(R.id.lay_add);
	        lay_add.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	addDayGroup();
	            }	            
				});
			
	        buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder adb = new AlertDialog.Builder(context);
					adb.setTitle(getResources().getString(R.string.deleteQuestion));
					adb.setMessage(getResources().getString(R.string.areYouSureYouWantToDelete)+"\n'"+alarmInfo.message+", "+dateStr+"' ?");
					// The index captured when the row was bound is the one removed on confirm.
					final int positionToRemove = pos;
					adb.setNegativeButton("Cancel", null);
					adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					alarmsKeeper.remove(positionToRemove, context);
					// Rebuilds the adapter; if that was the last alarm, the add cell replaces the
					// list.
					setupContent();
					}});
					adb.show();
				}
			});
	        
	        return vi;
	    }       
    }
}
