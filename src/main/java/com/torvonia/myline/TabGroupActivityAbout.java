package com.torvonia.myline;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tab group whose first child is the About screen, titled with the about_vline string.
 */
public class TabGroupActivityAbout extends TabGroupActivity {

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    // let TabGroupActivity handle
	    super.onCreate(savedInstanceState);

	    // start the root activity within the group
	    Intent intent = new Intent(this, About.class);
	    String title = getResources().getString(R.string.about_vline);
	    startChildActivity(title, intent);
	  }
		
}
