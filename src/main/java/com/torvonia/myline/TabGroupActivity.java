package com.torvonia.myline;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;

/**
 * Base of the tab groups. Each child screen runs in this group's LocalActivityManager and its
 * decor view is shown as the group's content, so one tab keeps a stack of screens. idList holds
 * the ids of that stack, the last one showing.
 */
public class TabGroupActivity extends ActivityGroup {

	private ArrayList<String> idList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (idList == null) idList = new ArrayList<String>();
	}

	/**
	 * Starts the child under id and shows it. CLEAR_TOP makes the manager build a fresh child when
	 * the id is already in use, so the new intent's extras are read.
	 */
	public void startChildActivity(String id, Intent intent) {
		if (idList == null) idList = new ArrayList<String>();

		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			idList.remove(id);
			idList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * A child that calls finish() lands here (Activity.finish hands it to its parent). The child
	 * is destroyed and the screen below it shown again; the last screen closes the whole group.
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();

		// Find the id of this child; an unknown child counts as the top one.
		int index = idList.size() - 1;
		for (int i = 0; i < idList.size(); i++) {
			if (manager.getActivity(idList.get(i)) == child) {
				index = i;
			}
		}

		if (idList.size() <= 1 || index < 1) {
			finish();
			return;
		}

		manager.destroyActivity(idList.get(index), true);
		idList.remove(index);

		if (index == idList.size()) {
			showChild(idList.get(idList.size() - 1));
		}
	}

	/**
	 * Back closes the top child and shows the one below, or closes the group when only one is left.
	 */
	@Override
	public void onBackPressed() {
		int length = idList.size();
		if (length > 1) {
			String topId = idList.get(length - 1);
			Activity current = getLocalActivityManager().getActivity(topId);
			if (current != null) {
				current.finish();
				// finish() normally comes back through finishFromChild; pop here if it did not.
				if (idList.size() == length && topId.equals(idList.get(length - 1))) {
					finishFromChild(current);
				}
				return;
			}
		}
		finish();
	}

	/**
	 * Resumes the child kept under id and shows its view again. The intent is the child's own,
	 * without CLEAR_TOP, so the manager resumes it instead of building it anew.
	 */
	private void showChild(String id) {
		LocalActivityManager manager = getLocalActivityManager();
		Activity last = manager.getActivity(id);
		if (last == null) return;

		Intent lastIntent = new Intent(last.getIntent());
		lastIntent.setFlags(lastIntent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Window window = manager.startActivity(id, lastIntent);
		if (window != null) {
			setContentView(window.getDecorView());
		}
	}
}
