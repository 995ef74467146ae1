/*
 * Covers the Twitter screen of the about tab group. The tests check the main account's tweets,
 * switching account with the spinner, an error answer served in place of the tweet list, and
 * reading tweet times under another default locale and time zone. Each test builds a fresh host
 * through openAbout, and the row helpers inflate rows through the adapter of the list on the
 * current child screen.
 */
package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static com.torvonia.myline.host.LegacyViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.util.Locale;
import java.util.TimeZone;

/** B13: the twitter screen of the about tab lists the chosen account's tweets from the rail service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class TwitterTest {
    private AppHost host;

    @Test
    public void listsTheTweetsOfTheChosenAccount() throws Exception {
        openAbout();
        withText(host, "Twitter").performClick();
        host.settle(10000);
        assertTrue(child(host) instanceof Twitter);
        assertEquals("Good service on most lines this morning.", tweet(0));
        // The main account lists exactly two tweets.
        assertEquals(2, tweets().getAdapter().getCount());
        String mainAccount = account(0);

        ((Spinner) child(host).findViewById(R.id.spinner_twitter)).setSelection(1);
        host.settle(10000);
        assertEquals("Delays of up to 15 minutes due to a signal fault at Ballan.", tweet(0));
        assertEquals("Extra car parking at Bacchus Marsh is now open.", tweet(1));
        assertTrue(account(0), account(0).startsWith(mainAccount + "_") && account(0).endsWith("ballarat"));
    }

    /** An answer that is no list of tweets shows the network error instead of a list built from nothing. */
    @Test
    public void anAnswerThatIsNoListShowsTheNetworkError() throws Exception {
        openAbout();
        // The served answer applies only while the try block is open, and the block closes only
        // after the screen has settled.
        try (AutoCloseable notAList = AppHost.serve("{\"errors\":[{\"code\":88,\"message\":\"Rate limit exceeded\"}]}")) {
            withText(host, "Twitter").performClick();
            host.settle(10000);
        }
        assertEquals("Error:\n" + RuntimeEnvironment.getApplication().getString(R.string.errorEmpty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Tweet times read in any device language and zone: each row shows its time and text, and 12:08 UTC is noon UTC. */
    @Test
    public void readsTweetTimesInAnyLanguageAndZone() throws Exception {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Locale and time zone are JVM-wide defaults, so they are saved first and restored in
        // finally, keeping later tests unaffected.
        Locale.setDefault(Locale.GERMANY);
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Melbourne"));
        try {
            openAbout();
            withText(host, "Twitter").performClick();
            host.settle(10000);
            assertEquals("Good service on most lines this morning.", tweet(0));
            assertTrue(text(0, R.id.txt_twitter_time).length() > 0);
            // Under a German default locale, the English day and month names and the +0000 offset
            // must still parse to the exact UTC instant.
            assertEquals(Instant.parse("2008-08-27T12:08:45Z").toEpochMilli(),
                    ((Twitter) child(host)).getDateFromTwitterString("Wed Aug 27 12:08:45 +0000 2008").getTime());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    private void openAbout() throws Exception {
        AppHost.prepare();
        host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), TabGroupActivityAbout.class));
        host.settle(10000);
    }

    private ListView tweets() {
        return child(host).findViewById(R.id.list_tweets);
    }

    private String tweet(int row) {
        return text(row, R.id.textDetails);
    }

    /** The account a row names. */
    private String account(int row) {
        return text(row, R.id.txt_twitter_uname);
    }

    private String text(int row, int id) {
        // Building the row through the adapter with no view to reuse gives a fresh view for any
        // position, whether shown on screen or not.
        View view = tweets().getAdapter().getView(row, null, tweets());
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
