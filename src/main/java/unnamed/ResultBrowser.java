/*
 * Fetches one page of search results on a worker, splits the reply into ResultItem entries and
 * shows them one at a time on an SmsComposer screen. The constructor shows a loading text and
 * hands this screen to a ConnectionTask. run() sends the query and either opens an order summary
 * list, shows a message or calls loadResults. Next and Previous step through the loaded entries;
 * past either end they release this screen and reopen the browser for the adjacent page with the
 * same query. The commands offered depend on the entry's status and on resultType, and each move
 * away calls release() first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ResultBrowser extends SmsComposer implements SecretListener, Runnable {
    /**
     * Next and Previous are added only when there is somewhere to move, either within the page or
     * to an earlier page.
     */
    private Command nextCommand;
    private Command prevCommand;
    private Command orderCommand;
    /**
     * Offered for resultType 2 status "0" entries; it needs a password entry before the void
     * screen opens.
     */
    private Command voidCommand;
    /**
     * Offered for resultType 0 status "0" entries; it opens the void receipt form with the entry's
     * display text.
     */
    private Command voidFromSearchCommand;
    private Command extraCommand;
    private String title;
    private String label;
    /**
     * Set by onSecretEntered. While it is non-null the next void press proceeds and clears it, so
     * each void needs a new entry.
     */
    private String voidNote;
    private String numbers;
    private String orderNumber;
    private String rawData;
    private boolean buyFlag;
    private String currency;
    /**
     * 3 uses the index path with idx=1 and always expects summaries; 2 offers the password void
     * and no order command; 0 offers the receipt void.
     */
    private int resultType;
    private ConnectionTask loader;
    private String resultText;
    /**
     * One ResultItem per '@'-separated entry of the reply; it stays null until loadResults runs.
     */
    private Vector resultItems;
    private ResultItem currentItem;
    /**
     * pageNumber is the server page, which starts at 1 from SearchInputForm; pageIndex is the
     * 0-based position in resultItems.
     */
    private int pageNumber;
    private int pageIndex;
    /**
     * Every command added through addCommand, kept so clearCommands can remove exactly those.
     */
    private Vector addedCommands;

    /**
     * Fields get defaults first (empty title, page 1, buyFlag true) and are then overwritten by
     * the arguments. The commands are built in the current language, and a ConnectionTask given
     * this screen is started behind a loading text. Exceptions are swallowed, so the loading text
     * stays.
     */
    public ResultBrowser(S88 midlet, BackListener listener, Account account, String title, int resultType, String currency, String rawData, boolean buyFlag, String numbers, String orderNumber, int pageNumber) {
        super(midlet, listener, account, title);
        this.nextCommand = null;
        this.prevCommand = null;
        this.orderCommand = null;
        this.voidCommand = null;
        this.voidFromSearchCommand = null;
        this.extraCommand = null;
        this.title = "";
        this.label = null;
        this.voidNote = null;
        this.orderNumber = "";
        this.rawData = "";
        this.buyFlag = true;
        this.resultType = 0;
        this.loader = null;
        this.resultText = null;
        this.resultItems = null;
        this.currentItem = null;
        this.pageNumber = 1;
        this.pageIndex = 0;
        this.title = title;
        this.resultType = resultType;
        this.numbers = numbers;
        this.orderNumber = orderNumber;
        this.rawData = rawData;
        this.buyFlag = buyFlag;
        this.currency = currency;
        this.pageNumber = pageNumber;
        this.nextCommand = new Command(Strings.nextLabel[S88.languageIndex], Command.ITEM, 0);
        this.prevCommand = new Command(Strings.previousLabel[S88.languageIndex], Command.ITEM, 1);
        this.voidCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 6);
        this.voidFromSearchCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 6);
        // Priorities place Next and Previous ahead of void and order in the menu. The two void
        // commands differ only by identity.
        this.orderCommand = new Command(Strings.orderText[S88.languageIndex], Command.ITEM, 7);
        try {
            this.setLines(Strings.loadingText[S88.languageIndex]);
            this.loader = new ConnectionTask(this.app, this.title, this);
            this.loader.startWorker();
        } catch (Exception ex) {}
    }

    /**
     * Keeps the text from the password form; only whether it is null matters to commandAction.
     */
    public final void onSecretEntered(final String voidNote) {
        this.voidNote = voidNote;
    }

    /**
     * Dispatches by command identity, and each handled case returns. Order and both voids are
     * tested first, then null, Next and Previous; the rest go to SmsComposer.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.orderCommand) {
            // The codes are parsed before release(). The entry's currency is stored in AppState so
            // the bet screen opens in it.
            final Vector orderList = HttpUtil.parseOrderList(this.currentItem.codes);
            this.release();
            AppState.getInstance().setCurrency(this.currentItem.currency);
            this.app.openBetScreen(this.account, orderList, this.currentItem.currency);
            return;
        }
        if (command == this.voidCommand) {
            System.out.println("voidCommand clicked");
            // Any status other than "0" shows the cannot-void message and keeps this screen.
            if ("0".equals(this.currentItem.status)) {
                // The first press shows a PasswordForm with this screen as listener and
                // voidCommand as its command. Once a note is stored, the next press clears it and
                // opens the void screen for the entry's target.
                if (this.voidNote == null) {
                    final PasswordForm passwordForm = new PasswordForm(this.app, this, this.getTitle(), Strings.passwordPrompt[S88.languageIndex], this.voidCommand);
                    this.app.showDisplayable(passwordForm);
                }
                else {
                    this.voidNote = null;
                    this.release();
                    this.app.openVoidScreen(this.listener, this.account, this.currentItem.target, null, false);
                }
            }
            else {
                HttpUtil.showError(this.app, Strings.cannotVoidText[S88.languageIndex]);
            }
            return;
        }
        if (command == this.voidFromSearchCommand) {
            System.out.println("voidFromSearchCommand clicked");
            if ("0".equals(this.currentItem.status)) {
                // The void receipt form gets the entry's display text; currentItem survives
                // release(), so it can be read afterwards.
                this.release();
                this.app.openVoidReceiptForm(this.listener, this.account, this.currentItem.target, null, this.currentItem.displayText);
            }
            else {
                HttpUtil.showError(this.app, Strings.cannotVoidText[S88.languageIndex]);
            }
            return;
        }
        // A null command releases this screen and returns to the start screen.
        if (command == null) {
            this.release();
            this.app.showStartScreen();
            return;
        }
        if (command == this.nextCommand) {
            // Example: 4 entries at pageIndex 3; Next gives 4, which is not below 4, so the page
            // after pageNumber is requested.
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
                this.app.openResultBrowser(this.listener, this.account, this.getTitle(), this.resultType, this.currency, this.rawData, this.buyFlag, this.numbers, this.orderNumber, this.pageNumber);
            }
            return;
        }
        if (command == this.prevCommand) {
            boolean shown;
            // Example: at pageIndex 0 on page 3, Previous opens page 2; page 1 never offers
            // Previous at index 0.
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
                this.app.openResultBrowser(this.listener, this.account, this.getTitle(), this.resultType, this.currency, this.rawData, this.buyFlag, this.numbers, this.orderNumber, this.pageNumber);
            }
            return;
        }
        // Phone, print, back and anything else are handled by SmsComposer.
        super.commandAction(command, displayable);
    }

    /**
     * Sends the search request and turns the reply into the screen content. resultType 3, or
     * resultType 0 with a non-empty order number, expects order summaries instead of entries.
     */
    public final void run() {
        final boolean showSummaries = this.resultType == 3 || (this.resultType == 0 && !this.orderNumber.equals(""));
        // Starts as the failure text, so any path that sets nothing else shows that.
        this.resultText = Strings.requestFailedText[S88.languageIndex];
        int failed = 0;
        try {
            String url = new StringBuffer("https://").append(S88.getServerHost()).append(Config.findPath).toString();
            final StringBuffer sb = new StringBuffer("crc=");
            // Example: currency C, numbers 55, order number 9 and buyFlag false give
            // "crc=C&pn=55&no=9&dd=" followed by the URL-encoded date.
            sb.append(this.currency).append("&pn=").append(this.numbers).append("&no=").append(this.orderNumber);
            String params;
            if (this.buyFlag) {
                params = sb.append("&bd=").append(TextUtil.urlEncode(this.rawData)).toString();
            }
            else {
                params = sb.append("&dd=").append(TextUtil.urlEncode(this.rawData)).toString();
            }
            // For resultType 3 the index path is used and idx=1 is appended; no other parameter is
            // added here.
            if (this.resultType == 3) {
                url = new StringBuffer("https://").append(S88.getServerHost()).append(Config.indexFindPath).toString();
                params = new StringBuffer(String.valueOf(params)).append("&idx=1").toString();
            }
            String response = null;
            parseResponse: {
                // A null or empty response ends with the failure text and failed set.
                if ((response = HttpUtil.sendRequest(url, this.account, params)) != null) {
                    if (!response.equals("")) {
                        // response fields are separated by ';', the first one is the status
                        final Vector vStrings = new StringList(response, ';');
                        if (vStrings.size() > 0) {
                            // Status "1" is success. Any other status makes field 1 a key that
                            // lookupText turns into a message in the current language, which is
                            // shown as a failure.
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
                                    // The summary path releases this screen and returns before
                                    // setLines and goBack.
                                    this.release();
                                    this.app.openOrderSummaryList(this.listener, this.account, this.getTitle(), this.resultType, vCodes, vCommands);
                                    return;
                                }
                                // On success, field 1 is the '@'-separated entry data for
                                // loadResults.
                                this.resultText = (String)vStrings.elementAt(1);
                                break parseResponse;
                            }
                            else {
                                this.resultText = TextUtil.lookupText((String)vStrings.elementAt(1), S88.languageIndex);
                                failed = 1;
                                break parseResponse;
                            }
                        }
                        // With no fields after splitting, the raw response is used as entry data
                        // and not treated as a failure.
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
            // Failure shows the trimmed message; success parses the entries and shows the first
            // one.
            this.setLines(this.resultText.trim());
        }
        else {
            this.loadResults(this.resultText);
        }
        // Reached after both the message case and the entry case.
        this.goBack();
        System.out.println("Result Shown.");
    }

    /**
     * Records every command it adds, including the parent's phone, print and back commands, for
     * clearCommands.
     */
    public final void addCommand(final Command command) {
        if (this.addedCommands == null) {
            this.addedCommands = new Vector();
        }
        super.addCommand(command);
        this.addedCommands.addElement(command);
    }

    /**
     * Relies on addCommand having created addedCommands; it removes each recorded command and
     * empties the record.
     */
    private void clearCommands() {
        for (int i = 0; i < this.addedCommands.size(); ++i) {
            this.removeCommand((Command)this.addedCommands.elementAt(i));
        }
        this.addedCommands.removeAllElements();
    }

    /**
     * Example: data "x|...@y|...@z|..." yields 3 entries; pageIndex is reset to 0 before the first
     * one is shown.
     */
    private void loadResults(final String data) {
        this.resultItems = new Vector();
        final StringList list = new StringList(data, '@');
        for (int i = 0; i < list.size(); ++i) {
            this.resultItems.addElement(new ResultItem(this, list.getItem(i), (byte)0));
        }
        System.out.println(new StringBuffer("[Find] Result Count: ").append(this.resultItems.size()).toString());
        this.pageIndex = 0;
        this.showCurrentItem();
    }

    /**
     * Rebuilds the title, focus and command set for the entry at pageIndex, then shows its display
     * text.
     */
    private void showCurrentItem() {
        this.currentItem = (ResultItem)this.resultItems.elementAt(this.pageIndex);
        // Example: title "Search" at pageIndex 0 of 2 entries becomes "Search (1/2)".
        this.setTitle(new StringBuffer(String.valueOf(this.title)).append(" (").append(this.pageIndex + 1).append("/").append(this.resultItems.size()).append(")").toString());
        this.applyFocus("1".equals(this.currentItem.status));
        // Commands from the previous entry are removed before the new set is added.
        this.clearCommands();
        int size;
        if (this.resultItems != null) {
            size = this.resultItems.size();
        }
        else {
            size = 0;
        }
        System.out.println(new StringBuffer("isShowNext? pageCount: ").append(size).append(", currentPage: ").append(this.pageIndex).toString());
        // Next is offered only when a later entry is loaded: with 2 entries, index 0 gives 2 - 0 =
        // 2 and qualifies, while index 1 gives 1 and does not.
        if (size - this.pageIndex > 1) {
            this.addCommand(this.nextCommand);
        }
        if (this.pageIndex > 0 || this.pageNumber > 1) {
            this.addCommand(this.prevCommand);
        }
        // Only status "0" entries get a void command, and only for resultType 0 or 2.
        if ("0".equals(this.currentItem.status)) {
            if (this.resultType == 0) {
                this.addCommand(this.voidFromSearchCommand);
            }
            else if (this.resultType == 2) {
                this.addCommand(this.voidCommand);
            }
        }
        // resultType 2 never offers ordering.
        if (this.resultType != 2) {
            this.addCommand(this.orderCommand);
        }
        this.addCommand(super.phoneCommand);
        this.addCommand(super.printCommand);
        this.addCommand(super.backCommand);
        this.setLines(this.currentItem.displayText);
    }

    /**
     * Releases the parent, stops the loader and drops the command references. currentItem is kept
     * for callers that read it after release.
     */
    protected final void release() {
        super.release();
        this.loader.stopWorker();
        this.loader = null;
        this.orderCommand = null;
        this.voidCommand = null;
        this.voidFromSearchCommand = null;
        this.extraCommand = null;
    }
}
