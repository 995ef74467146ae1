/*
 * Lets the user build or edit one Favourite (a line, an origin and a destination station, an
 * optional label, a widget flag, and notification days and times) and send it back to the calling
 * screen. The favourite arrives as an intent extra, and every click handler, switch listener,
 * dialog callback and onActivityResult changes that single favourite field. Picking stations, days
 * and times is handed to FavouriteDetailActivity, and its answer is written into the favourite and
 * shown in the views. Saving checks the favourite, may offer to create the opposite-direction
 * favourite, collects saved favourites in favsToBeReturned, and then finishes with them in a
 * result bundle.
 */
package com.torvonia.myline.screens;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valrarix.utilities.LineUtils;
import com.valrarix.utilities.UiUtils;
import com.valrarix.utilities.widgets.FlowLayout;
import com.torvonia.data.util.Constants;
import com.torvonia.myline.R;
import com.torvonia.myline.fragments.NewSelectStationFragment;
import com.torvonia.myline.model.Favourite;
import com.torvonia.myline.utils.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NewFavouriteActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for every FavouriteDetailActivity launch; onActivityResult ignores results that
     * carry any other code.
     */
    private static final int DETAIL_REQUEST = 8823;

    /**
     * The stored favourite's id; -1 for a new favourite, as the caller marks it.
     */
    private int favId = -1;
    /**
     * Line names from the stop repository, loaded once in onCreate and offered by the line
     * selection dialog.
     */
    private List<String> lineNames;
    /**
     * The favourite being edited. After "Create Return Service" it is replaced by the opposite
     * favourite, so later edits apply to that one while the earlier one stays in favsToBeReturned.
     */
    private Favourite favourite;

    private TextView labelTextView, lineTextView, fromTextView, toTextView, deleteTextView;
    private Switch notificationSwitch, widgetSwitch;
    private RelativeLayout daysContainer, timeContainer;
    private FlowLayout daysList, timeList;

    /**
     * Set only by the delete confirmation, and put in the result only when favId is not -1.
     */
    private boolean toBeDeleted = false;

    /**
     * Favourites sent back on finish. On the first save of a new favourite it holds one entry; if
     * the return service is then created and saved, it holds two.
     */
    private ArrayList<Favourite> favsToBeReturned = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favourite);

        // Request the current location on first run
        if (WhatsNewActivity.FirstRunPreference.isFirstRun(this)) {
            Application.get(this).getCurrentLocation();
        }

        lineNames = Application.get(this).getStopRepository().getAllLineNames();

        findViewsById();

        // The caller must supply this extra, because isNew() is called on it straight away.
        favourite = getIntent().getParcelableExtra(Constants.EXTRA_FAVOURITE);
        if (favourite.isNew()) {
            // A new favourite opens the line picker 300 ms after creation, and its fields are not
            // copied into the views here.
            new Handler().postDelayed(this::showLineDialog, 300);
        } else {
            // The id is read only for an existing favourite, so a new one keeps -1 and its result
            // carries neither an id nor a delete flag.
            favId = getIntent().getIntExtra(Constants.EXTRA_FAVOURITE_ID, -1);
            setDataToViews(favourite);
            deleteTextView.setVisibility(View.VISIBLE);
            deleteTextView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // If a favourite was already saved (for example the first of a return pair),
                // cancelling still returns RESULT_OK with what was saved.
                if (favsToBeReturned.size() > 0) {
                    returnFavsForResult(favsToBeReturned);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;

            case R.id.save_button:
                // Validation failures show a message and keep the screen open, with nothing added
                // to favsToBeReturned.
                if (!checkFavourite(favourite)) return;
                // The button's listener is detached while the save runs and put back at the end,
                // even when returnFavsForResult has already called finish(), because finish() does
                // not leave this method.
                v.setOnClickListener(null);
                favsToBeReturned.add(favourite);

                // For a new favourite, the first save (list size 1) asks about a return service. A
                // later save after "Create Return Service" finds two entries, for example [A, B],
                // and returns both.
                if (favourite.isNew()) {
                    if (favsToBeReturned.size() > 1) {
                        returnFavsForResult(favsToBeReturned);
                    } else {
                        showCreateOppositeDialog(favourite);
                    }
                } else {
                    returnFavsForResult(favsToBeReturned);
                }

                v.setOnClickListener(this);
                break;

            case R.id.delete_text_View:
                // The confirmation returns whatever is in favsToBeReturned, possibly nothing, with
                // the delete flag set. This button is only wired up for existing favourites, so
                // favId is present in the result.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.delete_confirmation)
                        .setPositiveButton("OK", (dialog, which) -> {
                            toBeDeleted = true;
                            returnFavsForResult(favsToBeReturned);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
                break;

            case R.id.label_container:
                showLabelDialog();
                break;

            case R.id.line_container:
                showLineDialog();
                break;

            case R.id.from_container:
                // Stations are chosen within a line, and the detail screen receives the line code,
                // so a line must be picked first.
                if (favourite.getLineCode() == null || favourite.getLineCode().isEmpty()) {
                    showToast("Please select line first.");
                    return;
                }
                startFavDetailActivityForResult(FavouriteDetailActivity.MODE_FROM);
                break;

            case R.id.to_container:
                if (favourite.getLineCode() == null || favourite.getLineCode().isEmpty()) {
                    showToast("Please select line first.");
                    return;
                }
                startFavDetailActivityForResult(FavouriteDetailActivity.MODE_TO);
                break;

            case R.id.days_container:
                startFavDetailActivityForResult(FavouriteDetailActivity.MODE_DAYS);
                break;

            case R.id.time_container:
                startFavDetailActivityForResult(FavouriteDetailActivity.MODE_TIME);
                break;

            case R.id.traveltime_container:
                // Each chip is tagged with its own text. The day list is searched before the time
                // list, and the loop returns right after removing, so the list is never iterated
                // again after it changes.
                for (String day : favourite.getDays()) {
                    if (day.equals(v.getTag())) {
                        favourite.getDays().remove(day);
                        daysList.removeView(v);
                        return;
                    }
                }

                for (String time : favourite.getTimes()) {
                    if (time.equals(v.getTag())) {
                        favourite.getTimes().remove(time);
                        timeList.removeView(v);
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Turning notifications off clears the days and times both in the favourite and on
            // screen, and hides the containers. Turning them on only shows the containers and
            // makes them clickable.
            case R.id.notification_switch:
                if (isChecked) {
                    daysContainer.setOnClickListener(this);
                    timeContainer.setOnClickListener(this);
                    daysContainer.setVisibility(View.VISIBLE);
                    timeContainer.setVisibility(View.VISIBLE);
                } else {
                    daysList.removeAllViews();
                    timeList.removeAllViews();
                    daysContainer.setOnClickListener(null);
                    timeContainer.setOnClickListener(null);
                    daysContainer.setVisibility(View.GONE);
                    timeContainer.setVisibility(View.GONE);
                    favourite.setDays(Collections.emptyList());
                    favourite.setTimes(Collections.emptyList());
                }

                favourite.setReceivedNotification(isChecked);
                break;

            case R.id.widget_switch:
                // setDataToViews calls setChecked, which fires this listener when the state
                // changes, so loading a favourite can also write this flag back.
                favourite.setDisplayInWidget(isChecked);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == DETAIL_REQUEST) {
            // The detail screen returns the mode it was started with, which decides which field
            // the result updates.
            int mode = data.getIntExtra(FavouriteDetailActivity.MODE_EXTRA, -1);
            if (mode == -1) return;

            // Read for every mode but used only for origin and destination.
            String result = data.getStringExtra(NewSelectStationFragment.STATION_NAME_EXTRA);
            if (mode == FavouriteDetailActivity.MODE_FROM) {
                favourite.setOrigin(result);
                fromTextView.setText(result);
            } else if (mode == FavouriteDetailActivity.MODE_TO) {
                favourite.setDestination(result);
                toTextView.setText(result);
            } else if (mode == FavouriteDetailActivity.MODE_DAYS) {
                // The returned list becomes the favourite's days. updateDaysView sorts it in
                // place, so the stored list ends up sorted too.
                ArrayList<String> days = data.getStringArrayListExtra(FavouriteDetailActivity.DAYS_EXTRA);
                favourite.setDays(days);
                updateDaysView(days);
            } else if (mode == FavouriteDetailActivity.MODE_TIME) {
                ArrayList<String> times = data.getStringArrayListExtra(FavouriteDetailActivity.TIME_EXTRA);
                favourite.setTimes(times);
                updateTimeView(times);
            }
        }
    }

    // region initialization methods
    private void findViewsById() {
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);

        // One MULTIPLY filter with the light grey colour tints all four arrow icons.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.txt_grey_light), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.arrow_1)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.arrow_2)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.arrow_3)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.arrow_4)).setColorFilter(colorFilter);

        findViewById(R.id.label_container).setOnClickListener(this);
        labelTextView = findViewById(R.id.label_textView);

        findViewById(R.id.line_container).setOnClickListener(this);
        lineTextView = findViewById(R.id.line_textView);

        findViewById(R.id.from_container).setOnClickListener(this);
        fromTextView = findViewById(R.id.origin);

        findViewById(R.id.to_container).setOnClickListener(this);
        toTextView = findViewById(R.id.destination);

        notificationSwitch = findViewById(R.id.notification_switch);
        notificationSwitch.setOnCheckedChangeListener(this);

        daysContainer = findViewById(R.id.days_container);
        daysList = findViewById(R.id.days_list);

        timeContainer = findViewById(R.id.time_container);
        timeList = findViewById(R.id.time_list);

        widgetSwitch = findViewById(R.id.widget_switch);
        widgetSwitch.setOnCheckedChangeListener(this);

        // Its click listener is attached only in onCreate, for existing favourites.
        deleteTextView = findViewById(R.id.delete_text_View);
    }

    private void setDataToViews(Favourite favourite) {
        // A null or empty label shows the rename hint instead.
        if (favourite.getLabel() != null && !favourite.getLabel().isEmpty()) {
            this.labelTextView.setText(favourite.getLabel());
        } else {
            this.labelTextView.setText(R.string.tap_to_rename);
        }

        this.lineTextView.setText(LineUtils.lineCodeToName(favourite.getLineCode()));
        this.fromTextView.setText(favourite.getOrigin());
        this.toTextView.setText(favourite.getDestination());

        this.notificationSwitch.setChecked(favourite.isReceivedNotification());
        // An existing favourite gets its widget flag and its day and time chips back. Otherwise
        // the day chips are redrawn, the time chips are cleared without touching the favourite's
        // times, and the widget switch is forced on.
        if (!favourite.isNew()) {
            widgetSwitch.setChecked(favourite.isDisplayInWidget());
            if (favourite.isReceivedNotification()) {
                updateDaysView(favourite.getDays());
                updateTimeView(favourite.getTimes());
                daysContainer.setOnClickListener(this);
                timeContainer.setOnClickListener(this);
                daysContainer.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (favourite.isReceivedNotification()) {
                updateDaysView(favourite.getDays());
                // Only the time views are emptied here; favourite.getTimes() keeps its values.
                timeList.removeAllViews();
                daysContainer.setOnClickListener(this);
                timeContainer.setOnClickListener(this);
                daysContainer.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.VISIBLE);
            }

            widgetSwitch.setChecked(true);
        }
    }

    /**
     * Checks run in order: both stations set, stations different (case-sensitive equals), and,
     * only when notifications are on, at least one day and then at least one time. The first
     * failure shows its message and returns false.
     */
    private boolean checkFavourite(Favourite favourite) {
        if (favourite.getOrigin() == null || favourite.getDestination() == null) {
            showToast("Please select origin and destination station before saving.");
            return false;
        } else if (favourite.getOrigin().equals(favourite.getDestination())) {
            showToast("Please select different origin and destination.");
            return false;
        } else if (favourite.isReceivedNotification()) {
            if (favourite.getDays() == null || favourite.getDays().isEmpty()) {
                showError("To receive push notifications, please select your travelling days and times. Alerts will be\n" +
                        "sent for disruptions during your chosen travel periods.");
                return false;
            } else if (favourite.getTimes() == null || favourite.getTimes().isEmpty()) {
                showError("To receive push notifications, please select your travelling days and times. Alerts will be\n" +
                        "sent for disruptions during your chosen travel periods.");
                return false;
            }
        }

        return true;
    }
    // endregion

    // region helper methods
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Modal dialog with a single OK button that just dismisses it.
     */
    private void showError(String errorMessage) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(errorMessage)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
    // endregion

    // region dialogs
    private void returnFavsForResult(ArrayList<Favourite> favsToBeReturned) {
        // The favourite list is always included. The id and delete flag are added only for an
        // existing favourite, then the activity finishes with RESULT_OK.
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        if (this.favId != -1) {
            bundle.putInt(Constants.EXTRA_FAVOURITE_ID, this.favId);
            bundle.putBoolean(Constants.EXTRA_FAVOURITE_DELETE, toBeDeleted);
        }
        bundle.putParcelableArrayList(Constants.EXTRA_FAVOURITES_RESULT, favsToBeReturned);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Offered only after the first save of a new favourite. The message is formatted with the
     * destination first, then the origin, as the reverse trip. The dialog cannot be cancelled, so
     * the user must pick one of the two buttons.
     */
    private void showCreateOppositeDialog(Favourite favourite) {
        new AlertDialog.Builder(this)
                .setTitle("Service Created")
                .setMessage(getString(R.string.create_opposite, favourite.getDestination(), favourite.getOrigin()))
                .setPositiveButton("Create Return Service", (dialog, which) -> {
                    // The screen stays open showing the opposite favourite, which the user must
                    // save to add it as the second entry.
                    this.favourite = this.favourite.formOpposite();
                    setDataToViews(this.favourite);
                })
                .setNegativeButton("No Thanks", (dialog, which) -> {
                    // Declining returns only the favourite already saved.
                    returnFavsForResult(favsToBeReturned);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The dialog starts with the current label filled in. An empty entry leaves the label
     * unchanged, so a label cannot be cleared here.
     */
    private void showLabelDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_label, null);
        EditText editText = view.findViewById(R.id.label_editText);
        String currentLabel = favourite.getLabel();
        if (currentLabel != null && !currentLabel.equals("")) {
            editText.setText(currentLabel);
        }

        new AlertDialog.Builder(this)
                .setView(view)
                .setMessage(R.string.label_note)
                .setPositiveButton("OK", (dialog, which) -> {
                    String label = editText.getText().toString();
                    if (!label.isEmpty()) {
                        favourite.setLabel(label);
                        labelTextView.setText(label);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Choosing a different line clears origin and destination, because stations belong to a line.
     * Choosing the current line changes nothing.
     */
    private void showLineDialog() {
        LineSelectDialog lineSelectDialog = new LineSelectDialog(this, lineNames, lineName -> {
            String newCode = LineUtils.lineNameToCode(lineName);
            if (!newCode.equals(favourite.getLineCode())) {
                favourite.setLineCode(LineUtils.lineNameToCode(lineName));
                favourite.setOrigin(null);
                favourite.setDestination(null);

                lineTextView.setText(lineName);
                fromTextView.setText(R.string.tap_to_select);
                toTextView.setText(R.string.tap_to_select);
            }
        });
        lineSelectDialog.show();
    }
    // endregion

    // region station/time select dialog
    private void startFavDetailActivityForResult(int mode) {
        // Days and times are copied into ArrayLists for the extras and are left out when null or
        // empty, so the detail screen then gets no preset.
        Intent intent = new Intent(this, FavouriteDetailActivity.class);
        intent.putExtra(FavouriteDetailActivity.MODE_EXTRA, mode);

        if (mode == FavouriteDetailActivity.MODE_FROM || mode == FavouriteDetailActivity.MODE_TO) {
            intent.putExtra(FavouriteDetailActivity.LINE_EXTRA, favourite.getLineCode());
        } else if (mode == FavouriteDetailActivity.MODE_DAYS) {
            List<String> days = favourite.getDays();
            if (days != null && !days.isEmpty()) {
                intent.putStringArrayListExtra(FavouriteDetailActivity.DAYS_EXTRA, new ArrayList<>(days));
            }
        } else if (mode == FavouriteDetailActivity.MODE_TIME) {
            List<String> times = favourite.getTimes();
            if (times != null && !times.isEmpty()) {
                intent.putStringArrayListExtra(FavouriteDetailActivity.TIME_EXTRA, new ArrayList<>(times));
            }
        }

        startActivityForResult(intent, DETAIL_REQUEST);
    }
    // endregion

    // region days/time adapter
    private void updateDaysView(List<String> days) {
        // A null list leaves the existing chips as they are.
        if (days == null)
            return;

        sortDayStringList(days);
        daysList.removeAllViews();
        for (String day : days) {
            daysList.addView(createDayTimeLayout(day, daysList));
        }
    }

    private void updateTimeView(List<String> times) {
        if (times == null)
            return;

        sortTimeStringList(times);
        timeList.removeAllViews();
        for (String time : times) {
            timeList.addView(createDayTimeLayout(time, timeList));
        }
    }

    /**
     * Each name is parsed as a weekday in the default locale and compared by Calendar.DAY_OF_WEEK,
     * where Sunday is 1 and Saturday is 7. For example, Monday (2) against Friday (6) gives -4, so
     * Monday comes first. A name that cannot be parsed throws a RuntimeException out of the sort.
     */
    private void sortDayStringList(List<String> dayStringList) {
        if (dayStringList.isEmpty()) {
            return;
        }

        Collections.sort(dayStringList, (day1, day2) -> {
            try {
                final SimpleDateFormat inputFormat = new SimpleDateFormat("EEEEE");

                Date dayDate1 = inputFormat.parse(day1);
                Date dayDate2 = inputFormat.parse(day2);

                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(dayDate1);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(dayDate2);

                int day1Int = cal1.get(Calendar.DAY_OF_WEEK);
                int day2Int = cal2.get(Calendar.DAY_OF_WEEK);

                return day1Int - day2Int;
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Only the part before the first space is parsed, as a two-digit hour with an AM/PM marker,
     * and the strings are compared by 24-hour value. "05PM" gives 17 and "08AM" gives 8, so 08AM
     * sorts first. Minutes are ignored, and entries with the same hour keep their order because
     * Collections.sort is stable.
     */
    private void sortTimeStringList(List<String> timeStringList) {
        Collections.sort(timeStringList, (time1, time2) -> {
            try {
                // Keep only the first space-separated part of the time string
                time1 = time1.split(" ")[0];
                time2 = time2.split(" ")[0];

                // Define the input format
                SimpleDateFormat inputFormat = new SimpleDateFormat("hha");

                // Parse the time string into a Date object
                Date dateTime1 = inputFormat.parse(time1);
                Date dateTime2 = inputFormat.parse(time2);

                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(dateTime1);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(dateTime2);

                int hour1Int = cal1.get(Calendar.HOUR_OF_DAY);
                int hour2Int = cal2.get(Calendar.HOUR_OF_DAY);

                return hour1Int - hour2Int;
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Builds one removable chip. The inflated item must have its TextView as child 0 and its
     * ImageView as child 1. onClick handles it through the traveltime_container case, and the tag
     * set to the text is what lets that case find the matching day or time.
     */
    private RelativeLayout createDayTimeLayout(String text, ViewGroup parent) {
        // 10 dp converted to pixels, used for both the vertical and horizontal spacing between
        // chips.
        int pixelValue = (int) UiUtils.DPtoPX(10.0F);
        RelativeLayout traveltimeItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_traveltime_item, parent, false);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView itemText = (TextView) traveltimeItem.getChildAt(0);
        ImageView itemArrow = (ImageView) traveltimeItem.getChildAt(1);

        layoutParams.vertical_spacing = pixelValue;
        layoutParams.horizontal_spacing = pixelValue;
        itemText.setText(text);
        traveltimeItem.setTag(text);
        traveltimeItem.setOnClickListener(this);
        traveltimeItem.setLayoutParams(layoutParams);
        return traveltimeItem;
    }
    // endregion
}
