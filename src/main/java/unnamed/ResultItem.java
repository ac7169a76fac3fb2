/*
 * Holds one result entry split from a '|'-separated line: the target for voiding, the display
 * text, order codes, a status whose "0" allows voiding, and a currency.
 */
package unnamed;

final class ResultItem {
    String target;
    String displayText;
    String codes;
    String status;
    String currency;

    private ResultItem(final ResultBrowser resultBrowser, final String line) {
        // item fields are separated by '|'; the sixth field is read but not kept
        final StringList list = new StringList(line, '|');
        this.target = list.getItem(0);
        this.displayText = list.getItem(1);
        this.codes = list.getItem(2);
        this.status = list.getItem(3);
        this.currency = list.getItem(4);
        list.getItem(5);
    }

    /**
     * Entry point used by loadResults with 0 for the byte; it delegates to the parsing
     * constructor.
     */
    ResultItem(final ResultBrowser resultBrowser, final String line, final byte ignored) {
        this(resultBrowser, line);
    }
}
