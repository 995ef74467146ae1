/*
 * Supplies pages for a news carousel, creating one NewsFragment for each NewsFeed item in the
 * given list. The page count is the list's size.
 */
package com.torvonia.myline;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.torvonia.myline.XMLClasses.NewsFeed;

import java.util.ArrayList;

/**
 * Adapter for news carousel
 */
class NewsFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	protected static final String[] CONTENT = new String[] { "Batman",
			"Superman", "The Flash", "Wonder Woman", "Green Lantern" };

	private ArrayList<NewsFeed> newsFeedList;

	public NewsFragmentAdapter(FragmentManager fm,
			ArrayList<NewsFeed> newsfeedlist) {
		super(fm);
		this.newsFeedList = newsfeedlist;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside the list's range makes get throw.
		return NewsFragment
				.newInstance(this.newsFeedList.get(position));
	}

	@Override
	public int getCount() {
		return this.newsFeedList.size();
	}

	@Override
	public int getIconResId(int index) {
		// Returns 0 for every page.
		return 0;
	}
}
