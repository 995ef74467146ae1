/*
 * Shows one line's disruption page, inflating page_disruption and filling the line label from the
 * LiveStatus passed to newInstance.
 */
package com.torvonia.myline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DisruptionFragment extends Fragment 
{
	LiveStatus liveStatus;
	int index;
	
	/**
	 * The fields are set directly instead of through an arguments Bundle, so they exist only on
	 * the instance this method returns.
	 */
	public static DisruptionFragment newInstance(LiveStatus liveStatus, int index) 
	{
		DisruptionFragment disruptionFragment = new DisruptionFragment();
		disruptionFragment.liveStatus = liveStatus;
		disruptionFragment.index = index;
        return disruptionFragment;
    }
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
    {
		final View v = inflater.inflate(R.layout.page_disruption, container, false);
        final TextView txt_line = (TextView) v.findViewById(R.id.txt_line);
        txt_line.setText(liveStatus.serviceName);
        
        final TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        txt_title.setText("BATMAN!");
        
		return v;
	}
}
