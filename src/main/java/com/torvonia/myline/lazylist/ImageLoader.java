package com.torvonia.myline.lazylist;

import android.content.Context;

/**
 * Lazy image loader of the list adapters. The adapters only create it and load no images through
 * it, so it keeps nothing but the application context.
 */
public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
