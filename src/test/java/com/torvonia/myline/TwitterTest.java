package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static com.torvonia.myline.host.LegacyViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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

/** B13: the twitter screen of the about tab lists the chosen account's tweets from the rail service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class TwitterTest {
    private AppHost host;

    @Test
    public void listsTheTweetsOfTheChosenAccount() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        host = new AppHost();
        host.launch(new Intent(context, TabGroupActivityAbout.class));
        host.settle(10000);
        withText(host, "Twitter").performClick();
        host.settle(10000);
        assertTrue(child(host) instanceof Twitter);
        assertEquals("Good service on most lines this morning.", tweet(0));
        assertEquals(2, tweets().getAdapter().getCount());
        String mainAccount = account(0);

        ((Spinner) child(host).findViewById(R.id.spinner_twitter)).setSelection(1);
        host.settle(10000);
        assertEquals("Delays of up to 15 minutes due to a signal fault at Ballan.", tweet(0));
        assertEquals("Extra car parking at Bacchus Marsh is now open.", tweet(1));
        assertTrue(account(0), account(0).startsWith(mainAccount + "_") && account(0).endsWith("ballarat"));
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
        View view = tweets().getAdapter().getView(row, null, tweets());
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
