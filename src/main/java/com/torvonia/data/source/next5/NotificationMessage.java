package com.torvonia.data.source.next5;

import android.text.Html;
import android.text.Spanned;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * A journey notification (a:NotificationMessages/a:JpMessage), shown as a service-alert pop-up.
 * The message defaults to an empty string, so the HTML helpers never see null.
 */
public class NotificationMessage {

    private int id = 0;

    private String message = "";

    private int severity = 0;

    private String url = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Interprets the message as HTML for display.
     */
    public Spanned getFormattedMessage() {
        return Html.fromHtml(message);
    }

    /**
     * Returns the href of the first link in the message, or an empty string when there is none.
     */
    public String getMessageEmbeddedUrl() {
        Document doc = Jsoup.parse(message);
        Elements elements = doc.getElementsByTag("a");
        if(!elements.isEmpty()) {
            return elements.get(0).attr("href");
        }
        return "";
    }

    /**
     * 1 critical, 2 warning, 3 info (see ServiceNotificationSeverity).
     */
    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
