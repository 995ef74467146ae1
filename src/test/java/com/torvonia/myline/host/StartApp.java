package com.torvonia.myline.host;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvonia.myline.screens.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the manifest's launcher activity, or the activity named by -Dactivity, with
 * the rail service stand-in, runs until the screen settles, prints what it shows and writes target/screen.png.
 * -Dfavourites="Ballarat|Ballarat|Melbourne, Southern Cross;Geelong|..." stores favourite lines (line|origin|
 * destination) where the app migrates old ones from at start-up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        String favourites = System.getProperty("favourites", "");
        if (!favourites.isEmpty()) {
            String[] lines = favourites.split(";");
            SharedPreferences.Editor prefs = context.getSharedPreferences("DEFAULT", 0).edit().putInt("NUM_FAVS", lines.length);
            for (int i = 0; i < lines.length; i++) {
                String[] parts = lines[i].split("\\|");
                prefs.putString("FAV_LINE_" + i, parts[0]).putString("FAV_ORIGIN_" + i, parts[1]).putString("FAV_DESTINATION_" + i, parts[2]);
            }
            prefs.commit();
        }
        String activity = System.getProperty("activity", "");
        Intent intent = activity.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activity);
        AppHost host = new AppHost();
        host.launch(intent);
        String screen = host.settle(Long.getLong("settle", 20000));
        // The splash waits for the rail service without changing the screen.
        long end = System.currentTimeMillis() + 120000;
        while (host.current() instanceof SplashActivity && System.currentTimeMillis() < end) screen = host.settle(Long.getLong("settle", 20000));
        System.out.println(screen);
        host.writePng(System.getProperty("png", "target/screen.png"));
    }
}
