/*
 * Wraps URLEncoder so that callers get UTF-8 form encoding without handling a checked exception.
 */
package net.dravafen.papertrell.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encoder {

    /**
     * The text URL-encoded in UTF-8.
     */
    public static String utf8Encode(String text) {
        try {
            // Uses form encoding, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
