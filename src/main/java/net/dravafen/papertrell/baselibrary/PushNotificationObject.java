package net.dravafen.papertrell.baselibrary;

/**
 * A push message as the app shows it: title, text, the deep link its tap opens and, when it has
 * one, the address of its picture.
 */
public class PushNotificationObject {
    private final String title;
    private final String message;
    private final String deepLink;
    private final int notificationId;
    private String imageUrl;

    /**
     * timeStamp is the sender's time of the message, not shown; notificationId is the slot it takes
     * in the notification tray, so a later message with the same id replaces it.
     */
    public PushNotificationObject(String title, String message, String deepLink, String timeStamp, int notificationId) {
        this.title = title;
        this.message = message;
        this.deepLink = deepLink;
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
