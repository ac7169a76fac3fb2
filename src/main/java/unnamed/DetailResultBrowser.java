/*
 * Fetches one page of search results on a worker, splits the reply into DetailResultItem entries
 * and shows one entry at a time, with commands that depend on the entry's status and on
 * resultType. The constructor shows a loading text and hands this screen to a ConnectionTask.
 * run() builds the query and parses the ';'-separated reply, then either opens an order summary
 * list, shows a message or calls loadResults. Next and Previous move pageIndex within the loaded
 * entries; past either end they release this screen and open a new browser for the adjacent
 * pageNumber with the same query values. Each move to another screen calls release() first, which
 * stops the loader and drops the commands.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class DetailResultBrowser extends OptionScreen implements SecretListener, Runnable {
    /**
     * Next and Previous are added by showCurrentItem only when there is a later loaded entry, or
     * an earlier entry or page, to move to.
     */
    private Command nextCommand;
    private Command prevCommand;
    private Command orderCommand;
    /**
     * Added only for resultType 2 entries with status "0"; it asks for a password first and then
     * opens the void screen.
     */
    private Command voidCommand;
    /**
     * Added only for resultType 0 entries with status "0"; it opens the void receipt form with the
     * text on screen.
     */
    private Command voidFromSearchCommand;
    /**
     * Added for every status "0" entry; it starts the PasswordForm2 confirmation for the selected
     * entry.
     */
    private Command confirmCommand2;
    private Command label;
    private String title;
    private String spareText;
    /**
     * Set by onSecretEntered. A non-null value lets the next void press go through, and that press
     * clears it again, so each void needs a fresh entry.
     */
    private String voidNote;
    /**
     * numbers, orderNumber, rawData, buyFlag and currency go into the request built by run() and
     * are passed unchanged to the browser opened for another page.
     */
    private String numbers;
    private String orderNumber;
    private String rawData;
    private boolean buyFlag;
    private String currency;
    /**
     * Selects both the request and the commands: 3 uses the index path with idx=1 and always leads
     * to summaries, 2 offers the password void and no order command, and 0 offers the receipt
     * void.
     */
    private int resultType;
    private ConnectionTask loader;
    /**
     * Starts as the failure text and ends as either the item data passed to loadResults or the
     * message shown.
     */
    private String resultText;
    /**
     * One DetailResultItem per '@'-separated entry of the current page; it stays null until
     * loadResults runs.
     */
    private Vector resultItems;
    private DetailResultItem currentItem;
    /**
     * pageNumber is the server page, which SearchInputForm starts at 1; pageIndex is the 0-based
     * position in resultItems.
     */
    private int pageNumber;
    private int pageIndex;
    /**
     * Non-null only while a confirmation is open, so that commandAction can route that dialog's
     * back and confirm commands.
     */
    private PasswordForm2 confirmDialog;
    /**
     * Holds every command added through addCommand, so that clearCommands removes exactly those
     * before the next entry is shown.
     */
    private Vector addedCommands;

    /**
     * Stores the query values and builds the commands with labels in the current language. It then
     * shows the loading text and starts a ConnectionTask that is given this screen. Any exception
     * here is swallowed, which leaves the loading text on screen.
     */
    public DetailResultBrowser(final S88 midlet, final BackListener backListener, final Account account, final String title, final int resultType, final String currency, final String rawData, final boolean buyFlag, final String numbers, final String orderNumber, final int pageNumber) {
        super(midlet, backListener, account, title);
        this.nextCommand = null;
        this.prevCommand = null;
        this.orderCommand = null;
        this.voidCommand = null;
        this.voidFromSearchCommand = null;
        this.confirmCommand2 = null;
        this.label = null;
        this.spareText = null;
        this.voidNote = null;
        this.loader = null;
        this.resultText = null;
        this.resultItems = null;
        this.currentItem = null;
        this.pageIndex = 0;
        this.confirmDialog = null;
        this.title = title;
        this.resultType = resultType;
        this.numbers = numbers;
        this.orderNumber = orderNumber;
        this.rawData = rawData;
        this.buyFlag = buyFlag;
        this.currency = currency;
        this.pageNumber = pageNumber;
        // Lower priority values put Next and Previous ahead of void, confirm and order in the
        // command menu.
        this.nextCommand = new Command(Strings.nextLabel[S88.languageIndex], Command.ITEM, 0);
        this.prevCommand = new Command(Strings.previousLabel[S88.languageIndex], Command.ITEM, 1);
        this.voidCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 6);
        // Both void commands share a label and a priority; commandAction tells them apart only by
        // identity.
        this.voidFromSearchCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 6);
        this.confirmCommand2 = new Command(Strings.confirmLabel[S88.languageIndex], Command.ITEM, 7);
        this.orderCommand = new Command(Strings.orderText[S88.languageIndex], Command.ITEM, 8);
        try {
            this.setLines(Strings.loadingText[S88.languageIndex]);
            this.loader = new ConnectionTask(super.app, this.title, this);
            this.loader.startWorker();
        }
        catch (Exception ex) {}
    }

    /**
     * Keeps the text from the password form; commandAction only checks whether it is null.
     */
    public final void onSecretEntered(final String voidNote) {
        this.voidNote = voidNote;
    }

    /**
     * Dispatches by command identity. Order, void and void-from-search each return early. The
     * remaining cases form one if-else chain in which the confirmation dialog's commands are
     * tested before null, Next and Previous, and anything unmatched goes to OptionScreen.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.orderCommand) {
            // The codes are parsed before release(). The entry's currency is stored in AppState so
            // that the bet screen opens in that currency.
            final Vector orderList = HttpUtil.parseOrderList(this.currentItem.codes);
            this.release();
            AppState.getInstance().setCurrency(this.currentItem.currency);
            super.app.openBetScreen(super.account, orderList, this.currentItem.currency);
            return;
        }
        if (command == this.voidCommand) {
            System.out.println("voidCommand clicked");
            // Only status "0" entries can be voided; any other status shows the cannot-void
            // message and this screen stays.
            if ("0".equals(this.currentItem.status)) {
                // The first press, with no note stored, shows a PasswordForm that has this screen
                // as its listener and voidCommand as its command. After onSecretEntered has stored
                // a note, the next press clears the note and opens the void screen for the entry's
                // target.
                if (this.voidNote == null) {
                    super.app.showDisplayable(new PasswordForm(super.app, this, this.getTitle(), Strings.passwordPrompt[S88.languageIndex], this.voidCommand));
                }
                else {
                    this.voidNote = null;
                    this.release();
                    super.app.openVoidScreen(super.listener, super.account, this.currentItem.target, null, false);
                }
            }
            else {
                HttpUtil.showError(super.app, Strings.cannotVoidText[S88.languageIndex]);
            }
            return;
        }
        if (command == this.voidFromSearchCommand) {
            System.out.println("voidFromSearchCommand clicked");
            if ("0".equals(this.currentItem.status)) {
                // The shown text (without the "^" pay values) is read before release(), which drops it.
                final String shownText = this.getText();
                this.release();
                super.app.openVoidReceiptForm(super.listener, super.account, this.currentItem.target, null, shownText);
            }
            else {
                HttpUtil.showError(super.app, Strings.cannotVoidText[S88.languageIndex]);
            }
            return;
        }
        if (command == this.confirmCommand2) {
            // Confirmation starts only if the selected value passes isValidNumber; otherwise the
            // press does nothing.
            if (super.isValidNumber(super.selectedValue())) {
                this.confirmDialog = new PasswordForm2(super.app, this.title, Strings.passwordPrompt[S88.languageIndex], super.selectedKey(), Strings.confirmLabel[S88.languageIndex], this);
                super.app.showDisplayable(this.confirmDialog);
            }
        }
        else if (this.confirmDialog != null && this.confirmDialog.isBackCommand(command)) {
            // Resetting and dropping the dialog stops later presses from being routed to it, and
            // this screen is shown again.
            this.confirmDialog.reset();
            this.confirmDialog = null;
            super.app.showDisplayable(this);
        }
        else if (this.confirmDialog != null && this.confirmDialog.isConfirmCommand(command)) {
            // If validateInput fails, the dialog stays open and nothing is submitted.
            if (this.confirmDialog.validateInput()) {
                super.submitSelection();
            }
        }
        else if (command == null) {
            // A null command leaves for the start screen after releasing this one.
            this.release();
            super.app.showStartScreen();
        }
        else if (command == this.nextCommand) {
            // Example: with 3 entries at pageIndex 2, Next makes it 3, which is not below 3, so
            // the page after pageNumber is requested.
            ++this.pageIndex;
            boolean shown;
            if (this.pageIndex < this.resultItems.size()) {
                this.showCurrentItem();
                shown = true;
            }
            else {
                System.out.println(new StringBuffer("currentPage=").append(this.pageIndex).append(", vResult.size()=").append(this.resultItems.size()).toString());
                shown = false;
            }
            if (!shown) {
                // past the last loaded item: request the next page
                this.pageNumber += 1;
                this.release();
                super.app.openResultBrowser(super.listener, super.account, this.getTitle(), this.resultType, this.currency, this.rawData, this.buyFlag, this.numbers, this.orderNumber, this.pageNumber);
            }
        }
        else if (command == this.prevCommand) {
            boolean shown;
            // Example: at pageIndex 0 on page 2, Previous requests page 1; on page 1 it is not
            // offered, because showCurrentItem adds it only when pageIndex > 0 or pageNumber > 1.
            if (this.pageIndex > 0) {
                --this.pageIndex;
                this.showCurrentItem();
                shown = true;
            }
            else {
                shown = false;
            }
            if (!shown) {
                // before the first loaded item: request the previous page
                this.pageNumber -= 1;
                this.release();
                super.app.openResultBrowser(super.listener, super.account, this.getTitle(), this.resultType, this.currency, this.rawData, this.buyFlag, this.numbers, this.orderNumber, this.pageNumber);
            }
        }
        else {
            // Phone, print, back and any other command go to OptionScreen.
            super.commandAction(command, displayable);
        }
    }

    /**
     * Runs the search request and turns the reply into what is shown. resultType 3, or resultType
     * 0 with a non-empty order number, expects a summary list instead of entries.
     */
    public final void run() {
        final boolean showSummaries = this.resultType == 3 || (this.resultType == 0 && !this.orderNumber.equals(""));
        // The failure text is the default, so any path that sets nothing else shows it.
        this.resultText = Strings.requestFailedText[S88.languageIndex];
        int failed = 0;
        try {
            String url = new StringBuffer("https://").append(S88.getServerHost()).append(Config.findPath).toString();
            final StringBuffer sb = new StringBuffer("crc=");
            // Example: with currency C, numbers 123, an empty order number and buyFlag set, the
            // query is "crc=C&pn=123&no=&bd=" followed by the URL-encoded date and then "&vr=1".
            sb.append(this.currency).append("&pn=").append(this.numbers).append("&no=").append(this.orderNumber);
            String params;
            if (this.buyFlag) {
                params = sb.append("&bd=").append(TextUtil.urlEncode(this.rawData)).toString();
            }
            else {
                params = sb.append("&dd=").append(TextUtil.urlEncode(this.rawData)).toString();
            }
            // resultType 3 swaps the path for the index path and adds idx=1 to the same query.
            if (this.resultType == 3) {
                url = new StringBuffer("https://").append(S88.getServerHost()).append(Config.indexFindPath).toString();
                params = new StringBuffer(String.valueOf(params)).append("&idx=1").toString();
            }
            final String fullParams = new StringBuffer(String.valueOf(params)).append("&vr=1").toString();
            String response = null;
            parseResponse: {
                // A null or empty response falls through to the failure text with failed set.
                if ((response = HttpUtil.sendRequest(url, super.account, fullParams)) != null) {
                    if (!response.equals("")) {
                        // response fields are separated by ';', the first one is the status
                        final Vector vStrings = new StringList(response, ';');
                        if (vStrings.size() > 0) {
                            // A status of "1" means success. Any other status makes field 1 a key
                            // that lookupText turns into a message in the current language, and
                            // that message is shown as a failure.
                            if (vStrings.elementAt(0).equals("1")) {
                                if (showSummaries) {
                                    // summaries are separated by '@', each one is a code '*' command pair
                                    final Vector vStrings2 = new StringList((String)vStrings.elementAt(2), '@');
                                    System.out.println(new StringBuffer("Order Summaries Found: ").append(vStrings2.size()).toString());
                                    final Vector<Object> vCodes = new Vector<Object>();
                                    final Vector<Object> vCommands = new Vector<Object>();
                                    for (int i = 0; i < vStrings2.size(); ++i) {
                                        final String summary;
                                        if (!(summary = (String)vStrings2.elementAt(i)).equals("")) {
                                            final StringList list = new StringList((String)vStrings2.elementAt(i), '*');
                                            vCodes.addElement(list.elementAt(0));
                                            vCommands.addElement(list.elementAt(1));
                                        }
                                    }
                                    // The summary path releases this screen and returns, so
                                    // neither setLines nor goBack runs.
                                    this.release();
                                    super.app.openOrderSummaryList(super.listener, super.account, this.getTitle(), this.resultType, vCodes, vCommands);
                                    return;
                                }
                                // On success, field 1 holds the '@'-separated entries later parsed
                                // by loadResults.
                                this.resultText = (String)vStrings.elementAt(1);
                                break parseResponse;
                            }
                            else {
                                this.resultText = TextUtil.lookupText((String)vStrings.elementAt(1), S88.languageIndex);
                                failed = 1;
                                break parseResponse;
                            }
                        }
                        // If splitting yields no fields, the raw response is kept and treated as
                        // item data, not as a failure.
                        this.resultText = response;
                        break parseResponse;
                    }
                }
                this.resultText = Strings.requestFailedText[S88.languageIndex];
                failed = 1;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.resultText = Strings.requestFailedText[S88.languageIndex];
            failed = 1;
        }
        if (failed != 0) {
            // A failure shows only the trimmed message; success builds the entries and shows the
            // first one.
            super.setLines(this.resultText.trim());
        }
        else {
            this.loadResults(this.resultText);
        }
        // Runs after both the message case and the entry case.
        super.goBack();
        System.out.println("Result Shown.");
    }

    /**
     * Records each command as it is added, including the phone, print and back commands from the
     * parent, so clearCommands can remove them all.
     */
    public final void addCommand(final Command command) {
        if (this.addedCommands == null) {
            this.addedCommands = new Vector();
        }
        super.addCommand(command);
        this.addedCommands.addElement(command);
    }

    /**
     * Relies on addCommand having created addedCommands; it removes each recorded command from the
     * screen and then empties the record.
     */
    private void clearCommands() {
        for (int i = 0; i < this.addedCommands.size(); ++i) {
            this.removeCommand((Command)this.addedCommands.elementAt(i));
        }
        this.addedCommands.removeAllElements();
    }

    /**
     * Example: data "a|...@b|..." yields 2 entries. pageIndex is reset to 0 so the first entry is
     * shown.
     */
    private void loadResults(final String data) {
        this.resultItems = new Vector();
        final StringList list = new StringList(data, '@');
        for (int i = 0; i < list.size(); ++i) {
            this.resultItems.addElement(new DetailResultItem(this, list.getItem(i), (byte)0));
        }
        System.out.println(new StringBuffer("[Find] Result Count: ").append(this.resultItems.size()).toString());
        this.pageIndex = 0;
        this.showCurrentItem();
    }

    /**
     * Rebuilds the title, the focus and the whole command set for the entry at pageIndex, then
     * shows its text.
     */
    private void showCurrentItem() {
        this.currentItem = (DetailResultItem)this.resultItems.elementAt(this.pageIndex);
        // Example: title "Find" at pageIndex 1 of 3 entries becomes "Find (2/3)".
        this.setTitle(new StringBuffer(String.valueOf(this.title)).append(" (").append(this.pageIndex + 1).append("/").append(this.resultItems.size()).append(")").toString());
        // The focus depends on whether the entry's status is "1".
        super.applyFocus("1".equals(this.currentItem.status));
        // Old commands are removed first so that commands from the previous entry do not remain.
        this.clearCommands();
        int size;
        if (this.resultItems != null) {
            size = this.resultItems.size();
        }
        else {
            size = 0;
        }
        System.out.println(new StringBuffer("isShowNext? pageCount: ").append(size).append(", currentPage: ").append(this.pageIndex).toString());
        // Example: with 3 entries, pageIndex 1 gives 3 - 1 = 2, so Next is added; pageIndex 2
        // gives 1, so it is not.
        if (size - this.pageIndex > 1) {
            this.addCommand(this.nextCommand);
        }
        if (this.pageIndex > 0 || this.pageNumber > 1) {
            this.addCommand(this.prevCommand);
        }
        // Void and confirm are only offered for status "0"; which void depends on resultType, and
        // types other than 0 and 2 get confirm alone.
        if ("0".equals(this.currentItem.status)) {
            if (this.resultType == 0) {
                this.addCommand(this.voidFromSearchCommand);
            }
            else if (this.resultType == 2) {
                this.addCommand(this.voidCommand);
            }
            this.addCommand(this.confirmCommand2);
        }
        // resultType 2 never offers ordering again.
        if (this.resultType != 2) {
            this.addCommand(this.orderCommand);
        }
        this.addCommand(super.phoneCommand);
        this.addCommand(super.printCommand);
        this.addCommand(super.backCommand);
        // Shows the entry's text and hands its target to OptionScreen through orderId.
        super.setLines(this.currentItem.displayText);
        super.orderId = this.currentItem.target;
    }

    /**
     * Releases the parent, stops the loader and drops the commands and any open confirmation
     * dialog. currentItem is kept, so callers can still read it after release.
     */
    protected final void release() {
        super.release();
        this.loader.stopWorker();
        this.loader = null;
        this.orderCommand = null;
        this.voidCommand = null;
        this.voidFromSearchCommand = null;
        this.confirmCommand2 = null;
        this.label = null;
        if (this.confirmDialog != null) {
            this.confirmDialog.reset();
            this.confirmDialog = null;
        }
    }
}
