/*
 * Fetches a page of transaction history from the server and lets the user browse it, either one
 * item per screen with detail and void actions or fifteen summaries per screen. run builds a POST
 * body from the constructor's filters, picks a URL by option and hands the reply to parseItems,
 * which fills items and calls showPage. Next and Previous first move pageIndex through the loaded
 * items. When those run out, they open a fresh screen for the neighbouring server page pageNo and
 * release this one. Commands are tracked in commandList so that each showPage replaces the whole
 * set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class HistoryResultScreen extends SmsComposer implements BackListener, Runnable {
    private Command nextCommand = null;
    private Command prevCommand = null;
    private Command detailCommand = null;
    private Command voidCommand = null;
    private String title = "";

    ////// request
    private String keyword = "0", content = "", date = "";
    /**
     * Chooses whether content is sent as bd or dd.
     */
    private boolean isBill = false;

    /**
     * pageSize is 1 or 15, set from the constructor's type argument.
     */
    private int option = 0, pageSize = 1;

    private String crc = null;
    private Vector items = null;
    private HistoryItem current = null;
    private int pageNo = 1; // page no
    private int pageIndex = 0; // it is to refer pageCount
    /**
     * maxPages is replaced by the second field of a successful reply, and it also decides when
     * Next is shown.
     */
    private int maxPages = 6, pageCount = 0;

    private PasswordForm2 dialog = null;

    /**
     * Holds the commands added through addCommand, so clearCommands removes exactly these.
     */
    private Vector commandList;

    public HistoryResultScreen(S88 midlet, BackListener parent, Account shop, String title, int option, String crc, String startDate, boolean isBill, String date, String keyword, int pageNo, int type) {
        super(midlet, parent, shop, title);

        System.out.println("HistoryResultScreen --> option : " + option);

        this.title = title;
        this.pageNo = pageNo;
        this.option = option;
        this.keyword = keyword;
        this.crc = crc;
        this.content = startDate;
        this.isBill = isBill;
        this.date = date;
        // type 0 shows one item per screen; any other value shows fifteen.
        this.pageSize = (type == 0 ? 1 : 15);

        try {
            setLines(Strings.loadingText[S88.languageIndex]);
            nextCommand = new Command(Strings.nextLabel[S88.languageIndex], Command.ITEM, 0);
            prevCommand = new Command(Strings.previousLabel[S88.languageIndex], Command.ITEM, 1);
            detailCommand = new Command(Strings.detailLabel[S88.languageIndex], Command.ITEM, 6);
            voidCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detail sets the item's currency globally before opening the bet screen with the details
     * split into lines. Void opens a password dialog showing the summary. That dialog's Back and
     * Confirm commands are also checked here.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == detailCommand) {
            AppState.getInstance().setCurrency(current.currency);
            StringList items = new StringList(current.details, '\n');
            super.app.openBetScreen(this.current.getShop(), items, current.currency);
            this.release();
        } else if (c == voidCommand) {
            dialog = new PasswordForm2(super.app, title, Strings.passwordPrompt[S88.languageIndex], this.current.summary, Strings.confirmLabel[S88.languageIndex], this);
            super.app.showForm(dialog);
        } else if (dialog != null && dialog.isBackCommand(c)) {
            dialog.reset();
            dialog = null;

            super.app.showDisplayable(this);
        } else if (dialog != null && dialog.isConfirmCommand(c)) {
            // Only a valid password leads to the void screen, which gets the item id and mobile
            // number.
            if (dialog.validateInput()) {
                super.app.openVoidScreen(super.listener, this.current.getShop(), current.id, this.current.mobileNo, false);
                this.release();
            }
        } else if (c == nextCommand) {
            // showPage(1) returns false once the loaded items are used up. The next server page is
            // then requested by opening a new screen with pageNo + 1, and this one is released.
            if (!showPage(1)) {
                super.app.openHistoryScreen(super.listener, super.account, this.title, option, this.crc, this.content, this.isBill, this.date, this.keyword, ++pageNo);
                this.release();
            }
        } else if (c == prevCommand) {
            // Stepping back before the first loaded page reopens the screen with pageNo - 1.
            if (!showPage(-1)) {
                super.app.openHistoryScreen(super.listener, super.account, this.title, option, this.crc, this.content, this.isBill, this.date, this.keyword, --pageNo);
                this.release();
            }
        } else {
            super.commandAction(c, d);
        }
    }

    /**
     * A successful reply has the form '1;maxPages;count;payload'. A count of zero shows
     * errorText8. Any other first field makes the second field a message key, which is looked up
     * for the current language. Any exception, including a non-numeric count, ends in
     * requestFailedText.
     */
    public final void run() {
        String url = null;
        boolean isError = false;
        String message = Strings.requestFailedText[S88.languageIndex];

        try {
            System.out.println("run option : " + option);

            // With isBill false the body starts with 'dd=' and the URL-encoded content; date, crc
            // and pageNo follow as dt, crc and idx.
            String postData = (this.isBill ? "bd=" + TextUtil.urlEncode(content) : "dd=" + TextUtil.urlEncode(content));
            postData += ("&dt=" + this.date);

            postData += ("&crc=" + this.crc);
            postData += "&idx=" + this.pageNo;
            switch (option) {
                case 9:
                case 10:
                case 11: {
                    url = "https://" + S88.getServerHost() + Config.historyPathOption9;
                    postData += ("&pn=" + keyword);
                    break;
                }

                case 3:
                case 4:
                case 5: {
                    url = "https://" + S88.getServerHost() + Config.historyPathOption3;
                    // For options 3 to 5, a keyword of "0" is sent as an empty pn value.
                    postData += ("&pn=" + (keyword.equals("0") ? "" : keyword));
                    break;
                }

                case 6:
                case 7:
                case 8: {
                    url = "https://" + S88.getServerHost() + Config.historyPathOption6;
                    postData += ("&pn=" + keyword);
                    break;
                }

                case 12: {
                    url = "https://" + S88.getServerHost() + Config.smsHistoryPath;
                    // Option 12 sends the keyword as sms instead of pn.
                    postData += ("&sms=" + this.keyword);
                    break;
                }
            }
            System.out.println("run option 2 : " + option);

            String response = HttpUtil.sendRequest(url, this.account, postData);
            if (response == null || response.equals("")) {
                isError = true;
            } else {
                StringList parts = new StringList(response, ';');
                if (parts.size() > 0) {
                    if (parts.elementAt(0).equals("1")) {
                        maxPages = Integer.parseInt(parts.getItem(1));
                        int count = Integer.parseInt(parts.getItem(2));
                        if (count > 0) {
                            message = parts.getItem(3);
                        } else {
                            message = Strings.errorText8[S88.languageIndex];
                            isError = true;
                        }
                    } else { // error
                        message = (String) parts.elementAt(1);
                        message = TextUtil.lookupText(message, S88.languageIndex);
                        isError = true;
                    }
                } else {
                    // A reply that splits into no parts is passed on as the item payload.
                    message = response;
                }
            }
        } catch (Exception e) {
            message = Strings.requestFailedText[S88.languageIndex];
            isError = true;
        }

        if (isError) {
            setLines(message);
        } else {
            this.parseItems(message);
        }
    }

    /**
     * Records each added command so clearCommands can remove it later.
     */
    public final void addCommand(Command cmd) {
        if (commandList == null) {
            commandList = new Vector();
        }
        super.addCommand(cmd);
        commandList.addElement(cmd);
    }

    /**
     * Needs commandList, which the first addCommand call creates.
     */
    private void clearCommands() {
        for (int i = 0; i < commandList.size(); i++) {
            this.removeCommand((Command) commandList.elementAt(i));
        }
        commandList.removeAllElements();
    }

    /**
     * Splits the payload on '@' into HistoryItem records and resets to the first local page.
     */
    private void parseItems(String response) {
        this.items = new Vector();
        StringList parts = new StringList(response, '@');
        for (int i = 0; i < parts.size(); i++) {
            items.addElement(new HistoryItem(this, parts.getItem(i)));
        }
        // Rounds up, with at least one page: 31 items at 15 per page give 2 + 1 = 3, 30 give 2 + 0
        // = 2, and 0 items give 0 + 1 = 1.
        pageCount = items.size() / pageSize + (items.size() >= pageSize && items.size() % pageSize <= 0 ? 0 : 1);
        pageIndex = 0;

        System.out.println("[History] Result Count: " + items.size() + " / " + pageSize + " = " + pageCount);

        this.showPage();
    }

    // moves one page back or forward; false when the loaded items hold no such page
    private boolean showPage(int step) {
        if (step < 0) {
            if (pageIndex <= 0) {
                return false;
            }
            pageIndex--;
        } else {
            // pageIndex is advanced before the bound check, so the caller gets false when it steps
            // past the last loaded page.
            pageIndex++;
            if (pageIndex >= pageCount) {
                System.out.println("currentPage=" + pageIndex + ", pageCount=" + pageCount);
                return false;
            }
        }
        this.showPage();
        return true;
    }

    /**
     * Renders the page at pageIndex and rebuilds the command set for it.
     */
    private void showPage() {
        if (pageSize == 1) {
            // In single-item mode, current is the shown item, and its id becomes the inherited
            // orderId.
            current = (HistoryItem) items.elementAt(pageIndex);
            setTitle(title + " (" + (pageIndex + 1) + "/" + items.size() + ")");
            // Status "1" sets the focus flag; status "0" later adds the void command.
            applyFocus("1".equals(current.status));
            setText(current.mobileNo);
            setLines(current.summary);
            super.orderId = current.id;
        } else {
            setTitle(title);
            String text = "";
            int startIndex = pageIndex * pageSize;
            // Clamps the last page. With 20 items, pageIndex 1 covers indices 15 to 19, shown as
            // 16/20 to 20/20.
            int endIndex = (startIndex + pageSize) > items.size() ? items.size() : (startIndex + pageSize);

            for (int i = 0, index = startIndex; (i < pageSize) && (index < endIndex); i++, index++) {
                System.out.println("Loop count=" + index);
                // current ends up as the last item shown on the page.
                current = (HistoryItem) items.elementAt(index);

                if (i > 0) {
                    text += "\n\n";
                }

                text += current.summary;
                text += "\n---" + (index + 1) + "/" + items.size() + "---";
            }

            applyFocus(false);
            setText("");
            setLines(text);
        }

        clearCommands();

        System.out.println("isShowNext? pageCount: " + pageCount + ", currentPage: " + pageIndex);
        // Next is also offered when pageCount reaches maxPages, so from the last local page it can
        // lead to the following server page.
        if (pageCount - pageIndex > 1 || pageCount >= maxPages) {
            this.addCommand(nextCommand);
        }

        // Previous stays available on the first local page when earlier server pages exist.
        if (pageIndex > 0 || pageNo > 1) {
            this.addCommand(prevCommand);
        }

        if (this.pageSize == 1) {
            this.addCommand(detailCommand);
            if ("0".equals(current.status)) {
                this.addCommand(voidCommand);
            }
        }

        this.addCommand(phoneCommand);
        this.addCommand(printCommand);
        this.addCommand(backCommand);
    }

    /**
     * After the base cleanup, drops the commands, items and any open password dialog.
     */
    protected final void release() {
        super.release();
        prevCommand = null;
        nextCommand = null;
        detailCommand = null;
        voidCommand = null;
        current = null;
        items = null;

        if (dialog != null) {
            dialog.reset();
            dialog = null;
        }
    }

}
