/*
 * Sends a date and a number to the date-sync endpoint and shows the reply as lines in the
 * inherited SmsComposer display. The constructor stores both values and shows loading text. run,
 * meant for a separate thread, builds url-encoded dd and dt parameters, calls HttpUtil.sendRequest
 * on the HTTPS URL and turns the ';'-separated reply into one display string.
 */
package unnamed;

import java.util.Vector;

public final class DateSyncTask extends SmsComposer implements BackListener, Runnable {

    public DateSyncTask(S88 midlet, BackListener backListener, String toPhoneNumber, String date, String number) {

        super(midlet, backListener, null, toPhoneNumber);
        this.number = number;
        this.date = date;

        try {
            setLines(Strings.loadingText[midlet.languageIndex]);
        } catch (Exception ex) {

        }

    }
    /**
     * These initializers run before the constructor body, right after the super call, so the
     * values assigned there are not overwritten.
     */
    private String date = "";
    private String number = "";

    public final void run() {
        String refLines[] = Strings.errorText;
        short refLineCount = (short) app.languageIndex;
        String resultString = null;

        Vector msgLines = null;
        try {
            String params = "dd=" + TextUtil.urlEncode(date) + "&dt=" + TextUtil.urlEncode(number);
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append("https://");
            urlBuffer.append(S88.getServerHost());
            urlBuffer.append(Config.dateSyncPath);
            // The parameters go as the third argument; the second stays null.
            resultString = HttpUtil.sendRequest(urlBuffer.toString(), null, params);

            if (resultString != null && !resultString.equals("")) {
                // Index 0 holds the status. "1" shows the text at index 2 as is. "0" treats index
                // 1 as a key translated by TextUtil.lookupText into the current language. Missing
                // indices throw, and the catch below shows errorText instead.
                msgLines = new StringList(resultString.trim(), ';');
                String status = (String) msgLines.elementAt(0);
                // Replies with another status are shown as received
                if ("0".equals(status) || "1".equals(status)) {

                    if (status.equals("1")) {
                        resultString = (String) msgLines.elementAt(2);
                    } else {
                        resultString = TextUtil.lookupText((String) msgLines.elementAt(1), app.languageIndex);
                    }

                }
            } else {
                // A null or empty reply shows the localized no-response message.
                resultString = Strings.noResponseError[app.languageIndex];
            }
        } catch (Exception ex) {
            resultString = Strings.errorText[app.languageIndex];
        }
        setLines(resultString);
    }

    /**
     * begin only calls the superclass release.
     */
    protected final void begin() {
        super.release();
    }
}
