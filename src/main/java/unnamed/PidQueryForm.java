/*
 * Asks the server about one entry's pid and shows the answer as text lines. The constructor shows
 * the loading text; run posts the pid to the query path and replaces the lines with the reply's
 * third element on status 1, a looked-up error text on status 0, or the generic failure text
 * otherwise. Exit reopens the initial transfer screen for the listener.
 */
package unnamed;

public final class PidQueryForm extends SmsComposer implements BackListener, Runnable {

    private UserListItem entry = null;

    public PidQueryForm(final S88 app, BackListener listener, String title, UserListItem entry) {
    	super(app, listener, entry, title);

        this.entry = entry;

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
            String params = "pid=" + entry.getCode();            

            // Send request
            String url = "https://" + app.getServerHost() + Config.queryPath;
            // For example "1;x;Text" shows Text, "0;E1" shows the text found for code E1, and a
            // reply too short for the element read throws and falls to the failure text.
            result = HttpUtil.sendRequest(url, null, params);
            
            if ((result == null) || (result.equals(""))) {
                errorMsg = Strings.requestFailedText[S88.languageIndex];
            }
            else {
            	StringList list = new StringList(result.trim(), ';');
            	String status = (String) list.elementAt(0);
            	
                if ("0".equals(status) || "1".equals(status)) {
                	if (status.equals("1")) {
	                	// Result message
	                    errorMsg = (String) list.elementAt(2);

	                    // Replace a blank result with a default message
	                    if ((errorMsg != null) && (errorMsg.trim().equals("")))
	                    	errorMsg = Strings.EMPTY_RESULT[S88.languageIndex];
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
            errorMsg = Strings.requestFailedText[S88.languageIndex];
        }
                
        // Every path assigns errorMsg, so exactly one message replaces the loading text.
        setLines(errorMsg);
    }

    protected final void release() {
        super.release();
    }
}
