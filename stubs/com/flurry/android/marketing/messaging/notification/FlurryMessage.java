/*
 * Stand-in for Flurry's FlurryMessage (Flurry's messaging SDK is not served): a campaign message's
 * title, body and deep link.
 */
package com.flurry.android.marketing.messaging.notification;

public class FlurryMessage {
    private final String title;
    private final String body;
    private final String deeplink;

    public FlurryMessage(String title, String body, String deeplink) {
        this.title = title;
        this.body = body;
        this.deeplink = deeplink;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
