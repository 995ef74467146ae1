/*
 * A list-row view that shows a service's departure and arrival times in 24-hour form and a
 * progress ring counting down to departure. onFinishInflate binds the child views from the layout,
 * and setJourneyInfo depends on them, so it must not run before inflation finishes. setJourneyInfo
 * stores the service and times and draws the countdown once; updateProgress can be called again
 * later to refresh it.
 */
package com.valrarix.utilities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrarix.utilities.DateUtils;
import com.valrarix.utilities.R;

import java.util.Date;
import java.util.Locale;

public class SmallServiceView extends LinearLayout
{
  private TextView departTextView, arrivalTextView;
  private Date departTime, arrivalTime;
  private String serviceId;
  private ProgressBarRoundedRing progressBar;

  public SmallServiceView(Context context) {
    super(context);
  }

  public SmallServiceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SmallServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public SmallServiceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    progressBar = findViewById(R.id.small_service_tracker);
    departTextView = findViewById(R.id.small_departing_time);
    arrivalTextView = findViewById(R.id.small_arrival_time);
  }

  public void setJourneyInfo(String service_id, Date departTime, Date arrivalTime)
  {
    serviceId = service_id;
    this.departTime = departTime;
    this.arrivalTime = arrivalTime;
    departTextView.setText(DateUtils.ToString(departTime, DateUtils.FORMATTER_TIME_HM24).toUpperCase(Locale.ENGLISH));
    arrivalTextView.setText(DateUtils.ToString(arrivalTime, DateUtils.FORMATTER_TIME_HM24).toUpperCase(Locale.ENGLISH));
    updateProgress();
  }

  public void updateProgress()
  {
    // No countdown is drawn until setJourneyInfo has stored a non-empty service id.
    if(serviceId==null || serviceId.isEmpty())
      return;

    // Whole minutes until departure, truncated toward zero; this is negative once departure has
    // passed.
    int minutesUntil = (int) ((departTime.getTime()-System.currentTimeMillis())/1000/60);
    String message, time;
    // The ring stays at 0 when departure is an hour or more away.
    int progress = 0;
    if(minutesUntil<60) {
      // The shown number rounds up: 4 min 30 s truncates to 4 and displays as 5, while the ring
      // gets 4.
      message = String.valueOf(minutesUntil + 1);
      time = "minute" + (minutesUntil != 0 ? "s" : "");
      progress = minutesUntil;
    }
    else {
      // For 125 minutes this shows "2h" with "6minutes".
      message = String.valueOf(minutesUntil / 60)+"h";
      time = String.valueOf((minutesUntil % 60) + 1) + "minute" + ((minutesUntil % 60) != 0 ? "s" : "");
    }

    progressBar.setText(message);
    progressBar.setAdditionalText(time);
    progressBar.setProgress(progress);
  }
}
