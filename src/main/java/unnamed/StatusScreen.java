/*
 * Shows the logged texts for one number. The constructor only sets a loading text and does not
 * start run. run posts the URL-encoded number to smsHistoryPath and replaces the lines with the
 * result or an error text.
 */
package unnamed;

import java.util.Vector;

/**
 * Shows the texts the server logged for one phone number.
 */
public final class StatusScreen extends SmsComposer implements BackListener, Runnable {
    private String number = "";

    public StatusScreen(S88 midlet, BackListener backListener, String title, String number) {
        super(midlet, backListener, null, title);
        this.number = number;
        setLines(Strings.loadingText[S88.languageIndex]);
    }

    public final void run() {
        String resultString = null;
        try {
            String url = "https://" + S88.getServerHost() + Config.smsHistoryPath;
            resultString = HttpUtil.sendRequest(url, null, "sms=" + TextUtil.urlEncode(number));
            if (resultString != null && !resultString.equals("")) {
                Vector msgLines = new StringList(resultString, ';');
                if (msgLines.elementAt(0).equals("1")) {
                    // Only the third ';'-separated field is shown, so any text after a further ';'
                    // is dropped.
                    resultString = (String) msgLines.elementAt(2);
                } else {
                    resultString = TextUtil.lookupText((String) msgLines.elementAt(1), S88.languageIndex);
                }
            } else {
                resultString = Strings.noResponseError[S88.languageIndex];
            }
        } catch (Exception ex) {
            // Unlike ListLoaderScreen, a failure here shows errorText, not noResponseError.
            resultString = Strings.errorText[S88.languageIndex];
        }
        setLines(resultString);
    }
}
