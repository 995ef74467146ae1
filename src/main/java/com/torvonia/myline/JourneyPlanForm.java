package com.torvonia.myline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Journey planner form: origin, destination, departure and optional return dates, and four
 * passenger counts, checked and handed to JourneyResults through the hosting tab group.
 */
public class JourneyPlanForm extends FragmentActivity implements Animation.AnimationListener {

	RelativeLayout lay_from_journey, lay_to_journey, lay_departure, lay_return;
	EditText txt_fullFare, txt_concession, txt_child416, txt_child03;
	TextView txt_from, txt_to;
	Button btn_get_times_journey;
	Button btn_return_journey;
	Button btn_oneway_journey;
	Animation movement_calDepart_onewayTrip, movement_calDepart_returnTrip, movement_calReturn_onewayTrip,
			movement_calReturn_returnTrip;

	boolean isOneway;
	Context context;

	protected static final int DIALOG_ERROR_MSG = 0;
	protected String errorMessage = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The parent activity is kept as the context because this form runs inside a
		// TabGroupActivity; JourneyResults is started through it and the error dialog is built
		// with it.
		context = getParent();
		setContentView(R.layout.journey_plan_form);

		isOneway = false;

		btn_get_times_journey = (Button) findViewById(R.id.btn_get_times_journey);
		btn_return_journey = (Button) findViewById(R.id.btn_return_journey);
		btn_oneway_journey = (Button) findViewById(R.id.btn_oneway_journey);

		btn_return_journey.setSelected(true);
		btn_oneway_journey.setSelected(false);

		lay_from_journey = (RelativeLayout) findViewById(R.id.lay_from_journey);
		lay_to_journey = (RelativeLayout) findViewById(R.id.lay_to_journey);

		lay_departure = (RelativeLayout) findViewById(R.id.lay_departure_calendar);
		lay_return = (RelativeLayout) findViewById(R.id.lay_return_calendar);

		txt_fullFare = (EditText) findViewById(R.id.txt_fullFare);
		txt_concession = (EditText) findViewById(R.id.txt_concession);
		txt_child416 = (EditText) findViewById(R.id.txt_child416);
		txt_child03 = (EditText) findViewById(R.id.txt_child03);

		// Dates initialisation
		// Departure date is today
		CalendarDatesStatic.text_date_departure = (TextView) findViewById(R.id.txt_date_departure_calendar);
		// The TextViews and both calendars must be stored in CalendarDatesStatic before
		// setupTextViews runs, since it reads them.
		CalendarDatesStatic.text_month_departure = (TextView) findViewById(R.id.txt_month_departure_calendar);
		CalendarDatesStatic.text_date_return = (TextView) findViewById(R.id.txt_date_return_calendar);
		CalendarDatesStatic.text_month_return = (TextView) findViewById(R.id.txt_month_return_calendar);

		Calendar cal_departure = Calendar.getInstance();
		CalendarDatesStatic.cal_departure = cal_departure;

		Calendar cal_return = Calendar.getInstance();
		// The return date defaults to one day after the departure date, which is today.
		cal_return.add(Calendar.DATE, 1); // by default the return date is the
											// next day.
		CalendarDatesStatic.cal_return = cal_return;

		CalendarDatesStatic.setupTextViews();

		// Location text view initialisation
		txt_from = (TextView) findViewById(R.id.txt_from);
		txt_to = (TextView) findViewById(R.id.txt_to);

		// OnCreate for this page - check for any "initial text sent to the
		// journey planner"
		// OnResume for this page - check for any "origin or destination text
		// sent to the journey planner"...

		// Extract "journeyTo" for the page......
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get("journeyTo") != null) {
			// Stored in BaseActivity.destinationTo rather than written to txt_to directly;
			// onResume, which runs after onCreate, copies it into the view.
			String journeyTo = (String) getIntent().getExtras().get("journeyTo");

			// Set the public static "destinationTo" to be the journeyTo
			BaseActivity.destinationTo = journeyTo;
		}

		lay_from_journey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent i = new Intent(getParent(), StationSelect.class);

				i.putExtra("title", getResources().getString(R.string.from_txt));

				((TabGroupActivity) getParent()).startChildActivity("StationSelect", i);
			}
		});

		lay_to_journey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent i = new Intent(getParent(), StationSelect.class);

				i.putExtra("title", getResources().getString(R.string.to_txt));

				((TabGroupActivity) getParent()).startChildActivity("StationSelect", i);
			}
		});

		btn_return_journey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// start to change to a return journey...
				// only change if the journey is a "oneway"
				if (isOneway) {
					// Runs only when switching from one-way, so repeated taps on an already
					// selected button change nothing.
					isOneway = false;
					btn_return_journey.setSelected(true);
					btn_oneway_journey.setSelected(false);

					// Amend the layout....
					lay_return.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_oneway_journey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// start to change to a one way journey...
				// only change the layout if this journey is not already a oneway
				if (!isOneway) {
					isOneway = true;
					btn_return_journey.setSelected(false);
					btn_oneway_journey.setSelected(true);

					// Amend the layout...
					lay_return.setVisibility(View.GONE);
				}
			}
		});

		btn_get_times_journey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Gather the data from the form

				// /////////////////////////////////////
				// Origin and Destination checking
				// /////////////////////////////////////
				String serviceOrigin;
				String serviceDestination;

				// Origin is checked before destination, so at most one error dialog is raised per
				// tap and a missing origin takes priority.
				if (txt_from.getText().toString() == null || txt_from.getText().toString().length() == 0) {
					errorMessage = getResources().getString(R.string.from_error);
					showDialog(DIALOG_ERROR_MSG);
				} else {
					serviceOrigin = txt_from.getText().toString();
					if (txt_to.getText().toString() == null || txt_to.getText().toString().length() == 0) {
						errorMessage = getResources().getString(R.string.to_error);
						showDialog(DIALOG_ERROR_MSG);
					} else {
						serviceDestination = txt_to.getText().toString();

						// /////////////////////////////////////
						// Passenger amount checking
						// /////////////////////////////////////
						int txt_fullFareInt = 0;
						// A failed parse, including an empty field, leaves the count at 0 instead
						// of stopping the search.
						try {
							txt_fullFareInt = Integer.parseInt(txt_fullFare.getText().toString());
						} catch (final NumberFormatException nfe) {
							System.out.println("Could not parse " + nfe);
						}

						int txt_concessionInt = 0;
						try {
							txt_concessionInt = Integer.parseInt(txt_concession.getText().toString());
						} catch (final NumberFormatException nfe) {
							System.out.println("Could not parse " + nfe);
						}

						int txt_child416Int = 0;
						try {
							txt_child416Int = Integer.parseInt(txt_child416.getText().toString());
						} catch (final NumberFormatException nfe) {
							System.out.println("Could not parse " + nfe);
						}

						int txt_child03Int = 0;
						try {
							txt_child03Int = Integer.parseInt(txt_child03.getText().toString());
						} catch (final NumberFormatException nfe) {
							System.out.println("Could not parse " + nfe);
						}

						// Ensure at least one passenger....
						if ((txt_fullFareInt <= 0 && txt_concessionInt <= 0 && txt_child416Int <= 0 && txt_child03Int <= 0)) {
							errorMessage = getResources().getString(R.string.passenger_error);
							showDialog(DIALOG_ERROR_MSG);
						} else {
							// Format the dates as year-month-day
							final String departureDateStr;
							// Calendar.MONTH counts from 0, hence the +1, and no field is zero
							// padded, so month index 2 and day 5 give "-3-5" rather than "-03-05".
							departureDateStr = CalendarDatesStatic.cal_departure.get(Calendar.YEAR) + "-"
									+ (CalendarDatesStatic.cal_departure.get(Calendar.MONTH) + 1) + "-"
									+ CalendarDatesStatic.cal_departure.get(Calendar.DAY_OF_MONTH);

							// Stays null for a one-way trip, so JourneyInfo carries a return date
							// only when isOneway is false.
							String returnDateStr = null;
							if (!isOneway) {
								returnDateStr = CalendarDatesStatic.cal_return.get(Calendar.YEAR) + "-"
										+ (CalendarDatesStatic.cal_return.get(Calendar.MONTH) + 1) + "-"
										+ CalendarDatesStatic.cal_return.get(Calendar.DAY_OF_MONTH);
							}

							// Every value the results screen needs is packed into one JourneyInfo
							// extra; the four counts are passed as parsed, after the passenger
							// check.
							final JourneyInfo journeyInfo = new JourneyInfo();
							journeyInfo.serviceOrigin = serviceOrigin;
							journeyInfo.serviceDestination = serviceDestination;
							journeyInfo.serviceDepartureDate = departureDateStr;
							journeyInfo.serviceReturnDate = returnDateStr;
							journeyInfo.isOneway = isOneway;
							journeyInfo.fullFareCount = txt_fullFareInt;
							journeyInfo.concessionCount = txt_concessionInt;
							journeyInfo.child416Count = txt_child416Int;
							journeyInfo.child03Count = txt_child03Int;

							final Intent i = new Intent(context, JourneyResults.class);
							i.putExtra("journeyInfo", journeyInfo);

							i.putExtra("isFirstLeg", true);

							((TabGroupActivity) context).startChildActivity("JourneyResults", i);
						}
					}

				}

			}

		});

		// Add a focus listener to all the passenger edit text views
		setupPassengerEditText(txt_fullFare);
		setupPassengerEditText(txt_concession);
		setupPassengerEditText(txt_child416);
		setupPassengerEditText(txt_child03);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Show the last selected values for the start and end points...
		if (BaseActivity.destinationFrom != null && BaseActivity.destinationFrom.length() > 0) {
			txt_from.setText(BaseActivity.destinationFrom);
		}
		if (BaseActivity.destinationTo != null && BaseActivity.destinationTo.length() > 0) {
			txt_to.setText(BaseActivity.destinationTo);
		}
	}

	/**
	 * Adds the focus listener used by all the passenger edit text fields.
	 * <p>
	 * Parameters passed:
	 * <ul>
	 * <li>txt_fullFare</li>
	 * <li>txt_concession</li>
	 * <li>txt_child416</li>
	 * <li>txt_child03</li>
	 * </ul>
	 * </p>
	 */
	protected void setupPassengerEditText(final EditText editText) {
		// The same listener is attached to each of the four passenger fields, so they all share
		// one clean-up rule.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				// The count is tidied only when the field loses focus, not while typing.
				if (!hasFocus) {
					cleanUpPassengerAmounts(editText);
				}
			}
		});
	}

	/**
	 * cleans up the passenger amounts left empty
	 */
	protected void cleanUpPassengerAmounts(final EditText editText) {
		// An empty field becomes "0", and a value with leading zeros is rewritten through
		// parseInt, so "007" becomes "7" and "0" stays "0".
		if (editText.getText().toString().length() == 0) {
			editText.setText("0");
		} else if (editText.getText().toString().startsWith("0")) {
			// to be sure, remove leading 0's
			final int passengers = Integer.parseInt(editText.getText().toString());
			editText.setText("" + passengers);
		}
	}

	@Override
	// uses for selecting location
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results without a "place" extra are ignored; request code 222 fills the origin and 223
		// the destination.
		if (data == null || data.getStringExtra("place") == null) {
			return;
		}

		if (requestCode == 222) {
			txt_from.setText(data.getStringExtra("place") + "");
		}
		if (requestCode == 223) {
			txt_to.setText(data.getStringExtra("place") + "");
		}
	}

	public void showDate(final View v) {
		// showDate and showDate2 differ only in the number passed to DatePickerFragment, and both
		// use the tag "datePicker".
		final DialogFragment newFragment = new DatePickerFragment(1);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public void showDate2(final View v) {
		final DialogFragment newFragment = new DatePickerFragment(2);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * This is the relative layout onClick event handler.....
	 */
	public void onClick_RelativeLayoutFullFare(View v) {
		final EditText txt_fullFare = (EditText) findViewById(R.id.txt_fullFare);
		// A view that is not focusable in touch mode ignores requestFocus while the device is in
		// touch mode, so this must come first.
		txt_fullFare.setFocusableInTouchMode(true);
		txt_fullFare.requestFocus();

		// this is to notify that the "cursor" should be at the end of the text view.
		final Editable etext = txt_fullFare.getText();
		// Puts the cursor after the existing digits so typing appends to the current count.
		Selection.setSelection(etext, etext.length());

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so the keyboard is shown when it was hidden
		// and hidden when it was already shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * This is the relative layout onClick event handler.....
	 */
	public void onClick_RelativeLayoutConcession(View v) {
		// Asks the window to keep the soft keyboard visible before focus moves to the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final EditText txt_concession = (EditText) findViewById(R.id.txt_concession);
		txt_concession.setFocusableInTouchMode(true);
		txt_concession.requestFocus();

		// this is to notify that the "cursor" should be at the end of the text view.
		final Editable etext = txt_concession.getText();
		Selection.setSelection(etext, etext.length());

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * This is the relative layout onClick event handler.....
	 */
	public void onClick_RelativeLayoutChild416(View v) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final EditText txt_child416 = (EditText) findViewById(R.id.txt_child416);
		txt_child416.setFocusableInTouchMode(true);
		txt_child416.requestFocus();

		// this is to notify that the "cursor" should be at the end of the text view.
		final Editable etext = txt_child416.getText();
		Selection.setSelection(etext, etext.length());

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * This is the relative layout onClick event handler.....
	 */
	public void onClick_RelativeLayoutChild03(View v) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final EditText txt_child03 = (EditText) findViewById(R.id.txt_child03);
		txt_child03.setFocusableInTouchMode(true);
		txt_child03.requestFocus();

		// this is to notify that the "cursor" should be at the end of the text view.
		final Editable etext = txt_child03.getText();
		Selection.setSelection(etext, etext.length());

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/********************************************************************* Back Pressed ***********************************************************/
	/********************************************************************* Back Pressed ***********************************************************/
	/********************************************************************* Back Pressed ***********************************************************/
	/********************************************************************* Back Pressed ***********************************************************/
	// This is to handle the native back button...
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/********************************************************************* Dialogs ***********************************************************/
	/********************************************************************* Dialogs ***********************************************************/
	/********************************************************************* Dialogs ***********************************************************/
	/********************************************************************* Dialogs ***********************************************************/

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR_MSG:

			final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setMessage("Error:\n" + errorMessage).setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// removeDialog drops the cached dialog so the next showDialog calls
							// onCreateDialog again and picks up the new errorMessage; without it
							// the first error text would be shown every time.
							removeDialog(DIALOG_ERROR_MSG);
						}
					});
			// The message has already been copied into the builder, so it is cleared here; the
			// next error sets it again before calling showDialog.
			errorMessage = null;
			dialog = builder.create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	// ANIMATION LISTENERS..........................
	// ANIMATION LISTENERS..........................
	// ANIMATION LISTENERS..........................
	// ANIMATION LISTENERS..........................
	/**
	 * Animation Listener callbacks; nothing is done here.
	 */
	@Override
	public void onAnimationEnd(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {

	}

	@Override
	public void onAnimationStart(final Animation animation) {

	}

}
