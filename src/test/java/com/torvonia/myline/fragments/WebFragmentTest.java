/*
 * Exercises the drawer's web pages and the contact page's share action under Robolectric. Each
 * test launches MainActivity with both first-run screens marked shown, then picks pages through
 * DrawerItems. It inspects the WebView through its Robolectric shadow: the last loaded URL, the
 * WebViewClient and the DownloadListener. The tests call these directly because the shadow fetches
 * nothing itself. Downloads are judged by the timetable.pdf file left in the app's files
 * directory. The share test refuses and then grants the storage permission, registers a mail
 * handler, and reads the shared file back through a FileProvider it builds.
 */
package com.torvonia.myline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pushwoosh.Pushwoosh;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.Until;
import com.torvonia.myline.host.DrawerItems;
import com.torvonia.myline.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    /** A12: drawer pages 1-5 load their pages from the stand-in; a timetable download opens in the PDF view. */
    @Test
    public void drawerPagesLoadTheirUrlsAndADownloadOpensInThePdfView() throws Exception {
        AppHost host = openDrawerScreen();
        Activity main = host.current();
        Context context = main.getApplicationContext();
        String[] titles = context.getResources().getStringArray(R.array.web_fragment_titles);
        String[] urls = context.getResources().getStringArray(R.array.web_fragment_urls);
        // Pages are numbered from 1 while the title and URL arrays start at 0, hence page - 1. The
        // expected URL keeps each configured URL's path but takes its base from the
        // railservice.url property: with base B and path /p it is B/p.
        for (int page = 1; page <= 5; page++) {
            DrawerItems.select(main, titles[page - 1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[page - 1], ((TextView) main.findViewById(R.id.commonheader_text)).getText().toString());
            assertEquals(System.getProperty("railservice.url") + new URL(urls[page - 1]).getPath(), webView(main).getLastLoadedUrl());
            // Of the five pages, only Contact Us shows the header's right button, which the share
            // test uses later.
            assertEquals(page == MainActivity.PAGE_CONTACT_US ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.commonheader_btn_right).getVisibility());
        }

        DrawerItems.select(main, titles[MainActivity.PAGE_TIMETABLES - 1]);
        shadowOf(Looper.getMainLooper()).idle();
        View ring = main.findViewById(R.id.web_progress);
        // The progress ring stays visible until onPageFinished is called by hand, because the
        // shadow never finishes a load itself.
        assertEquals(View.VISIBLE, ring.getVisibility());
        ShadowWebView web = webView(main);
        web.getWebViewClient().onPageFinished(main.findViewById(R.id.web_view), web.getLastLoadedUrl());
        assertEquals(View.GONE, ring.getVisibility());

        // The WebView would fetch the page and hand a tapped PDF link to the download listener.
        String html = new String(new URL(web.getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The first href ending in .pdf is taken and resolved against the page URL, so a relative
        // link becomes absolute.
        Matcher link = Pattern.compile("href=\"([^\"]+\\.pdf)\"").matcher(html);
        assertTrue(link.find());
        String pdf = new URL(new URL(web.getLastLoadedUrl()), link.group(1)).toString();
        // A content length of -1 means unknown. The fragment is expected to fetch the file, write
        // timetable.pdf and reveal the PDF view.
        web.getDownloadListener().onDownloadStart(pdf, "Mozilla/5.0", "attachment", "application/pdf", -1);
        Until.until(() -> main.findViewById(R.id.web_pdfView).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, main.findViewById(R.id.web_pdfView).getVisibility());
        // ISO-8859-1 maps every byte to one char, so the binary file can be checked for its %PDF
        // header without decoding errors.
        assertTrue(new String(Files.readAllBytes(new File(context.getFilesDir(), "timetable.pdf").toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // Back closes the PDF view rather than leaving the screen.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.web_pdfView).getVisibility());
    }

    /** A12: a download that ends after the user left its page is saved, and the page's leaving crashes nothing. */
    @Test
    public void aDownloadEndingAfterItsPageWasLeftIsSaved() throws Exception {
        AppHost host = openDrawerScreen();
        Activity main = host.current();
        String[] titles = main.getResources().getStringArray(R.array.web_fragment_titles);
        DrawerItems.select(main, titles[MainActivity.PAGE_TIMETABLES - 1]);
        shadowOf(Looper.getMainLooper()).idle();
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is captured in a list instead of run, so the download waits until the
        // test runs it by hand after changing page.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        webView(main).getDownloadListener().onDownloadStart(System.getProperty("railservice.url") + "/timetables/ballarat.pdf", "Mozilla/5.0", "attachment", "application/pdf", -1);

        DrawerItems.select(main, titles[MainActivity.PAGE_CONTACT_US - 1]);
        shadowOf(Looper.getMainLooper()).idle();
        // The captured download runs only now, with the timetable page gone. A non-empty file
        // shows its result was still written.
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(main.getFilesDir(), "timetable.pdf").length() > 0);
    }

    /** A13: the contact page's share control e-mails the diagnostics file through the FileProvider; a refused permission is explained. */
    @Test
    public void contactPageSharesTheDiagnosticsFileAndExplainsARefusedPermission() throws Exception {
        AppHost host = openDrawerScreen();
        Activity main = host.current();
        Application app = (Application) main.getApplicationContext();
        DrawerItems.select(main, app.getResources().getStringArray(R.array.web_fragment_titles)[MainActivity.PAGE_CONTACT_US - 1]);
        shadowOf(Looper.getMainLooper()).idle();

        // Without the storage permission the first click asks for it. The one
        // getNextStartedActivity call drains a started intent so the later check sees only the
        // mail intent.
        main.findViewById(R.id.commonheader_btn_right).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity();
        // Answering with a denial makes the screen explain why it needs storage, and describe is
        // searched for that text.
        main.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.describe().contains("requires access to your external storage to compile and send the diagnosis report"));

        // With the permission granted and one handler for text/plain sends, the second click can
        // build the report and start the send intent. The test waits for it rather than assuming
        // it is started at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        main.findViewById(R.id.commonheader_btn_right).performClick();
        Until.until(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent send = shadowOf(main).getNextStartedActivity();
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.contact_email), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri report = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.torvonia.myline.provider", report.getAuthority());
        // The provider is built by hand from its manifest entry so the URI can be queried as a
        // receiving app would query it.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager().resolveContentProvider(report.getAuthority(), PackageManager.GET_META_DATA));
        File file = new File(app.getExternalFilesDir(null), "vline-support.log");
        // The name and size columns must match the log in external files storage, proving the URI
        // points at that file.
        try (Cursor shared = app.getContentResolver().query(report, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(file.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The report must contain a Push Token line, so a token abc appears as Push Token: abc.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Push Token: " + Pushwoosh.getInstance().getPushToken()));
    }

    private static AppHost openDrawerScreen() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // The full class name is needed because android.app.Application is imported here under the
        // short name.
        com.torvonia.myline.utils.Application.get(context).setGettingStartedShown();
        com.torvonia.myline.utils.Application.get(context).setWhatsNewShown();
        AppHost host = new AppHost();
        host.launch(new Intent(context, MainActivity.class));
        host.settle(10000);
        return host;
    }

    /**
     * Wraps the page's WebView in its shadow, which records loaded URLs and the client and
     * listeners the fragment set.
     */
    private static ShadowWebView webView(Activity main) {
        return shadowOf((WebView) main.findViewById(R.id.web_view));
    }
}
