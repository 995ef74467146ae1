/*
 * Stand-in for httpclientandroidlib's HttpEntity, which no registry serves: the members the
 * (unused) DownloadUtils.postDataToUrl calls.
 */
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpEntity {
    /** Negative when the length is unknown. */
    long getContentLength();

    Header getContentType();

    void writeTo(OutputStream out) throws IOException;
}
