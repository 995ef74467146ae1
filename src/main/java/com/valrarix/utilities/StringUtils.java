/*
 * Title-cases text: the first char and any char after whitespace or a non-alphanumeric char are
 * uppercased and all others lowercased, so "o'NEIL-smith" becomes "O'Neil-Smith".
 */
package com.valrarix.utilities;

public class StringUtils {
    public static String CapWords(String s) {
        if (s == null) {
            return s;
        }
        StringBuilder result = new StringBuilder(s.length());
        boolean nextTitleCase = true;
        for (char c : s.toCharArray()) {
            if (nextTitleCase) {
                result.append(Character.toUpperCase(c));
            } else {
                result.append(Character.toLowerCase(c));
            }
            nextTitleCase = Character.isWhitespace(c) || !Character.isLetterOrDigit(c);
        }
        return result.toString();
    }
}
