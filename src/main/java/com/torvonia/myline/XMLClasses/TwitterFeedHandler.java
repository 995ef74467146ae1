package com.torvonia.myline.XMLClasses;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler kept for the Twitter screen, which now reads its feed as JSON. Twitter.getTweets
 * still creates one and drops it, so it parses nothing.
 */
public class TwitterFeedHandler extends DefaultHandler {

	public TwitterFeedHandler() {
		super();
	}
}
