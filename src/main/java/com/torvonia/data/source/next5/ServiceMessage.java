/*
 * Holds one service message whose text is HTML, with a severity code and an in-app display flag.
 * It can render the text as styled Android text and pull the first link out of it. The defaults
 * keep the text non-null until setText is given null.
 */
package com.torvonia.data.source.next5;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ServiceMessage implements Serializable {

    private String text = "";

    private int severityCode = 0;

    private boolean showInApp = false;

    private String url = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Spanned getFormattedMessage() {
        return Html.fromHtml(text);
    }

    /**
     * Parses the text with Jsoup and returns the href of the first a tag in document order, or an
     * empty string when there is none; an a tag without href also gives an empty string, because
     * Jsoup's attr returns one for a missing attribute.
     */
    public String getMessageEmbeddedUrl() {
        Document doc = Jsoup.parse(text);
        Elements elements = doc.getElementsByTag("a");
        if(!elements.isEmpty()) {
            return elements.get(0).attr("href");
        }
        return "";
    }

    public int getSeverityCode() {
        return severityCode;
    }

    public void setSeverityCode(int severityCode) {
        this.severityCode = severityCode;
    }

    public boolean isShowInApp() {
        return showInApp;
    }

    public void setShowInApp(boolean showInApp) {
        this.showInApp = showInApp;
    }
}
