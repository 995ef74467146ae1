/*
 * Helpers for view code: running a task on the main thread, converting dp and sp sizes to pixels
 * from the system display metrics, reading the full display size, and widening letter spacing with
 * scaled spaces.
 */
package com.valrarix.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public class UiUtils {
    /**
     * Runs the action at once on the main thread, otherwise posts it to the view's queue; it
     * returns false, and runs nothing, only when off the main thread with no view.
     */
    public static boolean runOnUiThread(Runnable action, View view) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            action.run();
            return true;
        } else if (view != null) {
            view.post(action);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike runOnUiThread this never defers: off the main thread the action is dropped and false
     * returned.
     */
    public static boolean runIfOnUiThread(Runnable action) {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            return false;
        }
        action.run();
        return true;
    }

    public static float DPtoPX(float dp) {
        // System metrics are used, not those of a Context.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float SPtoPX(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Fills the caller's Point with the display's real size, which includes areas such as system
     * bars.
     */
    public static void getRealScreenSize(Point size, Context c) {
        ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
    }

    public static Spannable applyKerning(CharSequence target, float proportion) {
        if (target == null) {
            return null;
        }
        // Fewer than two chars leave no gap to widen, so the text is only wrapped as a Spannable.
        if (target.length() < 2) {
            if (target instanceof Spannable) {
                return (Spannable) target;
            }
            return new SpannableString(target);
        }
        // A SpannableStringBuilder argument is changed in place and returned; any other text is
        // copied first.
        SpannableStringBuilder s = target instanceof SpannableStringBuilder ? (SpannableStringBuilder) target : new SpannableStringBuilder(target);
        // Walking from the end means each insert does not shift the positions still to visit;
        // "abc" becomes "a b c" with two no-break spaces, each scaled.
        for (int i = target.length() - 1; i >= 1; i--) {
            s.insert(i, "\u00a0");
            // Only the inserted space is scaled by proportion.
            s.setSpan(new ScaleXSpan(proportion), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
