/*
 * Builds one news page in code, without a layout file: a white horizontal row holding an optional
 * 100dp image, then a column with title, optional date and a description cut at four lines.
 * newInstance stores the NewsFeed in the arguments, onCreate reads it back, and onCreateView lays
 * it out. A fragment made without arguments, or given a null item, shows an empty white row that
 * does nothing when tapped. Text fields are trimmed, and a null title shows as empty text.
 */
package com.torvonia.myline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torvonia.myline.XMLClasses.NewsFeed;

/**
 * One page of the About news carousel: the item's image, title, date and description. Tapping the
 * page opens the item's link in the browser.
 */
public class NewsFragment extends Fragment {

	/**
	 * newInstance and onCreate must use this same key.
	 */
	private static final String KEY_NEWS_FEED = "newsFeed";

	/**
	 * Stays null when the fragment has no arguments; onCreateView then draws an empty row.
	 */
	private NewsFeed newsFeed;

	/**
	 * The item travels in the arguments, so the page survives being rebuilt by the pager.
	 */
	public static NewsFragment newInstance(NewsFeed newsFeed) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_NEWS_FEED, newsFeed);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the fragment was built with its constructor instead of newInstance.
		if (getArguments() != null) {
			newsFeed = (NewsFeed) getArguments().getSerializable(KEY_NEWS_FEED);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Eight density-independent pixels in screen pixels: 16 at a density of 2.0, and 12 at
		// 1.5.
		int padding = dip(8);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.WHITE);

		// Returned before any child or click listener is added.
		if (newsFeed == null) return layout;

		// The image is shown only when the item names one; Picasso loads it off the UI thread.
		if (newsFeed.imageUrl != null && newsFeed.imageUrl.trim().length() > 0) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dip(100), dip(100));
			imageParams.rightMargin = padding;
			layout.addView(image, imageParams);
			Picasso.with(getActivity()).load(newsFeed.imageUrl.trim()).into(image);
		}

		LinearLayout texts = new LinearLayout(getActivity());
		texts.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 gives the text column all the width left after the image and
		// the padding.
		layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView title = new TextView(getActivity());
		title.setText(newsFeed.title != null ? newsFeed.title.trim() : "");
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(title);

		if (newsFeed.pubDate != null && newsFeed.pubDate.trim().length() > 0) {
			TextView date = new TextView(getActivity());
			date.setText(newsFeed.pubDate.trim());
			date.setTextColor(Color.GRAY);
			date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts.addView(date);
		}

		// Feed descriptions may carry HTML markup; only its text is shown.
		TextView description = new TextView(getActivity());
		if (newsFeed.description != null) {
			// toString drops the spans, and trim removes the blank lines that block tags such as
			// paragraphs can leave at the ends.
			description.setText(Html.fromHtml(newsFeed.description).toString().trim());
		}
		description.setTextColor(Color.DKGRAY);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Longer descriptions stop at four lines and end in an ellipsis.
		description.setMaxLines(4);
		description.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(description);

		// Set only for a link with text, so a page without one is not clickable.
		if (newsFeed.link != null && newsFeed.link.trim().length() > 0) {
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("NewsFragment", "opening " + newsFeed.link);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newsFeed.link.trim()));
					try {
						// With no app able to view the address, the tap is only logged, so the
						// fragment does not crash.
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Log.e("NewsFragment", "no app to open " + newsFeed.link);
					}
				}
			});
		}

		return layout;
	}

	/**
	 * Scales by the screen density and truncates toward zero. It is used only from onCreateView,
	 * while the fragment is attached and getResources works.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
