/*
 * Sends a transfer of the given amount for one entry and shows the server's reply as text lines.
 * The constructor shows the loading text; run posts pid and amt to the transfer path and replaces
 * the lines with the reply message, a looked-up error text or the generic failure text, and on
 * success clears the stored transfer list screen. Exit reopens the initial transfer screen for the
 * listener.
 */
package unnamed;

public final class AmountQueryForm extends SmsComposer implements BackListener, Runnable {

    private UserListItem entry = null;
    private String amount = null;
    
    public AmountQueryForm(final S88 app, BackListener listener, String title, UserListItem entry,
    						  String amount) {
    	super(app, listener, entry, title);

        this.entry = entry;
        this.amount = amount;

        try {
            setLines(Strings.loadingText[S88.languageIndex]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected final void exit() {
    	app.openInitTransferScreen(listener);
    }

    public final void run() {
        String errorMsg;
            
        String result;
        
        try {
            // Request parameters
            String params = "pid=" + entry.getCode() + "&amt=" + amount;

            // Send request
            String url = "https://" + app.getServerHost() + Config.transferPath;
            // A reply such as "1;Done" shows Done, "0;E1" shows the text TextUtil finds for code
            // E1, and any other status shows the failure text.
            result = HttpUtil.sendRequest(url, null, params);

            // Check the result
            if ((result == null) || (result.equals(""))) {
                errorMsg = Strings.requestFailedText[S88.languageIndex];
            }
            else {
            	StringList list = new StringList(result.trim(), ';');
            	String status = (String) list.elementAt(0);

                if ("0".equals(status) || "1".equals(status)) {
                	if (status.equals("1")) {
	                	// Result message
	                    errorMsg = (String) list.elementAt(1);

	                    // Clear current bet entry list
	                    AppState.getInstance().setTransferListScreen(null);
                	} else {
                		String errorCode = (String) list.elementAt(1);
                		errorMsg = TextUtil.lookupText(errorCode, S88.languageIndex);
                	}
                }
                else {
                    errorMsg = Strings.requestFailedText[S88.languageIndex];
                }
            }
        }
    	catch (Exception ex) {
    		// A reply missing its second element throws too, so it also ends in the failure text.
    		errorMsg = Strings.requestFailedText[S88.languageIndex];
    	}

        setLines(errorMsg);
    }

    protected final void release() {

        super.release();
    }
}
