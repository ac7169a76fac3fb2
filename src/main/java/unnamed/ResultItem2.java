/*
 * Keeps the reference, the partner transaction id as display text, and the status of one void-list
 * entry.
 */
package unnamed;

final class ResultItem2 {
    String reference;
    String text;
    String status;

    ResultItem2(ResultScreen resultscreen, String reference, String partnerTrnid, String bank, String status, String trnAmnt, String statusMsg) {
        this.reference = reference;
        this.text = partnerTrnid;
        this.status = status;
    }

}
