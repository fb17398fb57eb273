/*
 * A plain holder for one BookShelf table row, filled column by column by BookShelfViewModel and
 * turned back into column values by its values method.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

/**
 * A shelf's row: its subscription status (1 active, 0 not) and dates (MM/dd/yyyy).
 */
public class BookShelf {
    /**
     * Primary key of the row; updateBookShelf finds the row to change by it, so it must be set
     * before an update.
     */
    private String bookShelfId;
    /**
     * Defaults to 0 on a new object.
     */
    private int subscriptionStatus;
    private String subscriptionStartDate;
    private String subscriptionExpiryDate;

    public String getBookShelfId() {
        return bookShelfId;
    }

    public void setBookShelfId(String bookShelfId) {
        this.bookShelfId = bookShelfId;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getSubscriptionStartDate() {
        return subscriptionStartDate;
    }

    public void setSubscriptionStartDate(String subscriptionStartDate) {
        this.subscriptionStartDate = subscriptionStartDate;
    }

    public String getSubscriptionExpiryDate() {
        return subscriptionExpiryDate;
    }

    public void setSubscriptionExpiryDate(String subscriptionExpiryDate) {
        this.subscriptionExpiryDate = subscriptionExpiryDate;
    }
}
