/*
 * Collects an amount and password for a transfer to an entry chosen in the entry list. Name and
 * code are read-only and filled by setEntry; the amount field accepts decimals and the PIN is
 * masked. Save checks the PIN against the app's password and either opens the transfer result
 * screen with the entry and amount text or shows an error and stays; Back opens the initial
 * transfer screen. clearFields drops every reference, after which setEntry and Save can no longer
 * be used.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class BetInputForm extends Form implements BackListener, CommandListener {

	private S88 app = null;
	private BackListener parent = null;
	private Command saveCommand = null;
    private Command backCommand = null;
    private UserListItem entry = null;
    private TextField nameField = null;
    private TextField codeField = null;
    private TextField amountField = null;
    private TextField pinField = null;
    
    public BetInputForm(S88 app, BackListener parent, String title) {
        super(title);
        
        this.app = app;
        this.parent = parent;

        AppState.getInstance();
        
        try {        	
            // Create fields
            nameField = new TextField(Strings.NAME_LABEL[S88.languageIndex], "", 40, TextField.ANY | TextField.UNEDITABLE);
            codeField = new TextField(Strings.CODE_LABEL[S88.languageIndex], "", 20, TextField.ANY | TextField.UNEDITABLE);
            amountField = new TextField(Strings.AMOUNT_LABEL[S88.languageIndex], "", 20, TextField.DECIMAL);
            pinField = new TextField(Strings.passwordLabel[S88.languageIndex], "", 40, TextField.PASSWORD);

            // Create save command
            saveCommand = new Command(Strings.saveLabel[S88.languageIndex], Command.ITEM, 1);
            backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);

            // Append fields into the receiver
            append(nameField);
            append(codeField);
            append(amountField);
            append(pinField);
            
            // Set save and back command
            addCommand(saveCommand);
            addCommand(backCommand);
            setCommandListener(this);

            // Set current item
            app.getDisplay().setCurrentItem(amountField);
        }
        catch (Exception ex) {
        	
        }
    }

    public final void goBack() {
        app.showForm(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
            app.openInitTransferScreen(parent);
        }
        else if (cmd == saveCommand) {
        	// equals is called on the stored password, so getPassword must not return null; the
        	// match is exact and case-sensitive.
        	boolean match = app.getPassword().equals(pinField.getString());
        	                	
        	if (!match) {
        		HttpUtil.showError(app, Strings.wrongPasswordText[S88.languageIndex]);
        	}
        	
            if (match) {
            	System.out.println("Everything look fine");
            	// The amount text goes on as typed, and the entry is the item last given to
            	// setEntry.
            	app.openTransferResultScreen(entry, amountField.getString(), parent);
            }   	
        }
    }
    
    public final void clearFields() {
    	// Release references
        saveCommand = null;
        backCommand = null;
        entry = null;
        nameField = null;
        codeField = null;
        amountField = null;
        pinField = null;
    }

    public final void setEntry(UserListItem item) {
    	entry = item;
    	nameField.setString(item.getName());
    	codeField.setString(item.getDetail());
    }
}
