package com.torvonia.myline.host;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvonia.myline.R;
import com.torvonia.myline.fragments.rxnext5s.Next5sFragment;
import com.torvonia.myline.model.Next5;
import com.torvonia.myline.screens.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as a returning user of the old version does: favourite lines (line|origin|destination, as
 * StartApp's -Dfavourites) stored where the app migrates them from, and the what's-new screen already seen
 * (the app sets that flag when it shows it), so the launcher goes through the splash to the drawer screen.
 */
public final class DrawerScreen {
    private DrawerScreen() {
    }

    /** Launches the app and runs it until the drawer screen shows a loaded card for each favourite (two per line). */
    public static AppHost open(String... favourites) throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = context.getSharedPreferences("DEFAULT", 0).edit()
                .putInt("NUM_FAVS", favourites.length).putBoolean("WHATS_NEW_SHOWN", true);
        for (int i = 0; i < favourites.length; i++) {
            String[] parts = favourites[i].split("\\|");
            prefs.putString("FAV_LINE_" + i, parts[0]).putString("FAV_ORIGIN_" + i, parts[1]).putString("FAV_DESTINATION_" + i, parts[2]);
        }
        prefs.commit();
        AppHost host = new AppHost();
        host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        settleUntil(host, () -> host.current() instanceof MainActivity && loaded(host, 2 * favourites.length));
        return host;
    }

    /**
     * Settles the app again until done holds or two minutes have passed: settle stops once the screen has stood
     * still for a second, as it does while the app waits for the service.
     */
    public static void settleUntil(AppHost host, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        host.settle(60000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.settle(60000);
        }
    }

    /** The page fragment showing in the drawer screen's container. */
    public static Fragment page(AppHost host) {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Whether the Next 5 page shows the given number of cards, none of them still loading. */
    public static boolean loaded(AppHost host, int cards) {
        Fragment page = page(host);
        if (!(page instanceof Next5sFragment) || page.getView() == null) return false;
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.getView().findViewById(R.id.next5_pager)).getAdapter();
        if (adapter.getItemCount() != cards) return false;
        for (int i = 0; i < cards; i++) {
            if (adapter.getItemViewType(i) == Next5.STATE_INITIALISED) return false;
        }
        return true;
    }
}
