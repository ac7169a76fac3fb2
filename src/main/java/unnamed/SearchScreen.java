/*
 * Collects a phone number of at most 15 characters. OK passes the trimmed number to
 * midlet.openSmsHistoryScreen with this form as the BackListener, and Back returns to the start
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a phone number, then shows the texts sent to it (StatusScreen).
 */
public final class SearchScreen extends Form implements BackListener, CommandListener {
    private S88 midlet = null;
    private TextField phoneField = null;
    private Command okCommand = null;
    private Command backCommand = null;

    public SearchScreen(S88 midlet, String title) {
        super(title);
        this.midlet = midlet;
        phoneField = new TextField(Strings.phoneLabel[S88.languageIndex], "", 15, TextField.PHONENUMBER);
        okCommand = new Command(Strings.okLabel[S88.languageIndex], Command.ITEM, 1);
        backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.BACK, 1);
        append(phoneField);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Reshows this same form, so the number typed earlier is still in the field when the history
     * screen goes back.
     */
    public final void goBack() {
        midlet.showForm(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // No check for an empty number is made here.
            midlet.openSmsHistoryScreen(this, phoneField.getString().trim());
        } else if (c == backCommand) {
            midlet.showStartScreen();
        }
    }
}
