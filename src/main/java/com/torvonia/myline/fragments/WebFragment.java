/*
 * Shows one of several fixed web pages inside a WebView, chosen by an ID in the fragment arguments
 * that picks both its title and URL from two parallel string arrays. onCreate resolves the page.
 * onCreateView wires the header buttons, loading spinner, WebView callbacks and a download
 * listener, then loads the URL. A download started by the page is fetched off the main thread by
 * DownloadPDF and shown in the PDF view on top of the page. goBack lets the host dismiss that view
 * first, then walk web history, and the contact page's share button emails a diagnostics report
 * once storage permission is held.
 */
package com.torvonia.myline.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.github.barteksc.pdfviewer.PDFView;
import com.valrarix.utilities.widgets.ProgressBarRoundedRing;
import com.torvonia.data.net.DownloadUtils;
import com.torvonia.data.net.UrlCreator;
import com.torvonia.myline.R;
import com.torvonia.myline.screens.MainActivity;
import com.torvonia.myline.utils.Application;
import com.torvonia.myline.utils.DrawerButtonListener;

import java.io.File;
import java.util.HashMap;

public class WebFragment extends Fragment implements View.OnClickListener {

    /**
     * Every download is written to this one name in the app files directory, so all downloads
     * share one path.
     */
    private static final String DOWNLOAD_FILENAME = "timetable.pdf";

    /**
     * Argument key for the page ID; the value is 1-based, so ID 1 reads element 0 of both resource
     * arrays.
     */
    public static final String KEY_ID = "ID";

    private int id;
    private String title;
    private String url;

    private WebView wv;
    private PDFView pdfView;

    private ProgressBarRoundedRing mLoadingProg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments is read without a null check, so the fragment must be created with an
        // arguments bundle holding KEY_ID.
        id = bundle.getInt(KEY_ID, -1);

        Resources res = getResources();
        String[] titles = res.getStringArray(R.array.web_fragment_titles);
        String[] urls = res.getStringArray(R.array.web_fragment_urls);

        // ID 3 reads urls[2] and titles[2], so the two resource arrays must keep the same order
        // and length.
        url = UrlCreator.applyServiceHost(urls[id-1]);
        title = titles[id-1];

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web, container, false);

        // Setup title and buttons
        view.findViewById(R.id.commonheader_btn_left).setOnClickListener(this);
        ImageView btnRight = view.findViewById(R.id.commonheader_btn_right);
        btnRight.setImageResource(R.drawable.ic_share_white_48dp);
        btnRight.setOnClickListener(this);
        // Only the contact us page offers the share button. On other pages it is INVISIBLE rather
        // than GONE, so the header keeps its layout.
        btnRight.setVisibility(MainActivity.PAGE_CONTACT_US == id ? View.VISIBLE : View.INVISIBLE);

        // Setup loading icon
        mLoadingProg = view.findViewById(R.id.web_progress);
        // The spinner stays up until onPageFinished hides it.
        mLoadingProg.setVisibility(View.VISIBLE);
        mLoadingProg.setIndeterminate(true);

        // Setup detail UI
        TextView tvTitle = view.findViewById(R.id.commonheader_text);
        wv = view.findViewById(R.id.web_view);
        pdfView = view.findViewById(R.id.web_pdfView);

        // Setup content
        tvTitle.setText(title);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {

            // Each load error is reported twice: as an analytics event keyed by the failing URL
            // and, only while the fragment is attached to an activity, as a text line in the data
            // store, e.g. "Web Page Error: [code] description url".
            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                HashMap<String, String> flurryParams = new HashMap<>(1);
                flurryParams.put("Url", failingUrl);
                FlurryAgent.logEvent("Embedded page load failed", flurryParams);

                // Log errorCode and description to help with debugging
                if (getActivity() != null) {
                    String error = String.format("Web Page Error: [%s] %s %s", errorCode, description, failingUrl);
                    Application.get(getActivity()).getDataStore().saveError(error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden only here, not in onReceivedError.
                mLoadingProg.setVisibility(View.GONE);
            }
        });

        // Any download the page starts is handed to a new DownloadPDF task; of the values passed,
        // the task reads only the URL.
        wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> new DownloadPDF().execute(url, contentDisposition, mimetype));

        wv.loadUrl(url);
        wv.getSettings().setJavaScriptEnabled(true);

        return view;
    }

    /**
     * Back handling for the host: hides a shown PDF first, else steps back in web history. Returns
     * true when it consumed the press and false when there is nothing left, so the caller can
     * handle back itself.
     */
    public boolean goBack() {
        if (pdfView.getVisibility() == View.VISIBLE) {
            pdfView.setVisibility(View.GONE);
        } else if (wv.canGoBack()) {
            wv.goBack();
        } else {
            return false;
        }

        return true;
    }

    public int getFragmentId() {
        return id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonheader_btn_left:
                // If the activity does not implement DrawerButtonListener, the cast fails and only
                // the stack trace is printed.
                try {
                    ((DrawerButtonListener)getActivity()).openDrawerLayout();
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.commonheader_btn_right:
                // Without WRITE_EXTERNAL_STORAGE this tap only requests the permission, and no
                // report is created on it.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            42);
                } else {
                    createDiagnostics();
                }
                break;
        }
    }

    /**
     * Shows a progress dialog and asks the Application to build the report. In the callback it
     * dismisses the dialog and builds an ACTION_SEND email to the contact address.
     */
    public void createDiagnostics() {
        // collection usage data
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Collecting data...");
        progressDialog.show();

        Application.get(getActivity()).createDiagnosticsFile((text, file) -> {
            progressDialog.dismiss();

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_email) });
            i.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic Report");

            // Without a file the report text goes in the body. With one, the file is shared
            // through the FileProvider authority "<package>.provider" with a read grant, so the
            // receiving app can open it.
            if (file == null) {
                i.putExtra(Intent.EXTRA_TEXT, text);
            } else {
                Uri fileUri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                i.putExtra(Intent.EXTRA_STREAM, fileUri);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The intent is started only when some app can handle it; otherwise the report is
            // dropped without notice.
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(i);
            }
        });
    }

    /**
     * Downloads one URL to destFile off the main thread and, on success, shows the file in the PDF
     * view with swipe and double-tap enabled.
     */
    private class DownloadPDF extends AsyncTask<String, Integer, Boolean> {

        // Taken while the fragment is attached: the user may leave the page before the download ends.
        private final String destFile = getContext().getFilesDir() + "/" + DOWNLOAD_FILENAME;

        @Override
        protected Boolean doInBackground(String... strings) {
            String url = strings[0];

            // A failed download returns null rather than false, so onPostExecute returns early and
            // the page stays as it was.
            return DownloadUtils.DownloadFile(url, destFile) ? true : null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (null == result) {
                return;
            }
            if (result) {
                pdfView.setVisibility(View.VISIBLE);

                File requestedPdf = new File(destFile);
                pdfView.fromFile(requestedPdf)
                        .enableSwipe(true)
                        .enableDoubletap(true)
                        .load();
            }
        }
    }
}
