package com.torvonia.myline.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.torvonia.myline.FavouriteLine;
import com.torvonia.myline.R;
import com.torvonia.myline.UserSettings;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Host helpers for the legacy tab screens, which run as children inside ActivityGroups (register the shadows of
 * this folder: ShadowLegacyActivity (+ Group, Tabs), ShadowLegacyTabHost (+ Spec), ShadowSdkSandboxActivityAuthority).
 */
public final class LegacyScreens {
    private LegacyScreens() {
    }

    /**
     * Stores favourite lines, each "line|home station|destination", with the one at index selected chosen, in the
     * file the legacy MainActivity loads them from.
     */
    public static void saveFavourites(Context context, int selected, String... lines) {
        UserSettings settings = UserSettings.getInstance();
        settings.listService = new ArrayList<>();
        for (String line : lines) {
            String[] parts = line.split("\\|");
            FavouriteLine favourite = new FavouriteLine();
            favourite.lineName = parts[0];
            favourite.homeStationName = parts[1];
            favourite.destinationStationName = parts[2];
            settings.listService.add(favourite);
        }
        settings.selectedListService = selected;
        settings.save(context.getFilesDir() + "/" + context.getString(R.string.filename_userSettings));
    }

    /** The screen showing: the current child of the current child ... of the launched activity. */
    public static Activity top(AppHost host) {
        Activity activity = host.current();
        while (activity instanceof ActivityGroup && ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
            activity = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
        }
        return activity;
    }

    /** Clicks the view with this id in the list's row at position (the row must be laid out). */
    public static void clickInRow(ListView list, int position, int id) {
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
    }

    /** Clicks the list's item at position as a tap on the row does. */
    public static void clickItem(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /**
     * Runs the main looper with frames paced as on a device, one per frame interval of the looper's clock, for
     * screens that lay out again after every layout (AppHost.settle's idle() would run their frames without end).
     * Stops once what the screen shows has not changed for a second, or after timeoutMillis. The choreographer
     * stays paused for the rest of the test (Robolectric resets it), so settle with this from then on.
     */
    public static String settlePaced(AppHost host, long timeoutMillis) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + timeoutMillis;
        String last = null;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            String now = host.describe();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince >= 1000) {
                break;
            }
            Thread.sleep(50);
        }
        return last;
    }
}
