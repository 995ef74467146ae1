package com.torvonia.myline.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part for the legacy tab screens (activities run inside an ActivityGroup's LocalActivityManager), as the
 * platform does it: getParent() is the real parent, and a child's finish() goes to its parent's finishFromChild.
 * The nested shadows let ActivityGroup and TabActivity run their real code (Robolectric's stock shadows keep their
 * own current activity and their own TabHost apart from the layout's).
 */
@Implements(Activity.class)
public class ShadowLegacyActivity extends ShadowActivity {

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }

    @Implementation
    protected void finish() {
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowLegacyActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowLegacyActivity {
    }
}
