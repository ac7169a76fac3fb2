/*
 * Holds one history entry parsed from a '|'-separated record, and resolves its shop code to an
 * account through the shared AppState.
 */
package unnamed;

final class HistoryItem {
    String id = "";
    private String shopCode = "";
    String currency = "";
    String status = "0";
    String mobileNo = "", details = "", summary = "";

    /**
     * Fields map by position: id, shop code, currency, status, mobile number, details, summary.
     */
    HistoryItem(HistoryResultScreen resultscreen, String inputString) {
        StringList parts = new StringList(inputString, '|');
        this.id = parts.getItem(0);
        this.shopCode = parts.getItem(1);
        this.currency = parts.getItem(2);
        this.status = parts.getItem(3);
        this.mobileNo = parts.getItem(4);
        this.details = parts.getItem(5);
        this.summary = parts.getItem(6);
    }

    public final Account getShop() {
        return AppState.getInstance().findChannel(this.shopCode);
    }
}
