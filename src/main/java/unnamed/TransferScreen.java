/*
 * Sends one request to the server's transfer path, built from the inherited account code, a date,
 * the dt value and the crc value. It then shows the reply text in place of the loading text. The
 * reply is read as ';'-separated fields: status "1" shows field 2, any other status looks up field
 * 1, and an empty, null or failed reply shows the fallback text.
 */
package unnamed;

// submits a transfer request to the server
public final class TransferScreen extends SmsComposer implements BackListener, Runnable {

    // the currency (crc), the date (dd) and the dt value sent with the request
    private String crc = null;
    private String date = null;
    private String deviceType = null;

    public TransferScreen(S88 midlet, BackListener back, Account account,
            String title, String crcData, String date, String type) {
        super(midlet, back, account, title);

        crc = crcData;
        this.date = date;
        deviceType = type;

        try {
            setLines(Strings.loadingText[S88.languageIndex]);
        } catch (Exception e) {
        }
    }

    public final void run() {
        // submit transfer request
        System.out.println("[FIND] Start Run");

        // Holds the text shown at the end, whether it is the success text or an error.
        String errorMsg = Strings.fallbackText[S88.languageIndex];
        try {
            // The date and dt value are URL-encoded. The account code and crc are appended
            // unchanged.
            String params = new StringBuffer("pid=").append(account.getCode())
                    .append("&dd=").append(TextUtil.urlEncode(date))
                    .append("&dt=").append(TextUtil.urlEncode(deviceType))
                    .append("&crc=").append(crc).toString();

            String transferUrl = new StringBuffer("https://").append(app.getServerHost())
                    .append(Config.transferPath).toString();
            String response = HttpUtil.sendRequest(transferUrl, account, params);

            if (response != null && !response.equals("")) {
                StringList parts = new StringList(response, ';');

                if (parts.size() > 0) {
                    // first field is status
                    if (parts.elementAt(0).equals("1")) {
                        // got response - use it
                        errorMsg = (String) parts.elementAt(2);
                    } else {
                        // error - translate error code
                        errorMsg = TextUtil.lookupText((String) parts.elementAt(1),
                                S88.languageIndex);
                    }
                } else {
                    // use whatever we got
                    errorMsg = response;
                }
            } else {
                errorMsg = Strings.fallbackText[S88.languageIndex];
            }
        } catch (Exception e) {
            errorMsg = Strings.fallbackText[S88.languageIndex];
        }

        // display result
        setLines(errorMsg.trim());
    }

    protected final void release() {
        super.release();
    }
}
