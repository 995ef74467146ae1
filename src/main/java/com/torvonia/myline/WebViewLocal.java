package com.torvonia.myline;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one of the information pages shipped in assets. The intent names the page in the
 * "filename" extra (for example "faresAndTickets.html") and may give a "title" for the bar above
 * it; without a title the bar is hidden.
 */
public class WebViewLocal extends Activity {

	private static final String ASSET_BASE = "file:///android_asset/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String filename = null;
		String title = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			filename = getIntent().getStringExtra("filename");
			title = getIntent().getStringExtra("title");
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		TextView textTitle = new TextView(this);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		textTitle.setPadding(padding, padding, padding, padding);
		textTitle.setBackgroundColor(Color.rgb(0x5C, 0x2D, 0x91));
		textTitle.setTextColor(Color.WHITE);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		if (title != null && title.length() > 0) {
			textTitle.setText(title);
		} else {
			textTitle.setVisibility(View.GONE);
		}
		layout.addView(textTitle, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(this);
		layout.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(layout);

		// With no page named there is nothing to show but the bar.
		if (filename != null && filename.length() > 0) {
			webView.loadUrl(ASSET_BASE + filename);
		}
	}
}
