/*
 * Builds the app-wide data objects once per process in onCreate: one analytics provider, one
 * DataStore, one remote service and one Room database, shared by the stop, disruption, favourite,
 * tag and next-five repositories that screens reach through the static get helpers and the
 * getters. Favourites are turned into Pushwoosh tag strings from a line name, a stop code remapped
 * through a CSV asset, a direction, a day and a time slot, and are sent as the "services" list
 * tag. createDiagnosticsFile gathers device data, stored push history and favourites, then waits
 * on two nested asynchronous callbacks before it writes a support log and hands it to the caller.
 */
package com.torvonia.myline.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDex;
import androidx.room.Room;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.Tags;
import com.valrarix.utilities.DateUtils;
import com.valrarix.utilities.LineUtils;
import com.torvonia.data.DisruptionRepository;
import com.torvonia.data.FavouriteRepository;
import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.Next5Repository;
import com.torvonia.data.StopRepository;
import com.torvonia.data.TagRepository;
import com.torvonia.data.net.DownloadUtils;
import com.torvonia.data.net.VLServiceImpl;
import com.torvonia.data.net.parser.DisruptionParser;
import com.torvonia.data.net.parser.Next5Parser;
import com.torvonia.data.source.VLDatabase;
import com.torvonia.data.source.disruption.DisruptionDataRepository;
import com.torvonia.data.source.disruption.DisruptionLocalDataSource;
import com.torvonia.data.source.disruption.DisruptionRemoteDataSource;
import com.torvonia.data.source.favourite.FavouriteDataRepository;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.favourite.FavouriteLocalDataSource;
import com.torvonia.data.source.next5.Next5DataRepository;
import com.torvonia.data.source.next5.Next5RemoteDataSource;
import com.torvonia.data.source.stop.StopDataRepository;
import com.torvonia.data.source.stop.StopRemoteDataSource;
import com.torvonia.data.source.tag.TagDataRepository;
import com.torvonia.data.source.tag.TagLocalDataSource;
import com.torvonia.data.util.Constants;
import com.torvonia.data.util.DataStore;
import com.torvonia.myline.R;
import com.torvonia.myline.widget.PhoneUnlockedReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class Application extends android.app.Application {
    /**
     * Maps a stop code from the stop repository to the code used in push tags. It is filled from
     * the two-column asset CSV during setupApplication and is read only by getWhisperStopCode.
     */
    private Map<String, String> stopCodeMap;
    private StopRepository stopRepository;
    private DisruptionRepository disruptionRepository;
    private FavouriteRepository favouriteRepository;
    private TagRepository tagRepository;
    private Next5Repository next5Repository;
    private VLDatabase vlDatabase;
    private FirebaseAnalyticsProvider mFirebaseAnalyticsProvider;
    /**
     * Written asynchronously by the fused location success listener, so a read made right after a
     * fetch request can still see null.
     */
    private Location lastLocation;
    private DataStore dataStore;
    /**
     * Display labels for the two-hour notification windows, kept in parallel with pwTime: index i
     * of one matches index i of the other, so both arrays must keep the same order and length. For
     * example, "7am to 9am" is index 3 and maps to "07:00-09:00".
     */
    private String[] time = {"1am to 3am", "3am to 5am", "5am to 7am", "7am to 9am", "9am to 11am", "11am to 1pm", "1pm to 3pm", "3pm to 5pm", "5pm to 7pm", "7pm to 9pm", "9pm to 11pm", "11pm to 1am"};
    private String[] pwTime = {"01:00-03:00", "03:00-05:00", "05:00-07:00", "07:00-09:00", "09:00-11:00", "11:00-13:00", "13:00-15:00", "15:00-17:00", "17:00-19:00", "19:00-21:00", "21:00-23:00", "23:00-01:00"};


    /**
     * The cast succeeds only when this class is the process's application object.
     */
    public static Application get(Activity activity) {
        return (Application) activity.getApplication();
    }

    public static Application get(Context context) {
        return (Application) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The debug tree is planted first so that logging from the setup steps below is printed.
        Timber.plant(new Timber.DebugTree());
        // Loads the stop code map before any favourite can be turned into tags.
        setupApplication();
        FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalyticsProvider = new FirebaseAnalyticsProvider(fbAnalytics);
        // The provider and the DataStore are handed to these static holders before the service and
        // repositories are built, so requests started through them can report analytics and save
        // errors.
        DownloadUtils.setFirebaseAnalyticsProvider(mFirebaseAnalyticsProvider);
        Next5Parser.setFirebaseAnalyticsProvider(mFirebaseAnalyticsProvider);
        DisruptionParser.setFirebaseAnalyticsProvider(mFirebaseAnalyticsProvider);
        dataStore = new DataStore(this);
        DownloadUtils.setDataStore(dataStore);

        // isUat always returns false, so the service is built for the production APIs.
        VLServiceImpl vlService = new VLServiceImpl(isUat(), getAssets(), mFirebaseAnalyticsProvider);

        // With fallbackToDestructiveMigration, a schema version change drops and recreates the
        // tables, and stored favourites, tags and disruptions are lost instead of the open
        // failing.
        vlDatabase = Room
                .databaseBuilder(Application.this, VLDatabase.class, "vline-database")
                .fallbackToDestructiveMigration()
                .build();

        // Stops come only from the remote source. This repository must exist before the favourite
        // repository, which takes it as a dependency.
        stopRepository = new StopDataRepository(new StopRemoteDataSource(vlService, mFirebaseAnalyticsProvider));


        disruptionRepository = new DisruptionDataRepository(new DisruptionRemoteDataSource(vlService),
                                                            new DisruptionLocalDataSource(vlDatabase.disruptionDao()));

        favouriteRepository = new FavouriteDataRepository(new FavouriteLocalDataSource(vlDatabase.favouriteDao()), stopRepository);

        // The tag source reads both the tag table and the favourite table of the same database.
        tagRepository = new TagDataRepository(new TagLocalDataSource(vlDatabase.tagDao(), vlDatabase.favouriteDao()));

        next5Repository = new Next5DataRepository(new Next5RemoteDataSource(vlService));

        //register broadcast reciever to listen for phone unlock event
        IntentFilter screenStateFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A single filter covers both connectivity changes and the user unlocking the screen. The
        // receiver is registered on the application, so it hears these broadcasts for as long as
        // the process lives.
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);

        PhoneUnlockedReceiver mReceiver = new PhoneUnlockedReceiver();
        registerReceiver(mReceiver, screenStateFilter);

        //register for pushwoosh notifications
        Pushwoosh.getInstance().registerForPushNotifications(result -> {
            String fbLog;
            // The timestamp is kept in the DataStore, and createDiagnosticsFile later lists it
            // under "Last registered" or "Last register error".
            String now = DateUtils.ToString(new Date(), DateUtils.FORMATTER_MF_12_AU);
            FirebaseCrashlytics fbCrashlytics = FirebaseCrashlytics.getInstance();
            if (result.isSuccess()) {
                getDataStore().saveLastPushSuccess(now);
                fbLog = "pw-register: success";
            }
            else {
                getDataStore().saveLastPushFail(now);
                fbLog = "pr-register-error";
                // When the result data parses as an integer, it is appended to the label. Any
                // failure, such as null data or non-numeric text, is swallowed and the plain label
                // is kept.
                try{ fbLog = "pw-register-error: " + Integer.parseInt(result.getData().toString());}catch (Exception ex){}
            }
            // Crashlytics is given the line only when the debug_build resource is false.
            if(!getResources().getBoolean(R.bool.debug_build))
                fbCrashlytics.log(fbLog);
        });


    }

    @Override
    protected void attachBaseContext(Context context)
    {
        super.attachBaseContext(context);
        // This runs before onCreate, so classes in secondary dex files can be loaded once onCreate
        // starts on devices without native multidex.
        MultiDex.install(this);
    }


    public DataStore getDataStore() {
        return dataStore;
    }

    public FirebaseAnalyticsProvider getFirebaseAnalyticsProvider() {
        return mFirebaseAnalyticsProvider;
    }

    public VLDatabase getDatabase() {return vlDatabase;}

    public StopRepository getStopRepository() {return stopRepository; }

    public DisruptionRepository getDisruptionRepository() {return disruptionRepository;}

    public FavouriteRepository getFavouriteRepository() {return favouriteRepository;}

    public TagRepository getTagRepository() {return tagRepository;}

    public Next5Repository getNext5Repository() {return next5Repository;}

    /**
     * Returns the cached location at once. When nothing is cached, it only starts an asynchronous
     * fetch, so the first call returns null and a later call returns the fetched value once the
     * listener has fired.
     */
    public Location getCurrentLocation() {
        if(lastLocation == null)
            getCurrentLocations();

        return lastLocation;
    }

    /**
     * With null favourites, no tags are sent at all. An empty list sends an empty "services" tag,
     * so the tags of the last favourite go when it is deleted.
     */
    public void setupPwTags(List<FavouriteEntity> favourites) {
        if(favourites == null)
            return;

        // Only favourites with notifications switched on contribute, and a tag shared by several
        // favourites is sent once.
        Set<String> pwTags = createTagStringsByFavs(favourites);
        Pushwoosh.getInstance().sendTags(Tags.listTag("services", new ArrayList<>(pwTags)), result -> {
            // Outside UAT the send result is ignored. Because isUat returns false, this callback
            // currently does nothing.
            if(!isUat())
                return;

            if (result.isSuccess()) {
                // In UAT the tags are read back from Pushwoosh, so the log shows what the server
                // stored, not what was sent.
                Pushwoosh.getInstance().getTags(tagsResult -> Timber.e("received tags: %s", tagsResult.getData().getList("services")));
            } else {
                Timber.e("Failed to send tags to Pushwoosh!");
            }
        });
    }

    /**
     * Appends sections to one StringBuilder that is shared across the nested callbacks, so the
     * order of the report follows the order of the callbacks. The caller's callback runs from
     * inside the Pushwoosh getTags callback, never before this method returns its first part.
     * After a write error the callback still receives the full text and the File object, whose
     * contents may be incomplete.
     */
    public void createDiagnosticsFile(OnDiagnosticsReadyCallback diagnosticsCallback) {
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("-------------- Device Info --------------");
        infoBuilder.append("\n\n");
        infoBuilder.append("Model: ");
        infoBuilder.append(Build.BRAND);
        infoBuilder.append(" ");
        infoBuilder.append(Build.MODEL);
        infoBuilder.append("\n");
        infoBuilder.append("OS Version: ");
        infoBuilder.append(Build.VERSION.SDK_INT);
        infoBuilder.append("\n\n");

        infoBuilder.append("-------------- App Info --------------");
        infoBuilder.append("\n\n");
        infoBuilder.append("Use Production APIs: ");
        infoBuilder.append(!isUat());
        infoBuilder.append("\n");
        infoBuilder.append("Notifications enabled: ");
        infoBuilder.append(NotificationManagerCompat.from(this).areNotificationsEnabled());
        infoBuilder.append("\n");
        infoBuilder.append("App version code: ");
        // The version code is written as a fixed literal, not read from the installed package.
        infoBuilder.append("59");
        infoBuilder.append("\n\n");

        infoBuilder.append("-------------- Saved App Data --------------");
        infoBuilder.append("\n\n");
        
        infoBuilder.append("Last registered: ");
        infoBuilder.append("\n");
        // Lists every stored success timestamp. An empty history leaves only the heading.
        for(String date : dataStore.getLastPushSucessDates()) {
            infoBuilder.append("    ");
            infoBuilder.append(date);
            infoBuilder.append("\n");
        }

        infoBuilder.append("\n");
        infoBuilder.append("Last register error: ");
        infoBuilder.append("\n");
        for(String date : dataStore.getLastPushFailDates()) {
            infoBuilder.append("    ");
            infoBuilder.append(date);
            infoBuilder.append("\n");
        }

        infoBuilder.append("\n");
        infoBuilder.append("Received Notifications: ");
        infoBuilder.append("\n");
        // Each entry was recorded by NotificationFactory when a push arrived.
        for(Constants.NotificationData data : dataStore.getReceivedNotifications()) {
            infoBuilder.append("    ");
            infoBuilder.append(data.date);
            infoBuilder.append(" : ");
            infoBuilder.append(data.message);
            infoBuilder.append("\n");
        }

        infoBuilder.append("\n");
        // Favourites are loaded asynchronously, and everything from here on is appended inside
        // this callback. A null or empty list skips both the tag section and the favourite
        // section.
        favouriteRepository.getAllFavourites(favourites -> {
            if(favourites != null && !favourites.isEmpty()) {
                infoBuilder.append("Saved tags: ");
                infoBuilder.append("\n");
                Set<String> pwTags = createTagStringsByFavs(favourites);
                if(!pwTags.isEmpty())
                    for(String tag : pwTags) {
                        infoBuilder.append("    ");
                        infoBuilder.append(tag);
                        infoBuilder.append("\n");
                    }
                infoBuilder.append("\n\n");

                infoBuilder.append("Saved Favourite lines: ");
                infoBuilder.append("\n");
                for(FavouriteEntity favourite : favourites) {
                    infoBuilder.append("    ");
                    infoBuilder.append(mapFavToString(favourite));
                    infoBuilder.append("\n");
                }
                infoBuilder.append("\n\n");
            }

            // Both branches end with the same diagnostics log, end marker and file write. On a
            // failed fetch, a marker line takes the place of the push token, the hardware id and
            // the server-side tags.
            Pushwoosh.getInstance().getTags(tagResult -> {
                if (!tagResult.isSuccess()) {
                    infoBuilder.append("###### Pushwoosh async data error ########");
                    infoBuilder.append("\n\n");
                    infoBuilder.append("\n\n");
                    infoBuilder.append("-------------- Diagnostics Log --------------");
                    infoBuilder.append("\n\n");
                    for(String error : dataStore.getErrors()) {
                        infoBuilder.append(error);
                        infoBuilder.append("\n");
                    }
                    infoBuilder.append("\n\n");
                    infoBuilder.append("-------------- End Diagnostics --------------");
                    infoBuilder.append("\n\n");

                    File file = null;
                    try {
                        file = openDiagnosticsFile();
                        // Opening with append set to false overwrites the previous report, so the
                        // file holds only the latest run.
                        FileWriter fw = new FileWriter(file, false);
                        fw.write(infoBuilder.toString());
                        fw.flush();
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    diagnosticsCallback.onDiagnosticsReady(infoBuilder.toString(), file);
                } else {
                    infoBuilder.append("-------------- Pushwoosh Info --------------");
                    infoBuilder.append("\n\n");
                    infoBuilder.append("Push Token: ");
                    infoBuilder.append(Pushwoosh.getInstance().getPushToken());
                    infoBuilder.append("\n");
                    infoBuilder.append("HW ID: ");
                    infoBuilder.append(Pushwoosh.getInstance().getHwid());
                    infoBuilder.append("\n");
                    infoBuilder.append("Pushwoosh async data: ");
                    infoBuilder.append("\n\n");
                    // If the server returned no tag data or no "services" list, only the heading
                    // is written.
                    if(tagResult.getData() != null) {
                        List<String> services = tagResult.getData().getList("services");
                        if(services != null) {
                            infoBuilder.append("    Services: ");
                            infoBuilder.append("\n\n");
                            for(String service : services) {
                                infoBuilder.append("        ");
                                infoBuilder.append(service);
                                infoBuilder.append("\n");
                            }
                        }
                    }
                    infoBuilder.append("\n\n");

                    infoBuilder.append("-------------- Diagnostics Log --------------");
                    infoBuilder.append("\n\n");
                    for(String error : dataStore.getErrors()) {
                        infoBuilder.append(error);
                        infoBuilder.append("\n");
                    }
                    infoBuilder.append("\n\n");
                    infoBuilder.append("-------------- End Diagnostics --------------");
                    infoBuilder.append("\n\n");

                    File file = null;
                    try {
                        file = openDiagnosticsFile();
                        FileWriter fw = new FileWriter(file, false);
                        fw.write(infoBuilder.toString());
                        fw.flush();
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    diagnosticsCallback.onDiagnosticsReady(infoBuilder.toString(), file);
                }
            });
        });

    }

    public boolean isNewInstall() { return dataStore.isNewInstall(); }

    public void setGettingStartedShown() {dataStore.setGettingStartedShown(); }

    public boolean isWhatsNewShown() { return dataStore.hasWhatsNewShown(); }

    public void setWhatsNewShown() {dataStore.setWhatsNewShown(); }

    /**
     * The toast appears only in UAT. Flurry is configured before build is called. Loading the stop
     * code map comes last.
     */
    private void setupApplication() {
        if (isUat()) {
            Toast.makeText(this, "Using UAT test environment", Toast.LENGTH_LONG).show();
        }
       FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setVersionName("2.3.9:59");
        new FlurryAgent.Builder().build(this, "YOUR_FLURRY_API_KEY");
        loadStopCodeMap();
    }

    /**
     * A constant false. This keeps the UAT toast and tag read-back off, builds the service for
     * production, and makes the diagnostics report "Use Production APIs: true".
     */
    public boolean isUat() {
        return false;
    }

    /**
     * Each line is split on commas, and only lines with exactly two fields are kept. For example,
     * "ABC,XYZ" maps ABC to XYZ, while "ABC," splits to one field because trailing empties are
     * dropped, so it is skipped. A later duplicate key overwrites an earlier one. On an
     * IOException the trace is printed and the map keeps the lines read so far.
     */
    private void loadStopCodeMap() {
        final AssetManager assets = getAssets();
        stopCodeMap = new HashMap<>();
        try (InputStream file = assets.open("stop_codes.csv");
             BufferedReader reader = new BufferedReader(new InputStreamReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                final String[] parts = line.split(",");
                if (parts.length == 2) {
                    stopCodeMap.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission") //we are explicitly checking the permissions before calling this
    private void getCurrentLocations(){
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // Either fine or coarse permission is enough. Without both, no fetch is made and the
            // cache stays as it was.
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        // Whatever the fused client delivers is stored, including null when it has no last known
        // location.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> lastLocation = location);
    }

    /**
     * Favourites with notifications off add nothing. The result is the set union of every
     * remaining favourite's tags.
     */
    private Set<String> createTagStringsByFavs(List<FavouriteEntity> favourites) {
        Set<String> tags = new HashSet<>();
        for(FavouriteEntity favourite : favourites) {
                if(favourite.isReceiveNotification()) {
                   tags.addAll(generateTags(favourite));
                }
         }
        return tags;
    }

    /**
     * Makes one tag for each day and time pair, so 2 days and 3 times give up to 6 tags, and an
     * empty day or time list gives none. The format is line_stop_dir_day_slot_pw, lowercased with
     * the English locale so the result does not depend on the device locale. For example, line
     * "L", stop "S", service up, day "Monday" and "7am to 9am" give
     * "l_s_up_monday_07:00-09:00_pw".
     */
    private Set<String> generateTags(FavouriteEntity favourite) {
        Set<String> combinedTimes = new HashSet<>();
        List<String> days = favourite.getDays();
        List<String> times = favourite.getTimes();
        //Line
        String lineCode = favourite.getLineCode();
        String whisperLine = LineUtils.lineCodeToName(lineCode);

        //Direction
        String dir = favourite.isServiceUp() ? "up" : "dn";

        //Stop code
        String whisperStop = getWhisperStopCode(stopRepository.getStopCode(lineCode, favourite.getOrigin()));

        //Create tags from each combination
        for(String day :  days) {
            for(String time : times) {
                final StringBuilder combinedBuilder = new StringBuilder();
                combinedBuilder.append(whisperLine);
                combinedBuilder.append("_");
                combinedBuilder.append(whisperStop);
                combinedBuilder.append("_");
                combinedBuilder.append(dir);
                combinedBuilder.append("_");
                combinedBuilder.append(day);
                combinedBuilder.append("_");
                combinedBuilder.append(timeToPwTime(time));
                combinedBuilder.append("_pw");
                combinedTimes.add(combinedBuilder.toString().toLowerCase(Locale.ENGLISH));
            }
        }
        return combinedTimes;
    }

    private String getWhisperStopCode(String defaultCode) {
        // Returns the mapped code only when the key is present and the mapped value is non-empty.
        // Otherwise the input is returned unchanged.
        return stopCodeMap.containsKey(defaultCode) && stopCodeMap.get(defaultCode).length() > 0 ? stopCodeMap.get(defaultCode) : defaultCode;
    }

    private String timeToPwTime(String timeString) {
        // timeString must exactly equal one of the labels in time. Any other value gives index -1,
        // and the array access throws.
        return pwTime[Arrays.asList(time).indexOf(timeString)];
    }

    private File openDiagnosticsFile(){
        // The app's external files directory is created if needed. The file name is fixed, so each
        // report replaces the last.
        File appFilesDirectory = getExternalFilesDir(null);
        appFilesDirectory.mkdirs();

        return new File(appFilesDirectory, "vline-support.log");
    }

    /**
     * Produces a line such as "Line : Origin(code) -> Destination(code) on Mon,Tue at 7am to 9am",
     * with both stop codes taken from the stop repository.
     */
    private String mapFavToString(FavouriteEntity favourite) {
        String lineCode = favourite.getLineCode();
        String line = LineUtils.lineCodeToName(lineCode);
        String origin = favourite.getOrigin();
        String originCode = stopRepository.getStopCode(lineCode, origin);
        String destination = favourite.getDestination();
        String destinationCode = stopRepository.getStopCode(lineCode, destination);
        String dayTimeString = getDaysString(favourite.getDays());
        String times = getTimesString(favourite.getTimes());
        final StringBuilder builder = new StringBuilder();
        builder.append(line);
        builder.append(" : ");
        builder.append(origin);
        builder.append("(");
        builder.append(originCode);
        builder.append(")");
        builder.append(" -> ");
        builder.append(destination);
        builder.append("(");
        builder.append(destinationCode);
        builder.append(")");
        builder.append(" on ");
        builder.append(dayTimeString);
        builder.append(" at ");
        builder.append(times);
        return builder.toString();
    }

    /**
     * Joins the entries with commas and no trailing comma. An empty list gives an empty string.
     */
    private String getDaysString(List<String> days) {
        final StringBuilder daysBuilder = new StringBuilder();
        for(int i = 0; i < days.size(); i++) {
            daysBuilder.append(days.get(i));
            if(i < days.size() - 1)
                daysBuilder.append(",");
        }
        return daysBuilder.toString();
    }

    /**
     * Uses the same joining as getDaysString: comma-separated, and empty for an empty list.
     */
    private String getTimesString(List<String> times) {
        final StringBuilder timesBuilder = new StringBuilder();
        for(int i = 0; i < times.size(); i++) {
            timesBuilder.append(times.get(i));
            if(i < times.size() - 1)
                timesBuilder.append(",");
        }
        return timesBuilder.toString();
    }

    /**
     * Receives the finished report text and the log file from the last step of
     * createDiagnosticsFile.
     */
    public interface OnDiagnosticsReadyCallback {
        void onDiagnosticsReady(String diagnostics, File file);
    }
}
