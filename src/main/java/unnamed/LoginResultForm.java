/*
 * Runs the login request on a worker thread while showing loading text, then either resumes the
 * session or shows a status message with a continue command. parseLoginResponse fills the AppState
 * singleton from the ';'-separated reply. commandAction then reads that state to go to the bet
 * screen or back to login. The worker touches statusItem and commands after the constructor
 * returns, so both are built before the thread starts.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class LoginResultForm extends Form implements Runnable, CommandListener {

	private Command okCommand = null;
	private StringItem statusItem = null;
	private S88 app = null;
	private Thread worker = null;
		
	/**
	 * The form is displayed before the worker starts, so the loading text is visible while the
	 * request runs.
	 */
	public LoginResultForm(S88 app) {
		super(Strings.loginTitle[app.languageIndex]);
		this.app = app;
		try {
			statusItem = new StringItem(null, Strings.loadingText[app.languageIndex], StringItem.PLAIN);
			// okCommand is created here but added only once run has a message to show, so no
			// command is available during loading.
			okCommand = new Command(Strings.continueLabels[app.languageIndex], Command.ITEM, 1);
			append(statusItem);			
			setCommandListener(this);			
			app.showForm(this);
			worker = new Thread(this);
			worker.start();
		} catch (Exception ex) {
		
		}
	}
			
	public final void commandAction(Command c, Displayable s) {
		System.out.println("c.getLabel() : "+c.getLabel());
		// Clearing the reference does not stop the thread. Routing depends only on
		// AppState.isStatusOk.
		worker = null;
		AppState appState = AppState.getInstance();
		
		if (appState.isStatusOk()) {			
			app.openBetScreen();
		} else {			
			app.showLoginForm();
		}							
	}
	
	public final void run() {		
		try {
			StringBuffer uriString = new StringBuffer();
            uriString.append("https://");
            uriString.append(app.getServerUrl());
            uriString.append(Config.loginPath);
            String result = HttpUtil.sendRequest(uriString.toString(), null, null);
            System.out.println("[]result:" + result);
            StringList slist = null;
            
            
			
			// A null or empty reply shows errorText. Otherwise field 0 decides the path: "1" is a
			// full login record, "0" carries a message at index 1, and any other value shows the
			// raw reply.
			if (result != null && !result.equals("")) {
				slist = new StringList(result, ';');
				if (slist.elementAt(0).equals("1")) {
					AppState appState = parseLoginResponse(slist);

                                        

					// Status codes "2" and "-1" keep the user here with the continue command. Any
					// other status loads settings and resumes the session with no command added.
					if ("2".equals(appState.getStatusCode())) {
                                                addCommand(okCommand);
                                                System.out.println("midlet.languageIndex : "+app.languageIndex);
                                                statusItem.setText(Strings.pendingTexts[app.languageIndex]);
                                        } else if ("-1".equals(appState.getStatusCode())) {
                                                this.addCommand(okCommand);
                                                System.out.println("midlet.languageIndex : "+app.languageIndex);
                                                statusItem.setText(Strings.rejectedTexts[app.languageIndex]);
                                             	
                                                
					} else {
						worker = null;
						app.loadSettings();				
						app.resumeSession();
					}
				} else {
					if (slist.elementAt(0).equals("0")) {
						addCommand(okCommand);
						statusItem.setText(slist.elementAt(1).toString());
												
					} else {
						addCommand(okCommand);
						statusItem.setText(result);
					}	
				}
			} else {
				addCommand(okCommand);
				statusItem.setText(Strings.errorText[app.languageIndex]);				
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			// The exception message is shown under the generic error. For example, a malformed
			// date or row count gives a NumberFormatException.
			String ecode = "errorcode:" + ex.getMessage();
			this.addCommand(okCommand);	
			statusItem.setText(Strings.errorText[app.languageIndex] + "\n" + ecode);	
		}
	}	
	
	/**
	 * Reads fixed positions 1 to 17 of the reply into the shared AppState and returns that
	 * singleton. A shorter reply throws from elementAt or getItem, and run catches it.
	 * setReady(true) is called before any parsing, so it stays set even if a later field fails.
	 */
	private AppState parseLoginResponse(StringList slist) {				
		AppState appState = AppState.getInstance();
		appState.setReady(true);		
		appState.setUserName((String) slist.elementAt(1)); // sUserId 
		appState.setSessionToken((String) slist.elementAt(2)); // sToken			
		appState.setName((String) slist.elementAt(3)); // sName
		appState.setMobile((String) slist.elementAt(4)); // sMobile
		appState.setEmail((String) slist.elementAt(5)); // sEmail

                // Index 7 must be YYYY?MM?DD with one-character separators. Substrings 0-4, 5-7
                // and 8-10 give year, month and day. The month is reduced by one because Calendar
                // months start at zero. Hour, minute and second keep the current time.
                String s = (String)slist.elementAt(7); // sysDate
        System.out.println("s : "+s);

           Calendar c = Calendar.getInstance();
           c.set(Calendar.YEAR, Integer.parseInt(s.substring(0,4)));
           c.set(Calendar.MONTH, Integer.parseInt(s.substring(5,7)) - 1);
           c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(8,10)));
		
		
		System.out.println("c.getTime() : "+c.getTime());
		appState.setExpiryDate(c.getTime());		

		appState.setRegion((String) slist.elementAt(8)); // Region
		appState.setBranch((String) slist.elementAt(9)); // Branch
		appState.setPlanType((String) slist.elementAt(10)); // Level
		appState.setStatusCode((String) slist.elementAt(11)); // Status
				
		// Index 6 lists sub-accounts separated by commas. Blank entries are skipped, and each
		// remaining one is turned into an Account from its raw text.
		StringList subUserStrings =	new StringList((String) slist.elementAt(6), ','); // Sub Users
		Vector subUserList = new Vector();
		
		// The title must be set before the master account is built, because that constructor reads
		// getTitle, along with the mobile number, the app username and the name in parentheses.
		appState.setTitle((String) slist.elementAt(15));

		// Master account
		Account main = new Account(appState.getMobile(), app.getUsername(),
				                   appState.getTitle(),
								   "("+appState.getName()+")");
		appState.setMasterAccount(main);
								
		for (int i = 0; i < subUserStrings.size(); ++i) {
			if (subUserStrings.getItem(i).trim().equals("")) continue;
			Account a = new Account(subUserStrings.getItem(i));
			subUserList.addElement(a);
		}
		
		System.out.println("subUserList : "+subUserList);
		
		appState.setChannels(subUserList);
		
		// Index 12 lists currencies separated by commas, each trimmed. For example, "A, B" gives
		// {"A","B"}. ServerListScreen later turns these into menu rows.
		StringList currencies = new StringList((String) slist.elementAt(12), ',');
		System.out.println("currencies : "+currencies.size());
		
		String[] curStrings = new String[currencies.size()]; 
		for (int i = 0; i < currencies.size(); ++i) {
			curStrings[i] = ((String) currencies.elementAt(i)).trim();
		}
		appState.setCurrencies(curStrings);
		
		appState.setExtraFlag(slist.getItem(13));
		
		// The row count is applied only when index 14 is non-empty. Non-numeric text throws
		// NumberFormatException.
		String rstring = (String) slist.elementAt(14);
                if(rstring!=null && !rstring.equals("")){
                    app.setRowCount(Integer.parseInt(rstring));
                }
		appState.setMaxBets(slist.getItem(16));
        appState.setMinBets(slist.getItem(17));

		return appState;	
	}	
}
