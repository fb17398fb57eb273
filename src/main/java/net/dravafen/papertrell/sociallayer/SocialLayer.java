/*
 * Sends each account or shelf request as a URL-encoded form POST through the one shared post
 * method, which buffers the whole reply in memory and hands it back as a stream for XML parsing.
 * Shelf calls build on PapyrusConst.WEBSERVICE_URL and take the shelf id from
 * PapyrusConst.BOOK_SHELF_ID, except getAboutContent, which takes the id as an argument. Account
 * calls build on MBConst.MBLURB_WEBSERVICE_URL. Both base URLs are static fields read at call
 * time, so they must be set before the first call. Each method passes post's null on, so callers
 * must check for it.
 */
package net.dravafen.papertrell.sociallayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.Utils;

/**
 * Calls to the web services: the account service at MBConst.MBLURB_WEBSERVICE_URL and the shelf's
 * service at PapyrusConst.WEBSERVICE_URL. Each answers XML; null means no answer.
 */
public class SocialLayer {
    private static final String TAG = "SocialLayer";

    /**
     * The operation name is appended straight to the base URL, so the base has to end in "/": a
     * base of ".../Applications/" gives ".../Applications/VerifySubscription".
     */
    public static InputStream verifySubscrition(String accessToken) {
        return post(PapyrusConst.WEBSERVICE_URL + "VerifySubscription", "shelfId", PapyrusConst.BOOK_SHELF_ID, "accessToken", accessToken);
    }

    public static InputStream saveSubscriptionPurchaseInfo(String subscriptionInfo, String accessToken) {
        return post(PapyrusConst.WEBSERVICE_URL + "SaveSubscriptionPurchaseInfo", "shelfId", PapyrusConst.BOOK_SHELF_ID, "subscriptionInfo", subscriptionInfo, "accessToken", accessToken);
    }

    public static InputStream getAboutContent(String bookShelfId) {
        return post(PapyrusConst.WEBSERVICE_URL + "AboutContent", "shelfId", bookShelfId);
    }

    public static String registerPushNotification(String fcmToken, String accessToken) {
        InputStream stream = post(PapyrusConst.WEBSERVICE_URL + "RegisterPushNotification", "shelfId", PapyrusConst.BOOK_SHELF_ID, "deviceToken", fcmToken, "accessToken", accessToken);
        // The null check keeps a failed call from reaching convertStreamToString with no stream;
        // otherwise the buffered reply is returned as text.
        return stream == null ? null : Utils.convertStreamToString(stream);
    }

    public static InputStream getUserProfileDetails(String accessToken) {
        return post(MBConst.MBLURB_WEBSERVICE_URL + "UserProfile", "accessToken", accessToken);
    }

    public static InputStream getProfileDetails(String userName) {
        return post(MBConst.MBLURB_WEBSERVICE_URL + "ProfileDetails", "userName", userName);
    }

    public static InputStream updateDisplayName(String displayName, String accessToken) {
        return post(MBConst.MBLURB_WEBSERVICE_URL + "UpdateDisplayName", "displayName", displayName, "accessToken", accessToken);
    }

    public static InputStream setpassword(String emailId, String password, String socialNetworkType, String accessToken) {
        return post(MBConst.MBLURB_WEBSERVICE_URL + "SetPassword", "emailId", emailId, "password", password, "socialNetworkType", socialNetworkType, "accessToken", accessToken);
    }

    public static InputStream userConnect(String userId, String loginDetails, String socialNetworkType, String accessToken) {
        return post(MBConst.MBLURB_WEBSERVICE_URL + "UserConnect", "userId", userId, "loginDetails", loginDetails, "socialNetworkType", socialNetworkType, "accessToken", accessToken);
    }

    public static InputStream disconnectSocialNetwork(String socialNetworkType, String accessToken) {
        return post(MBConst.MBLURB_WEBSERVICE_URL + "DisconnectSocialNetwork", "socialNetworkType", socialNetworkType, "accessToken", accessToken);
    }

    /**
     * Posts the name and value pairs as a form and returns the whole answer, or null when the
     * service cannot be reached or answers with an error.
     */
    static InputStream post(String url, String... nameValues) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Walks the arguments two at a time, as a name and then its value; i + 1 < length
            // drops a trailing name that has no value, so ("a", "1", "b") yields "a=1".
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Only values are URL-encoded, and names go in as given; a null value is sent as
                // an empty one, e.g. "accessToken=".
                form.append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 15 seconds to connect and 30 seconds between reads; a timeout is an
            // IOException and so ends as null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // Allows a request body; the form has to be written before getResponseCode reads the
            // status.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than exactly 200, including the other 2xx codes, is logged and
            // treated as no answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Utils.Loge(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            // The reply is copied fully into memory because the finally block disconnects before
            // the caller reads it; a ByteArrayInputStream stays readable after that.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            return new ByteArrayInputStream(body.toByteArray());
        } catch (IOException e) {
            // Covers a malformed URL, connect and read timeouts and broken transfers alike; each
            // is logged at debug level and returns null.
            Utils.Logd(TAG, "no answer from " + url, e);
            return null;
        } finally {
            // Runs on every path, including the early return for a bad status; connection is still
            // null when the URL could not be opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
