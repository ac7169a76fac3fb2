/*
 * Submits new bet settings for one record and shows the server's reply. The constructor keeps the
 * chosen method and formats and shows the loading text; run posts them with the record's pid, buy
 * format and ln to the bet path, then rebuilds the form with the result text. On status 1 it
 * clears the stored bet settings list screen and, when the record's login equals the trimmed app
 * username, saves the new method and format in app state. Back opens the customized list for the
 * parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class BetResultForm extends Form implements BackListener, Runnable, CommandListener {

	private Command backCommand = null;
	private StringItem resultItem = null;
	private S88 app = null;
	private BackListener parent = null;

	private RecordEntry settings;
	private String betMethod;
	private String betFormat;
	private String boxFormat;
	
    public BetResultForm(S88 app, BackListener parent, String title,
    		RecordEntry settings, String betMethod, String betFormat, String boxFormat) {
    	super(title);
    	this.settings = settings;
        this.betMethod = betMethod;
        this.betFormat = betFormat;
        this.boxFormat = boxFormat;
        this.app = app;
        this.parent = parent;
        try {
            resultItem = new StringItem(null, Strings.loadingText[S88.languageIndex], StringItem.PLAIN);
            // Back is created here but added only at the end of run, so the user cannot leave
            // while the request is pending.
            backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.BACK, 1);
            resultItem.setFont(app.getFont());
            append(resultItem);
            setCommandListener(this);
        }
        catch (Exception ex) {
        	
        }
    }
    
    public final void goBack() {
        app.showForm(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
        	// Release references
        	backCommand = null;
            app.openCustomizedList(parent);
        }
    }


    public final void run() {
    	String result;
    	try {
    		System.out.println("betMethod : " + betMethod);
    		// Only the three chosen values pass through TextUtil.urlEncode, for example betMethod
    		// "/" and betFormat "B-S-4A-C-A"; pid, buy format and ln are appended as the record
    		// returns them.
    		String params = "pid=" + settings.getCode() + "&buyFormat=" + settings.getBuyFormat()
    				+ "&betMethod=" + TextUtil.urlEncode(betMethod)
    				+ "&betFormat=" + TextUtil.urlEncode(betFormat)
    				+ "&boxFormat=" + TextUtil.urlEncode(boxFormat)
    				+ "&ln=" + settings.getLn();
    		String url = "https://" + app.getServerHost() + Config.betPath;
            result = HttpUtil.sendRequest(url, null, params);

            if ((result == null) || (result.equals(""))) {
                result = Strings.noResponseError[S88.languageIndex];
            }
            else {
            	StringList list = new StringList(result.trim(), ';');
            	String status = (String) list.elementAt(0);

                // Any other status leaves the raw response as the result
                if ("0".equals(status) || "1".equals(status)) {
                	if (status.equals("1")) {
	                	// Result message
	                    result = (String) list.elementAt(1);
	                    
	                    String login = settings.getLogin();
	                    
	                    if (app.getUsername().trim().equals(login)) {
	                    	AppState state = AppState.getInstance();
	                    	state.setBetMethod(betMethod);
	                    	// Dashes are stripped, so "B-S-4A-C-A" is stored as "BS4ACA".
	                    	state.setBetFormat(HttpUtil.replaceAll(betFormat, "-", ""));
	                    }

	                    AppState.getInstance().setBetSettingsListScreen(null);

                	} else {
                		String errorCode = (String) list.elementAt(1);
                		result = TextUtil.lookupText(errorCode, S88.languageIndex);
                	}
                }
            }
        }
        catch (Exception ex) {
    		// A reply missing its second element also throws and ends here.
    		result = Strings.requestFailedText[S88.languageIndex];
    	}
    	
    	// deleteAll removes the loading item before the result item is re-appended, leaving a
    	// single item on the form.
    	deleteAll();
        append(resultItem);
        addCommand(backCommand);
        resultItem.setText(result);
    }

}
