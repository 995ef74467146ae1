/*
 * Parses XML text with a pull parser and reads single-value elements from it. getXmlParser builds
 * a parser without namespace processing and moves it to the first tag. Each read method needs the
 * parser on the named start tag, reads its text and leaves the parser on the matching end tag, so
 * calls can follow one another while walking a document. skip passes over an unwanted element
 * together with all its children.
 */
package com.valrarix.utilities;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
    private static final String TAG = "com.valrarix.utilities.XmlUtils";

    // Returns a parser positioned on the first tag, or null if the input can't be parsed.
    public static XmlPullParser getXmlParser(String xmlString) {
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser ret = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // nextTag skips the declaration and whitespace and throws if the first real event is
            // not a tag, which turns into a null return.
            parser.nextTag();
            ret = parser;
        } catch (XmlPullParserException | IOException e) {
            ret = null;
        } finally {
            // Parsing can go on after this close because closing a ByteArrayInputStream has no
            // effect.
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    public static Date readDateTag(XmlPullParser parser, String tagName, String format) throws IOException, XmlPullParserException {
        // nextText leaves the parser on the END_TAG, which the second check confirms.
        parser.require(XmlPullParser.START_TAG, null, tagName);
        // ParseDate returns null for text the format cannot parse, so a malformed date gives null
        // rather than an exception.
        Date date = DateUtils.ParseDate(parser.nextText(), format);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return date;
    }

    public static String readStringTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String tagString = parser.nextText();
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return tagString;
    }

    public static int readIntTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String tagString = parser.nextText();
        // Empty or non-numeric text falls back to 0, so a real 0 cannot be told apart from bad
        // input.
        int tagInt = 0;
        try {
            tagInt = Integer.parseInt(tagString);
        } catch (NumberFormatException e) {
        }
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return tagInt;
    }

    public static double readDoubleTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String tagString = parser.nextText();
        // Unlike readIntTag, malformed text here throws NumberFormatException to the caller.
        double tagDouble = Double.parseDouble(tagString);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return tagDouble;
    }

    public static boolean readBooleanTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String tagString = parser.nextText();
        // Only "true" in any letter case gives true; anything else, empty text included, gives
        // false.
        boolean tagBool = Boolean.parseBoolean(tagString);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return tagBool;
    }

    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth counts open elements: starting on a in <a><b/></a>, it goes 1, 2, 1, 0 and the
        // loop stops on a's end tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }
}
