/*
 * Feeds a RecyclerView with the upcoming or past journeys of one Next5 entry, or with its service
 * messages when that entry is not active. setNext5 must be called before the list asks for its
 * size or row types, because getItemCount and getItemViewType read next5 without a check; setData
 * replaces the journey list. getItemViewType picks a row kind per position, onCreateViewHolder
 * inflates the matching layout and onBindViewHolder fills it from data or next5. Journey taps post
 * a JourneyDetailEvent and error-row taps a RequireUpdateEvent on the default EventBus, while
 * cancelled rows and message rows open URLs in a viewer app.
 */
package com.torvonia.myline.fragments.rxnext5s;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valrarix.utilities.DateUtils;
import com.valrarix.utilities.UiUtils;
import com.torvonia.data.source.next5.NotificationMessage;
import com.torvonia.data.source.next5.ServiceMessage;
import com.torvonia.data.util.DataStore;
import com.torvonia.myline.R;
import com.torvonia.myline.event.JourneyDetailEvent;
import com.torvonia.myline.event.RequireUpdateEvent;
import com.torvonia.myline.model.Journey;
import com.torvonia.myline.model.JourneyWithDetail;
import com.torvonia.myline.model.Next5;
import com.torvonia.myline.model.ServiceNotificationSeverity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JourneyAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds returned by getItemViewType; header and content rows share binding code and differ
     * only in layout.
     */
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_CONTENT = 1;
    private static final int ITEM_TYPE_ERROR = 2;
    private static final int ITEM_TYPE_MESSAGE = 3;

    private final Context                    context;
    /**
     * True for past departures: no header row, a "departed" label and a grey leaving time.
     */
    private final boolean                         isPrevious;
    /**
     * Owned list, filled only by setData. It may hold null, and a null at index 0 turns that row
     * into the error row.
     */
    private final List<Journey>           data;
    private       DataStore                        dataStore;

    private Next5                                    next5;

    JourneyAdapter(Context context, boolean isPrevious, DataStore dataStore) {
        this.context    = context;
        this.isPrevious = isPrevious;
        this.dataStore  = dataStore;
        this.data       = new ArrayList<>();
    }

    public void setNext5(Next5 nx) {
        this.next5 = nx;
    }

    /**
     * Copies the given list into data and redraws all rows; the caller's list itself is not kept.
     */
    public void setData(List<Journey> journeys) {
        data.clear();
        data.addAll(journeys);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every journey row without changing the set, so each row rereads the time-format
     * setting and the leaving time. Does nothing when empty, and counts data.size, which is the
     * row count only while next5 is active.
     */
    public void refreshView() {
        if(!data.isEmpty())
            notifyItemRangeChanged(0, data.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case ITEM_TYPE_HEADER:
                View header = LayoutInflater.from(context).inflate(R.layout.listrow_journey_header, parent, false);
                vh = new HeaderViewHolder(header);
                break;

            case ITEM_TYPE_ERROR:
                View error = LayoutInflater.from(context).inflate(R.layout.listrow_journey_error, parent, false);
                vh = new ErrorViewHolder(error);
                break;

            case ITEM_TYPE_MESSAGE:
                View message = LayoutInflater.from(context).inflate(R.layout.listrow_service_notification, parent, false);
                vh = new MessageViewHolder(message);
                break;

            default:    // ITEM_TYPE_CONTENT:
                View content = LayoutInflater.from(context).inflate(R.layout.listrow_journey_content, parent, false);
                vh = new JourneyViewHolder(content);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With an empty list there is nothing to read, so j is null; message and error rows never
        // use it.
        Journey j = data.isEmpty() ? null : data.get(position);

        switch (holder.getItemViewType()) {
            case ITEM_TYPE_HEADER:
                HeaderViewHolder h = (HeaderViewHolder)holder;

                if (j != null) {
                    h.showJourney(j);
                }

                break;
            case ITEM_TYPE_ERROR:
                ErrorViewHolder e = (ErrorViewHolder)holder;

                // The error row names next5's origin and destination through the error_no_journey
                // string.
                String errorMsg = context.getString(R.string.error_no_journey, next5.getOrigin(), next5.getDestination());
                e.errorMessage.setText(errorMsg);

                break;
            case ITEM_TYPE_MESSAGE:
                MessageViewHolder m = (MessageViewHolder)holder;
                m.bind();

                break;
            case ITEM_TYPE_CONTENT:
                JourneyViewHolder vh = (JourneyViewHolder)holder;

                if (j != null) {
                    vh.showJourney(j);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Active: one row per data entry, a null placeholder included. Inactive: one row per
        // service message, and data is ignored.
        return next5.isActive() ? data.size() :
                next5.getServiceMessages().size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if (!next5.isActive()) {
            type = ITEM_TYPE_MESSAGE;
        } else {
            Journey j = data.get(position);

            // Only position 0 can be a header or error row. For example, active with isPrevious
            // false: [J1, J2] gives header then content, and [null] gives one error row. With
            // isPrevious true, J1 becomes a content row.
            if (position == 0) {
                if (null == j) {
                    type = ITEM_TYPE_ERROR;
                } else {
                    // previous page does not have header
                    type = isPrevious ? ITEM_TYPE_CONTENT : ITEM_TYPE_HEADER;
                }
            } else {
                type = ITEM_TYPE_CONTENT;
            }
        }

        return type;
    }


    /**
     * Binds one journey row: icons, description, times in 12- or 24-hour form, leaving countdown,
     * platform, service indicator and cancelled state. Each bind resets visibility and margins
     * before applying its case, since a recycled holder keeps what the previous journey set.
     */
    class JourneyViewHolder extends RecyclerView.ViewHolder {

        ImageView       type;
        ImageView       secondType;
        TextView        description;
        TextView        depText;
        TextView        depTime;
        TextView        arrTime;
        TextView        depTimeNum;
        TextView        depTimeUnit;
        TextView        platformInfo;
        ImageView       serviceIndicator;
        ViewGroup       cancelledContainer;
        ViewGroup       timeContainer;
        ImageView       arrow;
        TextView        depAm;
        TextView        arrAm;

        protected Journey journey;


        JourneyViewHolder(View itemView) {
            super(itemView);

            type        = itemView.findViewById(R.id.journey_type_icon);
            secondType  = itemView.findViewById(R.id.journey_type_icon_2);
            description = itemView.findViewById(R.id.journey_description);
            depText     = itemView.findViewById(R.id.journey_dep_text);
            depTime     = itemView.findViewById(R.id.journey_dep_time);
            arrTime     = itemView.findViewById(R.id.journey_att_time);

            depTimeNum  = itemView.findViewById(R.id.journey_time_text);
            depTimeUnit = itemView.findViewById(R.id.journey_time_unit_text);

            platformInfo        = itemView.findViewById(R.id.journey_platform);
            serviceIndicator    = itemView.findViewById(R.id.service_indicator);
            cancelledContainer  = itemView.findViewById(R.id.service_cancelled_container);
            timeContainer       = itemView.findViewById(R.id.journey_time_container);
            arrow               = itemView.findViewById(R.id.journey_detail_icon);

            depAm               = itemView.findViewById(R.id.dep_am);
            arrAm               = itemView.findViewById(R.id.arr_am);


            // Taps read the journey at the current adapter position, not the bound field, and do
            // nothing for null or cancelled journeys. Other journeys are mapped with next5 into a
            // JourneyWithDetail and posted for the detail page.
            itemView.setOnClickListener(view -> {
                // Between new data and the next layout the position is unknown, so the tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Journey j = data.get(getAdapterPosition());
                if (j == null || j.isCancelled()) {
                    return;
                }

                // Pass the journey details to the detail page
                JourneyWithDetail jd = JourneyWithDetail.map(j, next5);
                EventBus.getDefault().post(new JourneyDetailEvent(jd));
            });
        }

        void showJourney(Journey journey) {
            this.journey = journey;

            Integer vehicleResId = journey.getServiceTypeResIds().first;
            Integer subVehicleResId = journey.getServiceTypeResIds().second;
            type.setImageResource(vehicleResId);

            // The second icon shows only for a positive resource ID; null or 0 hides it.
            if (subVehicleResId != null && subVehicleResId > 0) {
                secondType.setImageResource(subVehicleResId);
                secondType.setVisibility(View.VISIBLE);
            } else {
                secondType.setVisibility(View.GONE);
            }

            type.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            secondType.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            description.setText(journey.getJourneyDescription());

            int agoId = isPrevious ? R.string.departed : R.string.departs;
            depText.setText(agoId);


            // The setting is read on every bind, so refreshView is enough to apply a change.
            if (dataStore.is24HourTimeFormat()) {
                depAm.setVisibility(View.GONE);
                arrAm.setVisibility(View.GONE);
                // For example, a 14:05 departure shows "14:05", and a cancelled journey shows "-"
                // for arrival.
                depTime.setText(DateUtils.ToString(journey.getDepartTime(), "HH:mm"));
                arrTime.setText(
                        journey.isCancelled() ? "-" :
                                DateUtils.ToString(journey.getArrivalTime(), "HH:mm")
                );
            } else {
                // 12-hour format
                if (journey.isCancelled()) {
                    depAm.setVisibility(View.GONE);
                    arrAm.setVisibility(View.GONE);
                } else {
                    depAm.setVisibility(View.VISIBLE);
                    arrAm.setVisibility(View.VISIBLE);
                }
                // Each pair holds the time text first and the suffix for depAm/arrAm second. For
                // cancelled journeys the suffix views are hidden and arrival shows "-".
                Pair<String, String> dep = DateUtils.getFormatted12HourTime(journey.getDepartTime());
                Pair<String, String> arr = DateUtils.getFormatted12HourTime(journey.getArrivalTime());
                depTime.setText(dep.first);
                arrTime.setText(journey.isCancelled() ? "-" : arr.first);
                depAm.setText(dep.second);
                arrAm.setText(arr.second);
            }

            // Update the leave time and unit
            Pair<String, String> leavingTime = journey.getLeavingTimeAndTimeUnit();
            depTimeNum.setText(leavingTime.first);
            depTimeUnit.setText(leavingTime.second);
            // isPrevious is fixed per adapter, so every row gets the same colour and a recycled
            // holder never needs it reset.
            if (isPrevious) {
                depTimeNum.setTextColor(ContextCompat.getColor(context, R.color.previous5_grey));
                depTimeUnit.setTextColor(ContextCompat.getColor(context, R.color.previous5_grey));
            }


            SpannableString platformStr = journey.getPlatformStr();
            // Null or empty platform text hides the view.
            if (platformStr == null || platformStr.length() <= 0) {
                platformInfo.setVisibility(View.GONE);
            } else {
                platformInfo.setText(platformStr);
                platformInfo.setVisibility(View.VISIBLE);
            }


            // For any service notification, always display the most severe one
            // For cancelled journeys, hide the service indicator.
            serviceIndicator.setVisibility(View.GONE);
            ServiceMessage sm = journey.getHighestSeverityMessage();
            if(sm != null && !journey.isCancelled()) {
                serviceIndicator.setImageResource(
                        ServiceNotificationSeverity.FromCode(sm.getSeverityCode()).getResId()
                );
                serviceIndicator.setVisibility(View.VISIBLE);
            }

            // Cancelled travel: change padding, show cancelled warning
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) description.getLayoutParams();
            // The margin is reset to 16dp on every bind; cancelled rows change it to 8dp below,
            // and setLayoutParams applies it after both steps.
            layoutParams.bottomMargin = (int) UiUtils.DPtoPX(16);

            // View element visibility
            cancelledContainer.setVisibility(View.GONE);
            timeContainer.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);


            if (journey.isCancelled()) {
                cancelledContainer.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.INVISIBLE);

                layoutParams.bottomMargin = (int) UiUtils.DPtoPX(8);
                arrow.setVisibility(View.INVISIBLE);

                // In place of the detail arrow, a cancelled row's notice opens the service-updates
                // URL from resources when tapped.
                cancelledContainer.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(context.getString(R.string.url_service_updates)));
                    context.startActivity(intent);
                });
            }
            description.setLayoutParams(layoutParams);

            // A journey with a cancelled leg that is not itself cancelled gets the warning icon,
            // which replaces any severity icon set above.
            if (journey.hasCancelledLeg() && !journey.isCancelled()) {
                serviceIndicator.setImageResource(R.drawable.ic_service_message_warning);
                serviceIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the header layout with the same binding. Its listener replaces the inherited one and
     * makes the same checks.
     */
    class HeaderViewHolder extends JourneyViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(view -> {
                // Between new data and the next layout the position is unknown, so the tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Journey j = data.get(getAdapterPosition());
                if (j == null || j.isCancelled()) {
                    return;
                }

                JourneyWithDetail jd = JourneyWithDetail.map(j, next5);
                EventBus.getDefault().post(new JourneyDetailEvent(jd));
            });
        }
    }

    //ITEM_TYPE_MESSAGE
    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private ImageView icon;
        private ImageView arrow;

        MessageViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);
            arrow = itemView.findViewById(R.id.img_arrow);
        }

        /**
         * Binds the service message at this layout position: its text, its severity icon, and the
         * arrow only when the message has an embedded URL.
         */
        private void bind() {
            NotificationMessage nm = next5.getServiceMessages().get(getLayoutPosition());
            text.setText(nm.getFormattedMessage());

            ServiceNotificationSeverity sns = ServiceNotificationSeverity.FromCode(nm.getSeverity());
            icon.setImageResource(sns.getResId());

            String url = nm.getMessageEmbeddedUrl();
            arrow.setVisibility((url == null || url.isEmpty()) ? View.INVISIBLE : View.VISIBLE);
            // The URL is read again from the current position at tap time; with none, the tap does
            // nothing.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String embeddedUrl = next5
                        .getServiceMessages()
                        .get(getLayoutPosition())
                        .getMessageEmbeddedUrl();

                if (embeddedUrl != null && !embeddedUrl.isEmpty()) {
                    intent.setData(Uri.parse(embeddedUrl));
                    context.startActivity(intent);
                }
            });
        }
    }


    class ErrorViewHolder extends RecyclerView.ViewHolder {

        TextView errorMessage;

        ErrorViewHolder(View itemView) {
            super(itemView);

            // Tapping the error row posts a RequireUpdateEvent carrying next5.getFavId().
            itemView.setOnClickListener(view -> EventBus.getDefault().post(new RequireUpdateEvent(next5.getFavId())));

            errorMessage = itemView.findViewById(R.id.journey_error);
        }
    }


}
