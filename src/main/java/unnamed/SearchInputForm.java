/*
 * Collects search criteria: a date that starts at AppState's expiry date, bet or draw date,
 * currency, numbers and ticket number. On an action command it opens the screen that goes with the
 * mode given at construction. Mode 0 searches and mode 1 orders, both through openResultBrowser
 * with result types 0 and 1. Mode 2 hides the currency and ticket fields and offers the void list
 * and the history. Every screen opened starts at page 1 with this form as its back listener.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class SearchInputForm extends TextOrderForm implements CommandListener {
    private Command firstActionCommand;
    private Command secondActionCommand;
    private Command thirdActionCommand;
    private Command fourthActionCommand;
    private Command backCommand;
    private DateField dateField;
    private ChoiceGroup typeChoice;
    private ChoiceGroup selectionChoice;
    private TextField keywordField;
    private TextField noteField;
    /**
     * Currency sent with the request. It stays "" unless there is a single currency or a choice
     * group to read it from, so mode 2 always sends "".
     */
    private String selectedValue;

    /**
     * mode selects the fields and action commands. Any exception is swallowed, which can leave the
     * form partly built.
     */
    public SearchInputForm(final S88 midlet, final String title, final int mode) {
        super(midlet, null, title);
        this.firstActionCommand = null;
        this.secondActionCommand = null;
        this.thirdActionCommand = null;
        this.fourthActionCommand = null;
        this.backCommand = null;
        this.selectionChoice = null;
        this.selectedValue = "";
        final AppState appState = AppState.getInstance();
        try {
            // Both branches build the same date-only field.
            if (mode == 0 || mode == 2) {
                this.dateField = new DateField("", DateField.DATE);
            }
            else {
                this.dateField = new DateField("", DateField.DATE);
            }
            this.dateField.setDate(appState.getExpiryDate());
            this.typeChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
            this.typeChoice.append(Strings.betDateText[S88.languageIndex], null);
            this.typeChoice.append(Strings.drawDateText[S88.languageIndex], null);
            if (mode != 2) {
                // a single value is used directly, otherwise the user picks one
                if (AppState.getInstance().getCurrencies().length == 1) {
                    this.selectedValue = AppState.getInstance().getCurrencies()[0];
                }
                else {
                    this.selectionChoice = HttpUtil.createChoiceGroup(S88.languageIndex);
                }
            }
            // Both fields take at most 10 digits.
            this.keywordField = new TextField(Strings.numbersLabel[S88.languageIndex], "", 10, TextField.NUMERIC);
            this.noteField = new TextField(Strings.ticketNoLabel[S88.languageIndex], "", 10, TextField.NUMERIC);
            this.backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.BACK, 1);
            this.append(this.dateField);
            this.append(this.typeChoice);
            // The currency choice appears only when more than one currency exists.
            if (this.selectionChoice != null) {
                this.append(this.selectionChoice);
            }
            this.append(this.keywordField);
            // The ticket field is created in every mode but shown only outside mode 2;
            // commandAction still reads it.
            if (mode != 2) {
                this.append(this.noteField);
            }
            // Exactly one action command for modes 0 and 1 and two for mode 2; other modes get
            // only Back.
            if (mode == 0) {
                this.firstActionCommand = new Command(Strings.searchText[S88.languageIndex], Command.ITEM, 1);
                this.addCommand(this.firstActionCommand);
            }
            else if (mode == 1) {
                this.secondActionCommand = new Command(Strings.orderText[S88.languageIndex], Command.ITEM, 1);
                this.addCommand(this.secondActionCommand);
            }
            else if (mode == 2) {
                this.thirdActionCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 1);
                this.fourthActionCommand = new Command(Strings.gridText[S88.languageIndex], Command.ITEM, 2);
                this.addCommand(this.thirdActionCommand);
                this.addCommand(this.fourthActionCommand);
            }
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
            // Input focus starts on the numbers field.
            midlet.getDisplay().setCurrentItem(this.keywordField);
        }
        catch (Exception ex) {}
    }

    /**
     * Back clears the form and returns to the start screen. Every other command reads all fields,
     * reports the account to AppState and opens the screen for that command.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            this.clearText();
            super.midlet.showStartScreen();
        }
        else {
            // The chosen date, formatted by HttpUtil, becomes the rawData sent with the request.
            final String formatDate = HttpUtil.formatDate(this.dateField.getDate());
            AppState.getInstance().onChannelSelected(super.account);
            // Choice index 0 means the bet date, and this becomes the bd/dd choice in the request.
            final boolean byBetDate = this.typeChoice.getSelectedIndex() == 0;
            // The choice is read on every press, so a changed selection takes effect.
            if (this.selectionChoice != null) {
                this.selectedValue = HttpUtil.getSelectedText(this.selectionChoice);
            }
            final String keyword = this.keywordField.getString().trim();
            final String note = this.noteField.getString().trim();
            if (command == this.firstActionCommand) {
                super.midlet.openResultBrowser(this, super.account, this.getTitle(), 0, this.selectedValue, formatDate, byBetDate, keyword, note, 1);
            }
            else if (command == this.secondActionCommand) {
                super.midlet.openResultBrowser(this, super.account, this.getTitle(), 1, this.selectedValue, formatDate, byBetDate, keyword, note, 1);
            }
            else if (command == this.thirdActionCommand) {
                super.midlet.openVoidListScreen(this, super.account, this.getTitle(), this.selectedValue, formatDate, byBetDate, keyword, note, 1);
            }
            else if (command == this.fourthActionCommand) {
                // History uses type 9, passes an empty string in the order-number slot and passes
                // the numbers after it, starting at page 1.
                super.midlet.openHistoryScreen(this, super.account, this.getTitle(), 9, this.selectedValue, formatDate, byBetDate, "", keyword, 1);
            }
        }
    }

    /**
     * After the parent's clearText, all command references are dropped.
     */
    protected final void clearText() {
        super.clearText();
        this.firstActionCommand = null;
        this.secondActionCommand = null;
        this.thirdActionCommand = null;
        this.fourthActionCommand = null;
        this.backCommand = null;
    }
}
