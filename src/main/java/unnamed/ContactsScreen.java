/*
 * A form that collects a date, pre-filled with the expiry date from AppState, and an option, then
 * opens the statement screen for the inherited account. Submit stores that account as selected in
 * AppState and passes the formatted date as header, an empty footer and the chosen option's text.
 * Back clears the form and returns to the start screen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;

public final class ContactsScreen extends TextOrderForm implements CommandListener {

    // UI
    private ChoiceGroup optionGroup;
    private DateField dateField;
    private Command submitCommand;
    private Command cancelCommand;

    public ContactsScreen(S88 mainMidlet, String title) {
        super(mainMidlet, null, title);
        optionGroup = null;
        submitCommand = null;
        cancelCommand = null;
        AppState state = AppState.getInstance();

        try {
            // If any step here throws, the rest of the form is left unbuilt and the exception is
            // dropped.
            optionGroup = HttpUtil.createChoiceGroup(S88.languageIndex);

            dateField = new DateField(Strings.dateLabel[S88.languageIndex], DateField.DATE);
            dateField.setDate(state.getExpiryDate());

            submitCommand = new Command(Strings.submitLabel[S88.languageIndex], Command.ITEM,
                    1);
            cancelCommand = new Command(Strings.backLabel[S88.languageIndex], Command.BACK,
                    1);

            append(dateField);
            append(optionGroup);
            addCommand(submitCommand);
            addCommand(cancelCommand);

            setCommandListener(this);
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        String header;

        if (cmd == cancelCommand) {
            clearText();
            midlet.showStartScreen();
            return;
        }

        // collect form data for transfer
        header = HttpUtil.formatDate(dateField.getDate());
        String footer = "";

        // The date above is formatted for every command except back, including commands that are
        // not submit.
        if (cmd == submitCommand) {

            AppState.getInstance().onChannelSelected(account);

            String divider = HttpUtil.getSelectedText(optionGroup);

            midlet.openStatementScreen(this, account, divider, header, footer);
        }

    }

    protected final void clearText() {
        super.clearText();
        // With the commands nulled after clearing, later commands no longer match either branch.
        submitCommand = null;
        cancelCommand = null;
    }
}
