/*
 * Finds the first list (AdapterView) inside the drawer view by a depth-first search, then fires
 * the item click a tap would on the item whose string form equals the title, failing the test if
 * there is no list or no such item.
 */
package com.torvonia.myline.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvonia.myline.R;

/** The host's part: taps the drawer screen's item with the given title, as a person would. */
public final class DrawerItems {
    private DrawerItems() {
    }

    public static void select(Activity main, String title) {
        AdapterView<?> items = find(main.findViewById(R.id.navigation_drawer));
        if (items == null) throw new AssertionError("The drawer shows no list");
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                // Child views are indexed among laid-out rows, so the position is offset by the
                // first visible one, e.g. item 5 with row 3 at the top is child 2.
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("No drawer item " + title);
    }

    /**
     * Children are searched in order and depth-first, so the first AdapterView reached wins; a
     * null or list-free tree gives null.
     */
    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
