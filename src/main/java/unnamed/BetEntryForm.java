/*
 * Builds a bet entry form with three fields: a date preset to the stored expiry date, a numeric
 * field for the numbers and a choice group, with OK and Back commands handled by the form itself.
 * Back clears the form and returns to the start screen. Any other command reads the fields,
 * records the inherited account in AppState and opens the result detail screen. That screen gets
 * the account, the selected choice text as the currency, the formatted date and the trimmed
 * numbers.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class BetEntryForm extends TextOrderForm implements CommandListener
{
    private TextField textField;
    private DateField dateField;
    private Command okCommand = null;
    private Command backCommand = null;
    private ChoiceGroup choiceGroup = null;

    public BetEntryForm(S88 vmidlet, String orderId)
    {
        super(vmidlet, null, orderId);

        // The inherited midlet field is what commandAction uses to change screens.
        midlet = vmidlet;
        
        AppState appState = AppState.getInstance();

        try
        {
            choiceGroup = HttpUtil.createChoiceGroup(S88.languageIndex);            
            
            Date today = appState.getExpiryDate();  
            
            dateField = new DateField(Strings.dateLabel[S88.languageIndex], DateField.DATE);
            dateField.setDate(today);
            // A maximum size of 10 with the NUMERIC constraint limits entry to at most 10 digits.
            textField = new TextField(Strings.numbersLabel[S88.languageIndex], "", 10, javax.microedition.lcdui.TextField.NUMERIC);
            okCommand = new Command(Strings.okLabel[S88.languageIndex], Command.ITEM, 1);
            backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);
            
            append(dateField);
            append(textField);
            append(choiceGroup);
            addCommand(okCommand);
            addCommand(backCommand);
            
            setCommandListener(this);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the Back command is tested by identity, so any other command, OK included, takes the
     * submit path.
     */
    public void commandAction(Command c, Displayable arg1)
    {
        if (c == backCommand)
        {
            clearText();
            midlet.showStartScreen();
        }
        else
        {
            // The text is trimmed, so padding typed around the digits is not passed on.
            String numbers = textField.getString().trim();
            Date tempDate = dateField.getDate();
            // The Date is turned into the string form that the result request sends as its day
            // field.
            String currDate = HttpUtil.formatDate(tempDate);
            System.out.println("tmpdate:" + currDate);            

            final AppState appState = AppState.getInstance();
            // The current account is stored before the add screen opens so later screens can read it
            // from AppState.
            appState.onChannelSelected(super.account);
            String currency = HttpUtil.getSelectedText(choiceGroup);
            midlet.openResultDetailScreen(this, super.account, currency, currDate, numbers);
        }
    }

    protected void clearText() {
        super.clearText();
        
        // Once both fields are null, no incoming command matches backCommand, so any later command
        // event takes the submit branch.
        okCommand = null;
        backCommand = null;
    }
}
