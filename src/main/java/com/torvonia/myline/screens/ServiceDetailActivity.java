/*
 * Shows the stops of one journey, passed in through the intent, with a collapsible list of service
 * messages above them. onCreate reads the journey, sets up the header and the message toggle, then
 * starts GetStopsTask. That task builds the stops URL, downloads and parses the JSON off the main
 * thread, and in onPostExecute either fills the stop list or shows the failure text. StopAdapter
 * turns the parsed stops into one flat row list, putting a consist row for the matching journey
 * leg before each run of stops from a new service. Row holders read the activity's mJourney and
 * is24HourTime, which onCreate sets before the task starts.
 */
package com.torvonia.myline.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;
import com.valrarix.utilities.DateUtils;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.net.DownloadUtils;
import com.torvonia.data.net.UrlCreator;
import com.torvonia.data.net.parser.ServiceStopParser;
import com.torvonia.data.source.serivceStop.ServiceStopEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.model.JourneyWithDetail;
import com.torvonia.myline.model.Leg;
import com.torvonia.myline.model.ServiceType;
import com.torvonia.myline.utils.Application;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ServiceDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Callers must put a JourneyWithDetail under this key. onCreate casts and uses it with no null
     * check.
     */
    public static final String JOURNEY_EXTRA = "JOURNEY_EXTRA";

    private JourneyWithDetail mJourney;
    private ProgressBar mProgress;
    private TextView mFailed;
    private RecyclerView mStopList;
    /**
     * Overwritten in onCreate from the data store before any row is bound. Stop rows read it to
     * choose between the 24-hour and 12-hour time formats.
     */
    private boolean is24HourTime = true;
    /**
     * Set in onCreate and then used from the background task, both to log the request and as the
     * parser's second argument.
     */
    private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAnalyticsProvider = Application.get(this).getFirebaseAnalyticsProvider();

        FlurryAgent.logEvent("Viewing Journey Stops");
        setContentView(R.layout.activity_service_detail);

        mJourney = (JourneyWithDetail) getIntent().getSerializableExtra(JOURNEY_EXTRA);
        mProgress = findViewById(R.id.service_detail_loading);
        mStopList = findViewById(R.id.service_detail_lst_stops);
        mFailed = findViewById(R.id.service_detail_failed);

        TextView tvHeader = findViewById(R.id.commonheader_text);
        ImageView ivLeft = findViewById(R.id.commonheader_btn_left);
        ImageView ivRight = findViewById(R.id.commonheader_btn_right);

        View updatesToggle = findViewById(R.id.updates_container);
        final RecyclerView messageList = findViewById(R.id.service_updates_list);
        messageList.setVisibility(View.GONE);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        // Read once per onCreate, so a change to the setting shows only when the screen is created
        // again.
        is24HourTime = Application.get(this).getDataStore().is24HourTimeFormat();

        messageList.setVisibility(View.GONE);
        // The message list starts hidden, and each tap on the toggle flips it between GONE and
        // VISIBLE.
        updatesToggle.setOnClickListener(v -> {
            if (messageList.getVisibility() == View.GONE)
                messageList.setVisibility(View.VISIBLE);
            else
                messageList.setVisibility(View.GONE);
        });

        // With no messages, the toggle and list are hidden and the stop list's top margin is
        // dropped to zero. The cast needs the stop list to sit in a ConstraintLayout, or it throws
        // ClassCastException.
        if (mJourney.getServiceMessages().isEmpty()) {
            updatesToggle.setVisibility(View.GONE);
            messageList.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) mStopList.getLayoutParams());
            params.topMargin = 0;
            mStopList.setLayoutParams(params);

        } else {
            messageList.setAdapter(new ServiceMessageAdapter(mJourney.getServiceMessages(), this));
        }

        tvHeader.setText(getString(R.string.service_detail));
        ivRight.setVisibility(View.INVISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setOnClickListener(this);

        // The UAT flag is read here on the main thread and handed to the task. It selects which
        // environment's URL UrlCreator returns.
        new GetStopsTask(Application.get(this).isUat()).execute(mJourney);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Takes the journey and yields a StopsWrapper, where a null result means the download gave
     * nothing. As an inner class it reaches the activity's views and fields directly.
     */
    class GetStopsTask extends AsyncTask<JourneyWithDetail, Void, GetStopsTask.StopsWrapper> {
        private final boolean isUat;

        class StopsWrapper {
            List<ServiceStopEntity> stops;

            StopsWrapper(List<ServiceStopEntity> stops) {
                // Holds a new ArrayList copy of the parsed stops rather than the list the parser
                // returned.
                this.stops = new ArrayList<>(stops);
            }

            List<ServiceStopEntity> getStops() {
                return stops;
            }
        }

        private GetStopsTask(boolean isUat) {
            this.isUat = isUat;
        }

        @Override
        protected StopsWrapper doInBackground(JourneyWithDetail... params) {

            String service = UrlCreator.getUrl(UrlCreator.Method.GET_JOURNEY_STOPS, isUat);
            final JourneyWithDetail journey = params[0];
            // The URL template is filled in order with origin, destination, departure time and
            // service id. The names are percent-encoded as query values; colons in the time
            // (T07:05:00 becomes T07%3A05%3A00) and spaces anywhere else in the URL are escaped.
            service = String.format(service,
                    Uri.encode(journey.getOrigin()),
                    Uri.encode(journey.getDestination()),
                    DateUtils
                            .ToString(journey.getDepartTime(), DateUtils.FORMATTER_ISO)
                            .replace(":", "%3A"),

                    journey.getServiceId()).replace(" ", "%20");

            // Logged before the download, so requests that later fail are counted too.
            firebaseAnalyticsProvider.logJourneyStopsRequest(journey.getOrigin(), journey.getDestination(), journey.getServiceId());

            String jsonData = DownloadUtils.getDataFromUrl(service, null);
            Timber.e(jsonData);

            // A null or empty body returns null and the failure message is shown. Any other body
            // is parsed, and an empty parsed list still goes to setList, which shows an empty list
            // instead of the failure text.
            return (jsonData == null || jsonData.equals("")) ? null : new StopsWrapper(ServiceStopParser.parse(jsonData, firebaseAnalyticsProvider));
        }

        @Override
        protected void onPostExecute(StopsWrapper result) {

            if (result != null) {
                setList(result.getStops());
            } else {
                // Uses INVISIBLE here, while the success path in setList uses GONE.
                mProgress.setVisibility(View.INVISIBLE);
                mFailed.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once per successful load. It attaches a fresh layout manager and a StopAdapter built
     * from the stops, then swaps the progress bar for the list.
     */
    private void setList(List<ServiceStopEntity> stops) {
        mStopList.setLayoutManager(new LinearLayoutManager(this));
        mStopList.setAdapter(new StopAdapter(stops));
        mProgress.setVisibility(View.GONE);
        mStopList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the header's back button is registered with this listener, and it closes the
        // screen.
        if (id == R.id.commonheader_btn_left) {
            finish();
        }
    }

    /**
     * Row list that mixes two view types: consist rows carrying a journey Leg and stop rows
     * carrying a ServiceStopEntity. It is built once in the constructor.
     */
    private class StopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_CONSIST = 0;
        private static final int VIEW_TYPE_STOP = 1;

        private ArrayList<StopOrConsist> stopInfo = new ArrayList<>();

        StopAdapter(List<ServiceStopEntity> stops) {
            stopInfo.clear();

            String lastServiceId = "";

            // A consist row goes in whenever a stop's service identifier differs from the previous
            // stop's and a leg with that id exists. For example, stops with ids A, A, B give
            // consist(A), stop, stop, consist(B), stop. If the id has no leg, only its stops are
            // added. A return to an earlier id (A, B, A) adds another consist row.
            for (ServiceStopEntity stop : stops) {
                if (!lastServiceId.equals(stop.getServiceIdentifier())) {
                    lastServiceId = stop.getServiceIdentifier();
                    Leg leg = findLegById(stop.getServiceIdentifier());
                    if (leg != null) {
                        stopInfo.add(new StopOrConsist(true, leg, null));
                    }
                }

                stopInfo.add(new StopOrConsist(false, null, stop));
            }
        }

        /**
         * Linear scan of the journey's legs that returns the first leg whose id equals the given
         * one, or null. It calls equals on each leg's id, so leg ids must be non-null.
         */
        private Leg findLegById(String id) {
            for (Leg l : mJourney.getLegs()) {
                if (l.id.equals(id))
                    return l;
            }

            return null;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_CONSIST) {
                View row = ServiceDetailActivity.this.getLayoutInflater().inflate(R.layout.listrow_consist_info, parent, false);
                return new ConsistViewHolder(row);
            } else {
                View row = ServiceDetailActivity.this.getLayoutInflater().inflate(R.layout.listrow_service_detail, parent, false);
                return new StopViewHolder(row);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Dispatches on holder class. Each holder fetches its own item from stopInfo by layout
            // position, so the position argument is not used.
            if (holder instanceof ConsistViewHolder) {
                ((ConsistViewHolder) holder).bind();
            } else {
                ((StopViewHolder) holder).bind();
            }
        }

        @Override
        public int getItemCount() {
            return stopInfo.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The flag set when the row was built decides the type, and onCreateViewHolder maps it
            // to the matching layout and holder.
            return stopInfo.get(position).isConsistRow ? VIEW_TYPE_CONSIST : VIEW_TYPE_STOP;
        }

        class StopViewHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView stopName;
            TextView stopTime;
            TextView warning;

            StopViewHolder(View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.listrow_stop_type);
                stopName = itemView.findViewById(R.id.listrow_stop_name);
                stopTime = itemView.findViewById(R.id.listrow_stop_time);
                warning = itemView.findViewById(R.id.listrow_stop_warning);
            }

            void bind() {
                StopOrConsist item = stopInfo.get(getLayoutPosition());
                ServiceStopEntity stop = item.stop;

                // Only station, bus and metropolitan types set an icon here.
                ServiceType type = ServiceType.FromString(stop.getType());

                if (type == ServiceType.STATION) {
                    iv.setImageResource(R.drawable.service_train);
                } else if (type == ServiceType.BUS) {
                    iv.setImageResource(R.drawable.service_coach);
                } else if (type == ServiceType.METROPOLITAN) {
                    iv.setImageResource(R.drawable.service_metropolitan);
                }

                stopName.setText(stop.getLocationName());

                // Arrival time is preferred, and departure is shown only when there is no arrival.
                // With neither, the text is cleared so a reused holder shows no earlier time. For
                // example, an arrival at 17:45 shows as 17:45 in 24-hour mode and uses the 12-hour
                // formatter otherwise.
                if (stop.getArrivalTime() != null) {
                    String timeformat = is24HourTime ? DateUtils.FORMATTER_TIME_HM24 : DateUtils.FORMATTER_TIME_HM12_2;
                    String stopTxt = DateUtils.ToString(stop.getArrivalTime(), timeformat);
                    stopTime.setText(getString(R.string.service_detail_arrival, stopTxt));
                } else if (stop.getDepartTime() != null) {
                    String timeformat = is24HourTime ? DateUtils.FORMATTER_TIME_HM24 : DateUtils.FORMATTER_TIME_HM12_2;
                    String departTxt = DateUtils.ToString(stop.getDepartTime(), timeformat);
                    stopTime.setText(getString(R.string.service_detail_departure, departTxt));
                } else {
                    stopTime.setText("");
                }

                // The warning and platform show only for stops whose name contains the fixed
                // location text and only when the journey has a non-empty platform. The platform
                // is appended on a new line after the name, which was set fresh earlier in bind.
                String platform = mJourney.getPlatform();
                if (stop.getLocationName().contains("Southern Cross") && platform != null && platform.length() > 0) {

                    warning.setVisibility(View.VISIBLE);

                    if (mJourney.getPlatform().length() > 0) {

                        stopName.append("\r\nPlatform: " + platform);
                    }

                } else {
                    warning.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows one leg's vehicle: icon or campaign image, carriage count, bike and accessibility
         * counts, a change-service label and a cancelled banner.
         */
        class ConsistViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView count;
            private TextView bikeCount;
            private TextView spacesCount;
            private Group bikes;
            private Group spaces;
            private ImageView btnInfo;
            private TextView changeService;
            private ViewGroup serviceCancelledContainer;

            ConsistViewHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.consist_icon);
                count = itemView.findViewById(R.id.consist_count);
                bikeCount = itemView.findViewById(R.id.consist_bike_count);
                spacesCount = itemView.findViewById(R.id.consist_acc_count);
                bikes = itemView.findViewById(R.id.group_bikes);
                spaces = itemView.findViewById(R.id.group_acc);
                btnInfo = itemView.findViewById(R.id.btn_info);
                changeService = itemView.findViewById(R.id.txt_change_service);
                serviceCancelledContainer = itemView.findViewById(R.id.service_cancelled_container);
            }

            void bind() {
                StopOrConsist item = stopInfo.get(getLayoutPosition());
                Leg consist = item.leg;

                // Only a consist row below the first list row shows the change-service label,
                // because such a row marks a move to a new service.
                changeService.setVisibility(getLayoutPosition() > 0 ? View.VISIBLE : View.GONE);
                // The banner's click listener is set on every bind, but the banner is visible only
                // for cancelled legs. A tap opens the service updates address from resources with
                // ACTION_VIEW.
                serviceCancelledContainer.setVisibility(consist.isCancelled ? View.VISIBLE : View.GONE);
                serviceCancelledContainer.setOnClickListener((v) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.url_service_updates)));
                    startActivity(intent);
                });

                // A campaign with an image replaces the consist icon. Tapping it opens the
                // campaign's information link when one is given. The click listener is cleared
                // first because holders are reused across rows.
                icon.setOnClickListener(null);
                if (consist.campaign != null) {

                    if (!consist.campaign.getImage().isEmpty()) {

                        Picasso.with(ServiceDetailActivity.this).load(consist.campaign.getImage()).into(icon);

                        if(!consist.campaign.getInformationUrl().isEmpty()) {

                            icon.setOnClickListener(v -> {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(consist.campaign.getInformationUrl()));
                                startActivity(intent);
                            });
                        }
                    } else {

                        icon.setImageResource(consist.consistType.getResId());
                    }
                } else {

                    icon.setImageResource(consist.consistType.getResId());
                }

                // Counts below 2 show nothing. For example, 1 gives an empty text and 3 gives
                // "x3".
                if (consist.getConsistCount() < 2) {
                    count.setText("");
                } else {
                    count.setText("x" + consist.getConsistCount());
                }

                bikeCount.setText(String.valueOf(consist.bikeSpaceCount));
                spacesCount.setText(String.valueOf(consist.accessibilityCount));

                // The icon and the bike and accessibility groups show only when the leg asks for
                // consist info and is not cancelled. The info button shows when at least one of
                // the two groups is visible.
                if (consist.shouldShowConsistInfo() && !consist.isCancelled) {
                    icon.setVisibility(View.VISIBLE);
                    bikes.setVisibility(consist.isBikeSpaceAvailable ? View.VISIBLE : View.GONE);
                    spaces.setVisibility(consist.isAccessibilityAvailable ? View.VISIBLE : View.GONE);
                    btnInfo.setVisibility((bikes.getVisibility() == View.VISIBLE || spaces.getVisibility() == View.VISIBLE) ?
                            View.VISIBLE : View.GONE);
                } else {
                    icon.setVisibility(View.GONE);
                    bikes.setVisibility(View.GONE);
                    spaces.setVisibility(View.GONE);
                    btnInfo.setVisibility(View.GONE);
                }

                // Set on every bind, whatever the button's visibility. The dialog gets the
                // accessibility flag first and then the bike flag.
                btnInfo.setOnClickListener(v ->
                        new AccessibilityInfoDialog(ServiceDetailActivity.this).show(consist.isAccessibilityAvailable,
                                consist.isBikeSpaceAvailable));
            }
        }
    }

    /**
     * A row is either a consist row, with leg set and stop null, or a stop row, with stop set and
     * leg null. The adapter relies on that pairing when binding.
     */
    private class StopOrConsist {
        boolean isConsistRow;
        Leg leg;
        ServiceStopEntity stop;

        StopOrConsist(boolean isConsistRow, Leg leg, ServiceStopEntity stop) {
            this.isConsistRow = isConsistRow;
            this.leg = leg;
            this.stop = stop;

            Timber.e("Is consist row: " + isConsistRow + " has leg: " + (leg != null));
        }
    }
}
