/*
 * A two-button toggle inflated from a layout, where a click on either button sets which side is
 * chosen. The listener is told the side, and then the selection states are redrawn so that exactly
 * one button shows as selected.
 */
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

	private boolean isLeft = true;
	private Button leftButton;
	private Button rightButton;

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
		// The listener fires on every click, even when the already chosen side is tapped again,
		// and it runs before the buttons are redrawn.
		if (listener != null) listener.onButtonClicked(isLeft);
		updateView();
	}

	private void setupView() {
		inflate(context, R.layout.ios_toggle_button, this);
		leftButton = findViewById(R.id.button_left);
		leftButton.setOnClickListener(this);
		rightButton = findViewById(R.id.button_right);
		rightButton.setOnClickListener(this);
		updateView();
	}

	private void updateView() {
		leftButton.setSelected(isLeft);
		rightButton.setSelected(!isLeft);
	}
}
