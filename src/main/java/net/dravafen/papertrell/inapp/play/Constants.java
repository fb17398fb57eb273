/*
 * Holds the billing request code and the public key string used by the billing helper.
 */
package net.dravafen.papertrell.inapp.play;

public class Constants {
    public static final int RC_REQUEST = 10001;

    public static final String BASE_64_ENCODED_PUBLICKEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
