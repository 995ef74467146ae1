package com.valrarix.utilities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrarix.utilities.R;

public class IosToggleButton extends LinearLayout implements View.OnClickListener {
	public interface IosToggleButtonListener {
		void onButtonClicked(boolean isLeft);
	}

	private Context context;
	private IosToggleButtonListener listener;

	/**
	 * The left side starts selected, and setupView applies this right after inflation.
	 */
	private boolean isLeft = true;
	private Button button1;
	private Button button2;

	public IosToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupView();
	}

	public void setListener(IosToggleButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_left) {
			isLeft = true;
		} else if (v.getId() == R.id.button_right) {
			isLeft = false;
		}
		// The listener fires on every click, even when the side does not change, and before the
		// buttons' selected state updates.
		if (listener != null) listener.onButtonClicked(isLeft);
		updateView();
	}

	private void setupView() {
		// This inflates into this layout, so it must run before the button lookups.
		inflate(context, R.layout.ios_toggle_button, this);
		button1 = findViewById(R.id.button_left);
		button1.setOnClickListener(this);
		button2 = findViewById(R.id.button_right);
		button2.setOnClickListener(this);
		updateView();
	}

	private void updateView() {
		button1.setSelected(isLeft);
		button2.setSelected(!isLeft);
	}
}
