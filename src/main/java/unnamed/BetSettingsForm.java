/*
 * Lets the user pick a new bet method, bet format and box format for a record, guarded by the app
 * password. The constructor preselects each exclusive choice group from the record's current
 * values; OK maps the selections back to strings and opens the bet-settings result screen, and
 * Back releases the form's items and commands before opening the customized list.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class BetSettingsForm extends Form implements CommandListener {

	private Command okCommand = null;
	private Command backCommand = null;
    private ChoiceGroup typeChoice = null;
    private ChoiceGroup formatChoice = null;
    private ChoiceGroup boxChoice = null;
    private TextField passwordField = null;
    private TextField nameField = null;
	private S88 app = null;
	private BackListener parent = null;
	private RecordEntry settings = null;
	
    public BetSettingsForm(S88 app, BackListener parent, String title, RecordEntry settings) {
        super(title);
        
        this.app = app;
        this.parent = parent;
        this.settings = settings;

        try {
        	nameField = new TextField(Strings.NAME_LABEL[S88.languageIndex], settings.getLogin(), 40, TextField.ANY | TextField.UNEDITABLE);

            String[] typeChoices = {Strings.BET_METHOD_STAR[S88.languageIndex], Strings.BET_METHOD_SLASH[S88.languageIndex]};
        	// Any method other than "*", null included, preselects the second option, which OK
        	// later sends as "/".
        	int typeIndex = ("*".equals(settings.getBetMethod())) ? 0 : 1;
            
        	// These strings are shown as options and sent unchanged on OK, so preselection works
        	// only when the record's bet format is spelled exactly the same.
        	String[] formatChoices = {"B-S-4A-C-A", "B-S-4A-A-C", "B-S-A-C-4A", "B-S-C-A-4A"};
            int i = 0, index = 0;
            // An unmatched format leaves index at 0, selecting "B-S-4A-C-A"; "B-S-C-A-4A" stops
            // the loop at 3.
            for (i = 0; i < formatChoices.length; i++) {
            	String str = formatChoices[i];
            	if (str.equals(settings.getBetFormat())) {
            		index = i;
            		break;
            	}
            }
            
            String[] boxChoices = {"*", "**"};
        	// Likewise any box format other than "*" selects "**".
        	int boxIndex = ("*".equals(settings.getBoxFormat())) ? 0 : 1;
            
            typeChoice = new ChoiceGroup(Strings.BET_METHOD_LABEL[S88.languageIndex],
            							 Choice.EXCLUSIVE, typeChoices, null);
            
            formatChoice = new ChoiceGroup(Strings.BET_FORMAT_LABEL[S88.languageIndex],
            		Choice.EXCLUSIVE, formatChoices, null);

            boxChoice = new ChoiceGroup(Strings.BOX_FORMAT_LABEL[S88.languageIndex],
            		Choice.EXCLUSIVE, boxChoices, null);
            
            // Passing true selects that option; in an EXCLUSIVE group this clears the others.
            typeChoice.setSelectedIndex(typeIndex, true);
            formatChoice.setSelectedIndex(index, true);
            boxChoice.setSelectedIndex(boxIndex, true);
            
            passwordField = new TextField(Strings.passwordLabel[S88.languageIndex], "", 40, TextField.PASSWORD);
            
            okCommand = new Command(Strings.confirmLabel[S88.languageIndex], Command.ITEM, 1);
            backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);
            
            append(nameField);
            append(typeChoice);
            append(formatChoice);
            append(boxChoice);
            append(passwordField);
            
            addCommand(okCommand);
            addCommand(backCommand);
            setCommandListener(this);
        }
        catch (Exception ex) {
        	
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
        	// getPassword must not return null since equals is called on it; a mismatch shows an
        	// error and keeps the form open.
        	boolean match = app.getPassword().equals(passwordField.getString());
        	
        	if (!match) {
        		HttpUtil.showError(app, Strings.wrongPasswordText[S88.languageIndex]);
        	}
        	
            if (match) {
            	// Only the method is translated from its index; format and box values are the
            	// displayed option strings themselves.
            	String betMethod = (typeChoice.getSelectedIndex() == 0) ? "*" : "/";
            	String format = formatChoice.getString(formatChoice.getSelectedIndex());
            	String boxes = boxChoice.getString(boxChoice.getSelectedIndex());
            	
            	app.openBetSettingsResultScreen(parent, settings, betMethod, format, boxes);
            }   	
        }
        else if (cmd == backCommand) {         	
        	// Release references
        	typeChoice = null;
            formatChoice = null;
            boxChoice = null;
            passwordField = null;
            nameField = null;
        	okCommand = null;
        	backCommand = null;
        	
            app.openCustomizedList(parent);
        }
    }
}
