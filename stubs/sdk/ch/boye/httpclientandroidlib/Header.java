/*
 * Stand-in for httpclientandroidlib's Header, which no registry serves: a name/value pair.
 */
package ch.boye.httpclientandroidlib;

public interface Header {
    String getName();

    String getValue();
}
