/*
 * Shows a list of platform services, as departures or arrivals depending on a toggle, and reloads
 * it on a 15-second countdown. Each load is a DownLoadServicesInfo AsyncTask. Its onPreExecute
 * restarts the countdown and sets the column label, doInBackground fetches the URL for the current
 * mode, parses the response and sorts it, and onPostExecute fills or swaps the ServiceListAdapter.
 * When the timer finishes it starts a new task, which restarts the timer, so refreshes repeat
 * until onPause cancels both. The toggle and the refresh button cancel the running task and start
 * a fresh one, and tapping a row opens ServiceDetailActivity.
 */
package com.torvonia.myline.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrarix.utilities.widgets.IosToggleButton;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.net.DownloadUtils;
import com.torvonia.data.net.UrlCreator;
import com.torvonia.myline.R;
import com.torvonia.myline.model.JourneyWithDetail;
import com.torvonia.myline.model.PlatformService;
import com.torvonia.myline.screens.ServiceDetailActivity;
import com.torvonia.myline.utils.Application;
import com.torvonia.myline.utils.DrawerButtonListener;
import com.torvonia.myline.utils.ServiceListAdapter;
import com.torvonia.myline.xml.VLPlatformServiceParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeptArrivalFragment extends Fragment implements View.OnClickListener, ServiceListAdapter.OnServiceSelectedListener {

    /**
     * Read by every task at each stage, so a task started after the toggle uses the new mode for
     * its label, URL, sort key and adapter.
     */
    private boolean isDeparture = true;

    private TextView destinationText;
    private ListView serviceList;
    private ProgressBar countDown;

    /**
     * 15 s with 20 ms ticks. Progress runs from 100 down to 0; for example, 7500 ms left gives
     * 7500 / 150 = 50. The int cast binds before the division, which is harmless for values up to
     * 15000.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(15000, 20) {

        @Override
        public void onTick(long millisUntilFinished) {
            countDown.setProgress((int) millisUntilFinished / 150);
        }

        @Override
        public void onFinish() {
            // The new task's onPreExecute restarts this timer, which is what keeps the refresh
            // cycle going.
            downLoadServicesInfo = new DownLoadServicesInfo(isUat);
            downLoadServicesInfo.execute();
        }
    };

    private ServiceListAdapter adapter;
    private DownLoadServicesInfo downLoadServicesInfo;
    private boolean isUat;
    private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

    public DeptArrivalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dept_arrival, container, false);
        TextView headerTexTextView = view.findViewById(R.id.commonheader_text);
        headerTexTextView.setText(getString(R.string.drawer_southerncross));

        view.findViewById(R.id.commonheader_btn_left).setOnClickListener(this);

        ImageView refreshButton = view.findViewById(R.id.commonheader_btn_right);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
        refreshButton.setImageResource(R.drawable.ic_refresh_white);
        refreshButton.setOnClickListener(this);

        IosToggleButton toggleButton = view.findViewById(R.id.toggle_button);
        // On means departures. The running task is cancelled first so its late result, in the old
        // mode, is not posted. This relies on onResume having created a task.
        toggleButton.setListener(isOn -> {
            isDeparture = isOn;
            downLoadServicesInfo.cancel(true);
            downLoadServicesInfo = new DownLoadServicesInfo(isUat);
            downLoadServicesInfo.execute();
        });

        destinationText =  view.findViewById(R.id.dest_textView);

        serviceList = view.findViewById(R.id.service_list);

        countDown = view.findViewById(R.id.countdown_progressBar);
        // Tints the countdown bar white.
        countDown.getProgressDrawable().setColorFilter(
                0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN);

        // Captured once per view and handed to every task, which passes it to UrlCreator.getUrl.
        isUat = Application.get(getActivity()).isUat();
        firebaseAnalyticsProvider = Application.get(getActivity()).getFirebaseAnalyticsProvider();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts a load and, through onPreExecute, the countdown; onPause stops both.
        downLoadServicesInfo = new DownLoadServicesInfo(isUat);
        downLoadServicesInfo.execute();
    }

    @Override
    public void onPause() {
        countDownTimer.cancel();

        // cancel(true) stops onPostExecute from running. The field is then null, so the click and
        // toggle handlers, which dereference it, assume the fragment is resumed.
        downLoadServicesInfo.cancel(true);
        downLoadServicesInfo = null;

        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.commonheader_btn_left:
                // The host activity must implement DrawerButtonListener; if it doesn't, the cast
                // fails and the click only prints the stack trace.
                try {
                    ((DrawerButtonListener) getActivity()).openDrawerLayout();

                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
                break;

            case R.id.commonheader_btn_right:
                // A manual refresh restarts the load and the countdown at once.
                downLoadServicesInfo.cancel(true);
                downLoadServicesInfo = new DownLoadServicesInfo(isUat);
                downLoadServicesInfo.execute();
                break;

            default:
                break;

        }
    }

    @Override
    public void onServiceSelected(PlatformService service) {
        if (service == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
        Bundle extras = new Bundle();
        // The selected service is converted with JourneyWithDetail.map and passed as a
        // Serializable extra under JOURNEY_EXTRA.
        extras.putSerializable(ServiceDetailActivity.JOURNEY_EXTRA, JourneyWithDetail.map(service));
        intent.putExtras(extras);

        getActivity().startActivity(intent);
    }

    private void startCountDown() {

        // start() runs the full 15 s again, so the next automatic refresh comes 15 s after the
        // latest load began.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private class DownLoadServicesInfo extends AsyncTask<Void, Void, List<PlatformService>> {

        /**
         * Shadows the outer field; the value is fixed when the task is created.
         */
        private boolean isUat;

        DownLoadServicesInfo(boolean isUat) {
            this.isUat = isUat;
        }

        @Override
        protected void onPreExecute() {
            startCountDown();

            int deptString = isDeparture ? R.string.title_dest : R.string.title_origin;
            destinationText.setText( getString(deptString));
        }

        @Override
        protected List<PlatformService> doInBackground(Void... params) {
            List<PlatformService> services = new ArrayList<>();

            // Reads the outer isDeparture on the background thread, so the mode is whatever it is
            // when the fetch begins.
            String url = isDeparture ? UrlCreator.getUrl(UrlCreator.Method.GET_PLATFORM_DEPART, isUat)
                    : UrlCreator.getUrl(UrlCreator.Method.GET_PLATFORM_ARRIVAL, isUat);

            String responseText = DownloadUtils.getDataFromUrl(url, null);

            // A null or empty response gives an empty list, which onPostExecute ignores, so the
            // previous rows stay on screen.
            if(responseText != null && !responseText.equals("")) {

                services.addAll(VLPlatformServiceParser.getServices(responseText,
                        firebaseAnalyticsProvider,
                        isDeparture));

                sortServicesByTime(services);
            }

            return services;
        }

        @Override
        protected void onPostExecute(List<PlatformService> services) {
            // Views are not touched if the fragment was removed or detached during the load.
            if(!DeptArrivalFragment.this.isAdded()) {
                return;
            }

            // Empty results leave the list unchanged. The adapter is created on the first
            // non-empty load and reused through swapData after that.
            if (services.size() > 0) {
                if(adapter != null) {
                    adapter.swapData(services, isDeparture);

                } else {
                    adapter = new ServiceListAdapter(getActivity(), R.layout.listrow_service, services, isDeparture);
                    adapter.setOnServiceSelectedListener(DeptArrivalFragment.this);
                    serviceList.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Sorts in place, ascending by departure time in departure mode and by arrival time otherwise,
     * using the times' own compareTo.
     */
    private void sortServicesByTime(List<PlatformService> results) {
        Collections.sort(results, (serviceA, serviceB) -> {
            if (isDeparture) {
                return serviceA.getDeptTime().compareTo(serviceB.getDeptTime());
            } else {
                return serviceA.getArrivalTime().compareTo(serviceB.getArrivalTime());
            }
        });
    }
}
