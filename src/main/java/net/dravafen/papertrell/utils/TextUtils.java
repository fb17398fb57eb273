package net.dravafen.papertrell.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TextUtils {

    /**
     * Part 0 (the user name) or part 1 (the password) of "user:password"; "" where it has none.
     */
    public static String getUserNameOrPassWord(String userNamePassword, int index) {
        if (userNamePassword == null) {
            return "";
        }
        int colon = userNamePassword.indexOf(':');
        if (index == 0) {
            return colon < 0 ? userNamePassword : userNamePassword.substring(0, colon);
        }
        return colon < 0 ? "" : userNamePassword.substring(colon + 1);
    }

    /**
     * The password as the account service takes it: its UTF-8 bytes in Base64.
     */
    public static String getEncryptedData(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
