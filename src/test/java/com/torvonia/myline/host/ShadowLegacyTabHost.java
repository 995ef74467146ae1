package com.torvonia.myline.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part for the legacy tab screens: the real TabHost and TabSpec, so a tab whose content is an intent starts
 * its activity in the TabActivity's LocalActivityManager (Robolectric's stock shadows only record the tabs).
 */
@Implements(TabHost.class)
public class ShadowLegacyTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
