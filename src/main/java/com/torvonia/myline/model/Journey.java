/*
 * Holds one service run from a departure feed entity and turns its raw fields into display values.
 * map converts the entity, its service-type strings and its legs. The getters then derive several
 * values: countdowns from the depart time against the current clock, a platform label shown only
 * close to departure, and a one- or two-line destination description. They also give icons from
 * the service types and the message with the smallest severity code. Time-based results can differ
 * from call to call because they read the clock each time.
 */
package com.torvonia.myline.model;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Pair;

import com.torvonia.data.source.next5.JourneyEntity;
import com.torvonia.data.source.next5.LegEntity;
import com.torvonia.data.source.next5.ServiceMessage;
import com.torvonia.myline.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Journey {
    private String serviceId;
    private java.util.Date departTime;
    private java.util.Date arrivalTime;
    private String platform;
    private List<ServiceType> serviceTypes;
    private String serviceDestination;
    private String finalDestination;

    private boolean hasCancelledLeg;
    private boolean cancelled;
    private List<Leg> legs;

    List<ServiceMessage> serviceMessages;

    private Journey(String serviceId,
                    Date departTime,
                    Date arrivalTime,
                    String platform,
                    List<ServiceType> serviceTypes,
                    String serviceDestination,
                    String finalDestination,
                    List<ServiceMessage> serviceMessages,
                    boolean hasCancelledLeg,
                    boolean cancelled,
                    List<Leg> legs)
    {
        this.serviceId = serviceId;
        this.departTime = departTime;
        this.arrivalTime = arrivalTime;
        this.platform = platform;
        this.serviceTypes = serviceTypes;
        this.serviceDestination = serviceDestination;
        this.finalDestination = finalDestination;
        this.serviceMessages = serviceMessages;
        this.hasCancelledLeg = hasCancelledLeg;
        this.cancelled = cancelled;
        this.legs = legs;
    }

    /**
     * Returns null for null input. Service types come from the entity's first and last type
     * strings, in that order, each mapped with ServiceType.FromString. Legs are mapped one to one
     * with Leg.map, keeping their order.
     */
    public static Journey map(JourneyEntity journeyEntity) {
        if (journeyEntity == null) return null;
        List<ServiceType> serviceTypes = new LinkedList<>();
        for (String type: journeyEntity.getFirstAndLastTypes()) {
            serviceTypes.add(ServiceType.FromString(type));
        }

        ArrayList<Leg> legs = new ArrayList<>();
        for (LegEntity legEntity : journeyEntity.getLegs()) {
            legs.add(Leg.map(legEntity));
        }

        return new Journey(journeyEntity.getServiceId(), journeyEntity.getDepartureTime(),
                journeyEntity.getArrivalTime(), journeyEntity.getOriginPlatformNumber(),
                serviceTypes, journeyEntity.getServiceDestination(), journeyEntity.getFinalDestination(),
                journeyEntity.getServiceMessages(), journeyEntity.hasCancelledLeg(), journeyEntity.isAllLegsCancelled(), legs);
    }

    public String getServiceId() {
        return serviceId;
    }

    public java.util.Date getDepartTime() {
        return departTime;
    }

    public java.util.Date getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Positive while the service is still to leave, negative once its depart time has passed.
     */
    public long getLeavingTimeInMilliseconds() {
        return getDepartTime().getTime() - new Date().getTime();
    }

    public long getLeavingTimeInMinutes() {
        // TimeUnit.convert truncates toward zero before the 1 is added. For example, 90 000 ms
        // converts to 1 minute and this returns 2.
        return TimeUnit.MINUTES.convert(getLeavingTimeInMilliseconds(), TimeUnit.MILLISECONDS) + 1; //+1 to round up
    }

    public String getPlatform() {
        return platform;
    }

    public SpannableString getPlatformStr() {
        // Returns null once the service has left, when it leaves more than 30 rounded-up minutes
        // from now, or when there is no platform. Otherwise the text is "Platform" on one line and
        // the number on the next.
        if (getLeavingTimeInMilliseconds() < 0 ||
                getLeavingTimeInMinutes() > 30 ||
                this.platform == null || this.platform.isEmpty())
        {
            return null;
        }
        SpannableString spannable = new SpannableString("Platform\n" + this.platform);
        // Spans start after the nine characters of "Platform\n", so only the platform number is
        // bold and double size.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), "Platform\n".length(), spannable.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(2f), "Platform\n".length(), spannable.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public List<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public String getServiceDestination() {
        return serviceDestination;
    }

    public String getFinalDestination() {
        return finalDestination;
    }

    public boolean hasCancelledLeg() {
        return hasCancelledLeg;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Keeps the message with the smallest severity code, taking the first one on ties, and returns
     * null when the list is empty. Needs serviceMessages to be non-null.
     */
    public ServiceMessage getHighestSeverityMessage() {
        ServiceMessage highestSeverityMessage = null;
        for (ServiceMessage serviceMessage : serviceMessages) {
            if (highestSeverityMessage == null || highestSeverityMessage.getSeverityCode() > serviceMessage.getSeverityCode()) {
                highestSeverityMessage = serviceMessage;
            }
        }
        return highestSeverityMessage;
    }

    /**
     * Needs at least one service type. The first icon is the first type's. The second is the first
     * later type with a different icon; if there is none, it is the last type's icon, which then
     * equals the first. With one type only, the second stays 0. For example, STATION, STATION, BUS
     * gives the STATION and BUS icons.
     */
    public Pair<Integer, Integer> getServiceTypeResIds() {
        List<ServiceType> serviceTypes = this.getServiceTypes();
        int typeResId1 = 0;
        int typeResId2 = 0;

        typeResId1 = serviceTypes.get(0).getResId();
        if (serviceTypes.size() > 1) {
            for (int i = 1; i < serviceTypes.size(); i++) {
                if (serviceTypes.get(i).getResId() != typeResId1) {
                    typeResId2 = serviceTypes.get(i).getResId();
                    break;
                }
            }
            if (typeResId2 == 0) {
                typeResId2 = serviceTypes.get(serviceTypes.size() - 1).getResId();
            }
        }
        return new Pair<>(typeResId1, typeResId2);
    }

    /**
     * Uses only the first service type. Types other than the three listed give 0.
     */
    public int getServiceTypeResIdForWidget() {
        ServiceType serviceType = getServiceTypes().get(0);
        switch (serviceType) {
            case STATION:
                return R.drawable.service_train_widget;
            case METROPOLITAN:
                return R.drawable.service_metropolitan_widget;
            case BUS:
                return R.drawable.service_coach_widget;
            default:
                return 0;
        }
    }

    public List<ServiceMessage> getServiceMessages() {
        return serviceMessages;
    }

    /**
     * Both names are trimmed of their trailing station word first. When they match ignoring case,
     * one bold white line is shown. Otherwise the first line is bold, white and 1.1 times size,
     * and the second line is grey.
     */
    public SpannableString getJourneyDescription() {
        final String stoppingAt = trimStationName(getFinalDestination());
        final String towards = trimStationName(getServiceDestination());

        SpannableString spannable;
        if (stoppingAt.equalsIgnoreCase(towards)) {
            spannable = new SpannableString("Towards " + towards);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.1f), 0, spannable.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            String line1 = "Towards " + towards + "\n";
            String line2 = "Stopping " + stoppingAt;
            spannable = new SpannableString(line1 + line2);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, line1.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.1f), 0, line1.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, line1.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xFFBDBDC0), line1.length(), spannable.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public Pair<String, String> getLeavingTimeAndTimeUnit() {
        // Starts from the rounded-up minutes. The unit is chosen from the absolute value and the
        // sign restored afterwards, so departed services show negative counts.
        int timeInt = (int)this.getLeavingTimeInMinutes();
        boolean negative = timeInt<0;
        timeInt = negative ? -timeInt : timeInt;
        // 0 or 1 gives "min"; anything larger gives "mins".
        String timeUnit = timeInt > 1?  "mins" : "min";
        // An hour or more switches to whole hours, with integer division dropping the rest. For
        // example, 125 minutes gives 2 "hours", 90 minutes gives 1 "hour" and -90 gives -1 "hour".
        if (timeInt >= 60) {
            timeInt = (int) Math.floor(timeInt / 60);
            timeUnit = timeInt > 1? "hours" : "hour";
        }
        timeInt = negative ? -timeInt: timeInt;

        return new Pair<>(String.valueOf(timeInt), timeUnit);
    }

    /**
     * Cuts "station" (any case) plus the one character before it. For example, "Geelong Station"
     * becomes "Geelong". Names without the word, or starting with it, are returned unchanged.
     */
    private String trimStationName(String str) {
        String lowerCaseStr = str.toLowerCase();
        // The lower-case copy is searched only to find the index. The cut is applied to the
        // original string, so its casing is kept.
        if (lowerCaseStr.indexOf("station") < 1) return str;
        return str.substring(0, lowerCaseStr.indexOf("station")-1);
    }

    public List<Leg> getLegs() {
        return legs;
    }
}
