/*
 * Performs blocking HTTP work through URLConnection: getDataFromUrl GETs a body as a String,
 * DownloadFile streams a response into a file, and postDataToUrl POSTs an HttpEntity with optional
 * progress reports. Failures come back as null or false rather than as exceptions. Network errors
 * in getDataFromUrl go through logNetworkError to two optional sinks held in static fields, an
 * analytics provider and a DataStore, which the setters install for the whole process.
 */
package com.torvonia.data.net;

import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;

import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.util.DataStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

import timber.log.Timber;

public class DownloadUtils {
    /**
     * Tag for Log calls and the name prefix of the temporary file that postDataToUrl creates.
     */
    private static final String TAG = DownloadUtils.class.getName();
    /**
     * Process-wide sinks for logNetworkError; both stay null until their setters run, and each is
     * checked for null before use.
     */
    private static FirebaseAnalyticsProvider mFirebaseAnalyticsProvider;
    private static DataStore mDataStore;

    public static void setDataStore(DataStore dataStore) {
        mDataStore = dataStore;
    }

    public static void setFirebaseAnalyticsProvider(FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        mFirebaseAnalyticsProvider = firebaseAnalyticsProvider;
    }

    /**
     * Returns the whole response body, or null on any failure, including any HTTP status other
     * than 200. readLine drops line terminators, so a multi-line body comes back joined with no
     * separators. headers may be null or empty.
     */
    public static String getDataFromUrl(String url, Map<String, String> headers) {
        Timber.e("getDataFrom: %s", url);

        if (headers != null && !headers.isEmpty()) {
            Timber.e("Headers:");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                Timber.e("%s - %s", header.getKey(), header.getValue());
            }
        }

        try {
            URL locationUrl = new URL(url);

            // open the connection
            URLConnection connection;
            try {
                connection = locationUrl.openConnection();
            } catch (IOException e) {
                logNetworkError(0, "Failed to open connection.", url);
                Timber.e(e);
                return null;
            }

            // set the request method and timeouts
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setRequestMethod("GET");
            }
            // The same 45-second limit as DownloadFile applies to connecting and to each read.
            connection.setConnectTimeout(45000);
            connection.setReadTimeout(45000);

            // set the headers
            if (headers != null) {
                // setRequestProperty replaces any earlier value for the same key.
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            // connect!
            try {
                // A connect timeout is a SocketTimeoutException, which is an IOException, so it is
                // caught just below and logged as a failed connection, not as a timeout.
                connection.connect();
            } catch (UnknownHostException e) {
                logNetworkError(0, "Failed to open connection.", url);
                Timber.e(e);
                return null;
            } catch (IOException e) {
                logNetworkError(0, "Failed to open connection.", url);
                Timber.e(e);
                return null;
            }

            // check the response
            if (connection instanceof HttpURLConnection) {
                // getResponseCode sends the request and reads the status line; any code other than
                // 200, 204 included, is logged with its number and yields null.
                int responseCode = ((HttpURLConnection) connection).getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    logNetworkError(responseCode, "Bad Response.", url);
                    return null;
                }
            }

            // read the response into the return value
            InputStream is = connection.getInputStream();
            // The reader decodes with the platform default charset, not a charset taken from the
            // response headers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            Timber.e("Success!");
            return builder.toString();
        } catch (MalformedURLException e) {
            logNetworkError(0, "Invalid url.", url);
            Timber.e(e);
        } catch (SocketTimeoutException e) {
            // Reached only by timeouts after connecting, such as while fetching the status or
            // reading the body.
            logNetworkError(0, "Connection timeout.", url);
            Timber.e(e);
        } catch (ProtocolException e) {
            logNetworkError(0, "Failed to set request method to GET.", url);
            Timber.e(e);
        } catch (IOException e) {
            // Any other IOException, such as a failed read of the body, is only logged through
            // Timber; nothing is passed to logNetworkError.
            Timber.e(e);
        }

        return null;
    }

    /**
     * POSTs httpEntity and returns the response lines joined without separators, or null on any
     * IOException, without logging. With a listener, the body is first written in full to a
     * temporary file and then copied to the connection, so the bytes sent can be counted; without
     * one, it is written straight to the connection.
     */
    private String postDataToUrl(String url, HttpEntity httpEntity, ProgressListener listener) {
        File tempFile = null;

        try {
            // create a temporary file to store data to calculate progress
            tempFile = File.createTempFile(TAG, ".tmp");

            // open the connection
            URL updateUrl = new URL(url);
            URLConnection connection = updateUrl.openConnection();

            // set the request method and timeouts
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setRequestMethod("POST");
            }
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // write to connection's output stream
            long length = httpEntity.getContentLength();

            connection.setRequestProperty("Connection", "Keep-Alive");
            // HttpEntity reports a negative content length when the length is unknown; that value
            // is sent as is and also passed as the total to onProgress.
            connection.addRequestProperty("Content-length", String.valueOf(length));
            // Copies the entity's content type header onto the request under that header's own
            // name.
            connection.addRequestProperty(httpEntity.getContentType().getName(),
                    httpEntity.getContentType().getValue());

            OutputStream os = connection.getOutputStream();
            if (listener != null) {
                // Copies in 1024-byte chunks and reports the running total after each one: when
                // every read fills the buffer, a 2500-byte body gives onProgress(1024, 2500),
                // (2048, 2500) and (2500, 2500).
                byte[] buf = new byte[1024];
                int len;

                OutputStream tempFileOs = new FileOutputStream(tempFile);
                httpEntity.writeTo(tempFileOs);
                tempFileOs.close();

                InputStream tempFileIs = new FileInputStream(tempFile);
                long total = 0;
                while ((len = tempFileIs.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    total += len;
                    listener.onProgress(total, length);
                }
                tempFileIs.close();
            } else {
                httpEntity.writeTo(os);
            }
            os.close();

            // make a connection
            connection.connect();

            // get the response
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            String line;
            String message = "";
            while ((line = reader.readLine()) != null) {
                message += line;
            }

            return message;
        } catch (IOException e) {
            return null;
        } finally {
            // Deletes the temporary file on success and on failure, whenever it was created.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * Downloads strUrl into the file strFileName, creating missing parent directories first, and
     * returns true on success. Any 2xx status is accepted (for 204, 204 / 100 = 2); any other
     * status returns false before the file is opened, so an existing file is left untouched.
     * IOExceptions are logged and return false. The cast to HttpURLConnection throws
     * ClassCastException, which is not caught, for a url that is not http or https.
     */
    public static boolean DownloadFile(String strUrl, String strFileName) {
        File f = new File(strFileName);
        // Parent directories are created only when the target does not exist yet; an existing file
        // is overwritten by the FileOutputStream below.
        if (!f.exists()) {
            File parentDir = f.getParentFile();
            parentDir.mkdirs();
        }

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(strUrl); // Create Download URl
            HttpURLConnection c = (HttpURLConnection) url.openConnection(); // Open Url Connection
            c.setRequestMethod("GET"); // Set Request Method to GET

            int timeoutConnection = 45000;// in milliseconds
            c.setConnectTimeout(timeoutConnection);
            c.setReadTimeout(timeoutConnection);

            c.connect(); // connect the URL Connection

            // If Connection response is not successful then give up
            if (c.getResponseCode() / 100 != 2) {
                return false;
            }

            // Get Input Stream
            is = c.getInputStream();

            fos = new FileOutputStream(strFileName);

            c.getContentLength();

            byte[] buffer = new byte[1024 * 1024];
            int byte_count;
            while ((byte_count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byte_count); // writing buffer data to file
            }
            fos.flush();
            fos.close();
            is.close();
            c.disconnect(); // close urlconnection

        } catch (IOException e) {
            Log.e(TAG, "Timetable Download IOException" + e.toString());
            return false;
        } finally {
            // Closes the streams again on every path, so they are released even when a read or
            // write throws.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Sends the url and status to the analytics provider and a formatted message to the DataStore.
     * httpStatusCode is 0 where no HTTP status was received; for example, a timeout on url u saves
     * "Web Service Error: [0] Connection timeout. u".
     */
    private static void logNetworkError(int httpStatusCode, String errorDescription, String url) {
        if (mFirebaseAnalyticsProvider != null) {
            mFirebaseAnalyticsProvider.logNetworkError(url, httpStatusCode);
        }

        // Analytics is logged before this check, so the analytics report still goes out when no
        // DataStore is set.
        if (mDataStore == null) {
            return;
        }

        String error = String.format("Web Service Error: [%s] %s %s", httpStatusCode, errorDescription, url);
        mDataStore.saveError(error);
    }

    /**
     * Receives the bytes sent so far and the entity's content length during postDataToUrl.
     */
    public interface ProgressListener {
        void onProgress(long transferred, long total);
    }
}
