/*
 * Renders platform services as list rows showing time, destination or origin, platform and a
 * countdown, in either departure or arrival mode. The adapter reads its own copy of the services,
 * and swapData replaces that copy together with the mode. In departure mode each row forwards taps
 * to a registered OnServiceSelectedListener, while arrival rows are not clickable. The countdown
 * is worked out against the current clock each time a row is bound, so it only changes when the
 * list redraws.
 */
package com.torvonia.myline.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrarix.utilities.DateUtils;
import com.torvonia.myline.R;
import com.torvonia.myline.model.PlatformService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceListAdapter extends ArrayAdapter<PlatformService> {

    private OnServiceSelectedListener listener;
    /**
     * getCount, getItem and getView read this copy rather than the list handed to the superclass,
     * so later changes to the caller's list are not seen until swapData.
     */
    private List<PlatformService> platformServices;
    private final Context context;
    private final int resourceId;
    /**
     * One minute in milliseconds, used to turn time differences into whole minutes in
     * generateTimeInfo.
     */
    private final long MINUTE = 1000 * 60;
    /**
     * True shows destinations, departure countdowns and clickable rows; false shows origins and
     * arrival countdowns.
     */
    private boolean isDeparture;

    public ServiceListAdapter(Context context, int resourceId, List<PlatformService> services, boolean isDeparture) {
        super(context, resourceId, services);
        this.context = context;
        this.resourceId = resourceId;
        platformServices = new ArrayList<>();
        platformServices.addAll(services);
        this.isDeparture = isDeparture;
    }

    public void swapData(List<PlatformService> platformServices, boolean isDeparture) {
        // A null or empty list is ignored, leaving the current rows and mode in place, so this
        // method never empties the list.
        if (platformServices != null && platformServices.size() > 0) {
            this.platformServices.clear();
            this.platformServices.addAll(platformServices);
            this.isDeparture = isDeparture;
            notifyDataSetChanged();
        }
    }

    public void setOnServiceSelectedListener(OnServiceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // Child views are inflated and looked up only for a new row; recycled rows reuse the
        // holder stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resourceId, null);
            holder = new ViewHolder();

            holder.serviceIcon = view.findViewById(R.id.service_icon);
            holder.serviceTime = view.findViewById(R.id.service_time);
            holder.serviceStation = view.findViewById(R.id.service_station);
            holder.servicePlatform = view.findViewById(R.id.service_platform);
            holder.serviceTimeInfo = view.findViewById(R.id.service_time_info);
            holder.moreDetailButton = view.findViewById(R.id.service_detail_button);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final PlatformService service = platformServices.get(position);

        final boolean is24H = Application.get(context).getDataStore().is24HourTimeFormat();
        // Uses the stored 12 or 24 hour preference and lowercases with English rules whatever the
        // device locale.
        final String time = DateUtils.ToString(service.getDeptTime(), is24H ? DateUtils.FORMATTER_TIME_HM24 : DateUtils.FORMATTER_TIME_HM12).toLowerCase(Locale.ENGLISH);
        final String platform = context.getString(R.string.platform, service.getPlatform());
        // Departure rows name where the service is going, arrival rows where it came from.
        final String destinationOrigin = isDeparture ? service.getDestination() : service.getOrigin();
        final String timeInfo = generateTimeInfo(service);

        holder.serviceTime.setText(time);
        holder.serviceStation.setText(destinationOrigin);
        holder.servicePlatform.setText(platform);
        holder.serviceTimeInfo.setText(timeInfo);

        if (isDeparture) {
            holder.moreDetailButton.setVisibility(View.VISIBLE);

            // A new listener is attached on each bind because a recycled row may have shown
            // another service; the listener field is read at click time, so one set later still
            // applies.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onServiceSelected(service);
                    }
                }
            });
        } else {
            holder.moreDetailButton.setVisibility(View.INVISIBLE);
            // Clearing matters for recycled rows that were last bound in departure mode.
            view.setOnClickListener(null);
        }
        return view;
    }

    @Override
    public int getCount() {
        return platformServices.size();
    }

    @Override
    public PlatformService getItem(int position) {
        return platformServices.get(position);
    }

    static class ViewHolder {
        ImageView serviceIcon;
        ImageView moreDetailButton;
        TextView serviceTime;
        TextView serviceStation;
        TextView servicePlatform;
        TextView serviceTimeInfo;
    }

    /**
     * Departures use the status and departure time, arrivals the status and arrival time. For a
     * planned departure 10 minutes away, duration is 600000 ms and the text gets 600000 / 60000 =
     * 10; anything under 2 minutes, including times already past, shows the now text. Any other
     * status returns an empty string.
     */
    private String generateTimeInfo(PlatformService service) {
        Date today = Calendar.getInstance().getTime();
        if (isDeparture) {
            if (service.getStatus().equals("Running")) {
                return context.getString(R.string.dept_now);
            } else if (service.getStatus().equals("Planned")) {
                long duration = service.getDeptTime().getTime() - today.getTime();
                return  duration < (2 * MINUTE)
                        ? context.getString(R.string.dept_now)
                        : context.getString(R.string.departing, (int) (duration / MINUTE));
            }
        } else {
            if (service.getStatus().equals("Arrived")) {
                return context.getString(R.string.arrived);
            } else if (service.getStatus().equals("Running")) {
                long duration = service.getArrivalTime().getTime() - today.getTime();
                return duration < (2 * MINUTE)
                        ? context.getString(R.string.arrive_now)
                        : context.getString(R.string.arriving, (int) (duration / MINUTE));
            }
        }
        return "";
    }

    public interface OnServiceSelectedListener {
        void onServiceSelected(PlatformService service);
    }
}
