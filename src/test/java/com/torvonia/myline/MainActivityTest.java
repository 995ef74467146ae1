/*
 * Launches the main activity and checks its tab shell. It must have five tabs, each showing an
 * icon, and each must open its expected tab group with the expected root screen. Launching with no
 * account must also ask the account manager once to add one.
 */
package com.torvonia.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** B1: the legacy tab shell, its tabs shown by their icons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class MainActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void opensItsFiveTabGroupsAndThePromptToAddAnAccount() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // Nulls the static account manager field before launch, so the value held does not come
        // from an earlier test.
        ReflectionHelpers.setStaticField(MainActivity.class, "m_AccManager", null);
        MainActivity main = (MainActivity) host.launch(new Intent(context, MainActivity.class));
        host.settle(10000);

        TabHost tabs = main.getTabHost();
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // groups and roots are matched by index to tabs 0 to 4.
        Class<?>[] groups = {TabGroupActivityNext5.class, TabGroupActivityTimetable.class, TabGroupActivityJourney.class,
                TabGroupActivityLocation.class, TabGroupActivityAbout.class};
        Class<?>[] roots = {Next5.class, Timetables.class, JourneyPlanForm.class, LocationMap.class, About.class};
        for (int i = 0; i < 5; i++) {
            // The titles are hidden, so each tab's indicator must show its icon.
            ImageView icon = tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertNotNull(icon.getDrawable());
            // Switching tabs and settling lets the group start its root child before it is read.
            tabs.setCurrentTab(i);
            host.settle(5000);
            // The tab's current activity is the group itself; the group's own local manager holds
            // the root screen.
            TabGroupActivity group = (TabGroupActivity) main.getLocalActivityManager().getCurrentActivity();
            assertEquals(groups[i], group.getClass());
            assertEquals(roots[i], group.getLocalActivityManager().getCurrentActivity().getClass());
        }
        // No account on the device: the system's add-account screens are asked for.
        List<?> asked = ReflectionHelpers.getField(shadowOf(AccountManager.get(context)), "addAccountOptionsList");
        assertEquals(1, asked.size());
    }
}
