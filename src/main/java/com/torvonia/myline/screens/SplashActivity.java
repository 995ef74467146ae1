/*
 * Runs startup work before opening the main screen, as a chain of callbacks. onCreate asks for all
 * stops with this activity as the callback. onStopsLoaded caches them, migrates old favourites if
 * not done yet, then syncs disruptions for every line. After the remote and then the local
 * disruptions arrive, the local store is brought in line with the remote set. initialSetupFinished
 * then opens MainActivity with the launch data and closes this screen.
 */
package com.torvonia.myline.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.valrarix.utilities.LineUtils;
import com.torvonia.data.DisruptionRepository;
import com.torvonia.data.FavouriteRepository;
import com.torvonia.data.StopRepository;
import com.torvonia.data.source.disruption.DisruptionEntity;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.stop.StopEntity;
import com.torvonia.data.util.DataStore;
import com.torvonia.myline.R;
import com.torvonia.myline.utils.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements StopRepository.LoadStopsCallback {

    public static final String PUSHWOOSH_LAUNCH_DATA = "arg_pushwoosh_launch_data";

    private StopRepository stopRepository;
    private DisruptionRepository disruptionRepository;
    private FavouriteRepository favouriteRepository;

    /**
     * Read from the launching intent and passed to MainActivity unchanged under the same key.
     */
    private String pushData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pushData = getIntent().getStringExtra(PUSHWOOSH_LAUNCH_DATA);

        stopRepository = Application.get(this).getStopRepository();
        disruptionRepository = Application.get(this).getDisruptionRepository();
        favouriteRepository = Application.get(this).getFavouriteRepository();

        // Setup continues only in onStopsLoaded. The location request is started alongside it, and
        // its result is not used here.
        stopRepository.getAllStops(this);
        Application.get(this).getCurrentLocation();
    }

    @Override
    public void onStopsLoaded(List<StopEntity> stopEntityList) {
        stopRepository.cacheStops(stopEntityList);
        migrateSettings();
        loadDisruptions();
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

    private void migrateSettings() {
        // Deletes the old settings file on every launch where it still exists.
        File file = new File(getFilesDir() + "/" + "userSettings.vlf");
        if (file.exists()) {
            file.delete();
        }


        final DataStore dataStore = Application.get(this).getDataStore();

        // The migrated flag is set even when there were no favourites, so an empty store is also
        // marked done. The updated-from-previous-version flag is set only when at least one
        // favourite was moved.
        if (!dataStore.isMigrated()) {
            int lineNo = dataStore.getNumberFavouriteLines();

            if (lineNo > 0) {
                for (int i = 0; i < lineNo; i++) {
                    FavouriteEntity favouriteEntity = dataStore.getFavouriteForMigration(i);

                    // Each stored favourite is added twice, as given and as formOpposite, and both
                    // are shown in the widget. For example, 2 old favourites give 4 addFavourite
                    // calls.
                    favouriteEntity.setDisplayInWidget(true);
                    favouriteRepository.addFavourite(favouriteEntity, null);
                    favouriteRepository.addFavourite(favouriteEntity.formOpposite(), null);
                }

                dataStore.setUpdatedFromPreviousVersion();
            }

            dataStore.setMigrated();
        }
    }

    private void loadDisruptions() {

        // Full line names are turned into line codes before the remote disruption request.
        List<String> lineNames = stopRepository.getAllLineNames();

        List<String> lines = new ArrayList<>();
        for (String lineFullName : lineNames) {
            lines.add(LineUtils.lineNameToCode(lineFullName));
        }

        // The remote fetch comes first, and the comparison happens inside the local fetch's
        // callback, so both lists are present there.
        disruptionRepository.getAllRemoteDisruptions(lines, remoteDisruptions ->
                disruptionRepository.getAllLocalDisruptions(localDisruptions -> {
                    // With no local disruptions, all remote ones are saved. Otherwise only remote
                    // ones not held locally are saved, and local ones the remote no longer has are
                    // deleted. For example, local {A, B} and remote {B, C} saves C and deletes A.
                    // Matching uses List.contains, so it depends on DisruptionEntity.equals.
                    if (localDisruptions == null || localDisruptions.size() <= 0) {
                        disruptionRepository.saveDisruptions(remoteDisruptions);
                    } else {
                        disruptionRepository.saveDisruptions(getNewDisruptions(localDisruptions, remoteDisruptions));
                        disruptionRepository.deleteDisruptions(getOutdatedDisruptions(localDisruptions, remoteDisruptions));
                    }
                    // Reached only after both disruption callbacks run, so the main screen opens
                    // only after the sync.
                    initialSetupFinished();
                }));
    }

    /**
     * Keeps remote entries that are not in the local list. Each one is checked with contains, so
     * the cost grows with the product of the two sizes.
     */
    private List<DisruptionEntity> getNewDisruptions(List<DisruptionEntity> localDisruptions,
                                                     List<DisruptionEntity> remoteDisruptions) {

        List<DisruptionEntity> newDisruptions = new ArrayList<>();

        for (DisruptionEntity disruptionEntity : remoteDisruptions) {
            if (!localDisruptions.contains(disruptionEntity)) {
                newDisruptions.add(disruptionEntity);
            }
        }

        return newDisruptions;
    }

    /**
     * The reverse of getNewDisruptions: keeps local entries that the remote list no longer
     * contains.
     */
    private List<DisruptionEntity> getOutdatedDisruptions(List<DisruptionEntity> localDisruptions,
                                                          List<DisruptionEntity> remoteDisruptions) {

        List<DisruptionEntity> oldDisruptions = new ArrayList<>();

        for (DisruptionEntity disruptionEntity : localDisruptions) {
            if (!remoteDisruptions.contains(disruptionEntity)) {
                oldDisruptions.add(disruptionEntity);
            }
        }

        return oldDisruptions;
    }

    private void initialSetupFinished() {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The activity is started from the application context, so NEW_TASK is added. finish then
        // removes the splash screen from the back stack, and both overridePendingTransition calls
        // turn off the transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PUSHWOOSH_LAUNCH_DATA, pushData);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }
}
