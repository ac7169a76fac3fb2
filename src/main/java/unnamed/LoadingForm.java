/*
 * Fetches the transfer list from the server and opens a list screen with its entries. The
 * constructor shows this form with a loading text and Back, then starts a worker thread that
 * executes run; run requests the list path, parses a status-1 reply into entries and either opens
 * the transfer list screen or shows a message. The worker and the Back handler share backCommand
 * and statusItem, which Back sets to null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class LoadingForm extends Form implements Runnable, CommandListener {

    private S88 app = null;
    private BackListener parent = null;
    private Command backCommand = null;
    private StringItem statusItem = null;
    private Vector items = null;
    private Thread worker = null;
    
    public LoadingForm(S88 app, BackListener parent, String title) {
        super(title);

        this.app = app;
        this.parent = parent;
    
        try {
            statusItem = new StringItem(null, Strings.loadingText[S88.languageIndex], StringItem.PLAIN);
            backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);
            append(statusItem);
            addCommand(backCommand);
            setCommandListener(this);

            // Create a new thread and start it
            app.showDisplayable(this);
            worker = new Thread(this);
            worker.start();
        }
        catch (Exception ex) {
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
        	// Release references
        	backCommand = null;
        	statusItem = null;
            parent.goBack();
        }
    }

    /**
     * Records are split on '@' and fields on '*'; only three-field records become entries, for
     * example "7 * Name * D" gives code "7", name "Name" and untrimmed detail " D".
     */
    private void parseItems(String items) {
        StringList queryStrs = new StringList(items, '@');
        // A fresh vector replaces any earlier one on each call.
        this.items = new Vector();

        for (int i = 0; i < queryStrs.size(); i++) {
            String record = ((String) queryStrs.elementAt(i));
            StringList itemEntries = new StringList(record, '*');
            if (itemEntries.size() == 3) {
                String code = itemEntries.getItem(0).trim();
                String name = itemEntries.getItem(1).trim();
                String detail = itemEntries.getItem(2);
                UserListItem listItem = new UserListItem(code, null, name, null);
                
                listItem.setDetail(detail);
                this.items.addElement(listItem);
            }
        }
    }

    public final void run() {
        // error stays true unless a status-1 reply was parsed, even if that reply yielded no
        // entries.
        boolean error = true;

        String result;        
        try {
            // Send request
            String url = "https://" + app.getServerHost() + Config.transferListPath;
            result = HttpUtil.sendRequest(url, null, null);

            System.out.println("[ACTUAL] result : " + result.trim());
            
            // Check the result
            if ((result == null) || (result.equals(""))) {
                result = Strings.noResponseError[S88.languageIndex];
            }
            else {
            	StringList list = new StringList(result.trim(), ';');
            	String status = (String) list.elementAt(0);

                // Any other status leaves the raw response as the message
                if ("0".equals(status) || "1".equals(status)) {
                	if (status.equals("1")) {
	                	// Entry data is the third element, so "1;x;A*B*C" parses the record
	                	// "A*B*C".
	                	result = (String) list.elementAt(2);
	                	parseItems(result);
	                    error = false;
                	} else {
                    	String errorCode = (String) list.elementAt(1);
                    	result = TextUtil.lookupText(errorCode, S88.languageIndex);
                	}
                }
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
            result = Strings.noResponseError[S88.languageIndex];
        }
        System.out.println("error : " + error);
        // Back was pressed while the request ran: the user has left this form
        if (backCommand == null) {
            return;
        }
        // The status item shows the server message, the looked-up error or the raw reply for an
        // unknown status.
        if (error) {
            deleteAll();
            append(statusItem);
            statusItem.setText(result.trim());
        }        
        
        // Check whether the server returned at least one item
        if ((this.items != null) && (!this.items.isEmpty())) {
        	app.openTransferListScreen(this.items, parent);
        }
        else if (!error) {
        	// A status-1 reply with no three-field records blanks the loading text instead of
        	// opening an empty list.
        	statusItem.setText("");
        }
    }
}
