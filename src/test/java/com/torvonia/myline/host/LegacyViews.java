package com.torvonia.myline.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * For the legacy tab screens: a tab group (ActivityGroup) launched by AppHost shows its current child screen, whose
 * views the group's own findViewById does not reach (the child's window is a separate view namespace).
 */
public final class LegacyViews {
    private LegacyViews() {
    }

    /** The screen showing in the tab group that host launched. */
    public static Activity child(AppHost host) {
        return ((ActivityGroup) host.current()).getLocalActivityManager().getCurrentActivity();
    }

    /** The first visible view of the showing screen whose text is text (e.g. a button without an id), or null. */
    public static View withText(AppHost host, String text) {
        return withText(child(host).getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
