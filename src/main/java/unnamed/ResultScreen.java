/*
 * Fetches a list of voidable transactions and shows one entry per screen, with a key button and a
 * password prompt for voiding the current entry. run posts the search filters. parseResults turns
 * the '@'-separated payload into ResultItem2 entries, and showCurrentPage displays one entry and
 * rebuilds the commands. currentPage indexes the loaded entries, while pageIndex is the server
 * page. Stepping past the loaded entries opens a new screen for the neighbouring server page and
 * releases this one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ResultScreen extends TextScreen implements SecretListener, Runnable {
    private Command nextCommand = null;
    private Command prevCommand = null;
    private Command voidCommand = null;

    private Command cancelCommand = null;

    private Account parentInfo;
    private String title = "";
    private String numbers = "";
    private String ticketNo = "";
    private String billData = "";
    private boolean useBillMode = true;
    private String crc = null;
    private String response = null;
    private Vector results = null;

    private ResultItem2 currentResult = null;

    /**
     * Server page number; values above 1 keep Previous available on the first entry.
     */
    private int pageIndex = 1;
    /**
     * Index into results of the entry on screen.
     */
    private int currentPage = 0;
    private String lastError = null;
    /**
     * Commands added through addCommand, removed together by clearCommands.
     */
    private Vector commandList;

    public ResultScreen(S88 midlet, BackListener parent, Account parentInfo, String title, String crc, String billInfo, boolean useBill, String numbers, String ticketNo, int pageIndex) {
        super(midlet, parent, title, Strings.voidLabel[S88.languageIndex]);
        this.crc = crc;
        this.title = title;
        this.billData = billInfo;
        this.useBillMode = useBill;
        this.numbers = numbers;
        this.ticketNo = ticketNo;
        this.parentInfo = parentInfo;
        this.pageIndex = pageIndex;
        this.nextCommand = new Command(Strings.nextLabel[S88.languageIndex], Command.ITEM, 0);
        this.prevCommand = new Command(Strings.previousLabel[S88.languageIndex], Command.ITEM, 1);

        this.voidCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 6);
        try {
            setLines(Strings.loadingText[S88.languageIndex]);
        } catch (Exception e) {
            
        }
    }

    public final void onSecretEntered(String text) {
    }

    /**
     * Shows this screen again when a child screen returns.
     */
    public final void goBack() {
        super.app.showDisplayable(this);
    }

    /**
     * Keys 2 and 8 are checked before game actions, so they open the void prompt even on handsets
     * that map them to UP or DOWN. Other UP and DOWN keys go to the base class, and every other
     * key opens the prompt.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM2: {
                showConfirmDialog();
                break;
            }

            default: {
                int gameAction = getGameAction(keyCode);
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.DOWN: {
                        super.keyPressed(keyCode);
                        break;
                    }

                    default: {
                        showConfirmDialog();
                    }
                }
            }
        }
    }

    private void showConfirmDialog() {
        // The prompt appears only for an entry with status "0", and it is given voidCommand.
        if (currentResult != null && "0".equals(currentResult.status)) {
            PasswordForm passwordScreen = new PasswordForm(super.app, this,
                    getTitle(),
                    Strings.passwordPrompt[S88.languageIndex],
                    voidCommand);
            super.app.showForm(passwordScreen);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        // Opens the void screen for the current entry's reference and releases this screen.
        if (c == voidCommand) {
            super.app.openVoidScreen(super.listener, parentInfo, currentResult.reference, null, false);
            release();
        } else if (c == null) {
            release();
            super.app.showStartScreen();
        } else if (c == nextCommand) {
            // When no further loaded entry exists, the next server page is opened with pageIndex +
            // 1.
            if (!this.showCurrentPage(1)) {
                this.app.openVoidListScreen(super.listener, parentInfo, getTitle(), crc, billData, useBillMode, numbers, ticketNo, ++pageIndex);
                this.release();
            }
        } else if (c == prevCommand) {
            if (!this.showCurrentPage(-1)) {
                this.app.openVoidListScreen(super.listener, parentInfo, getTitle(), crc, billData, useBillMode, numbers, ticketNo, --pageIndex);
                release();
            }
        } else {
            super.commandAction(c, d);
        }
    }

    /**
     * A success reply has the form '1;payload'. Any other first field makes the second field a
     * message key, translated for the current language. A reply with at most one ';' part is
     * passed to parseResults unchanged.
     */
    public final void run() {
        boolean hasError = false;
        String resultText = Strings.requestFailedText[S88.languageIndex];

        try {
            StringBuffer url = (new StringBuffer()).append("https://")
                               .append(S88.getServerHost()).append(Config.voidListPath)
                               .append("");
            String postData = "crc=" + crc +
                              "&pn=" + numbers +
                              "&no=" + ticketNo;

            // useBillMode decides whether billData goes out as bd or dd, URL-encoded either way.
            if (useBillMode) {
                postData += "&bd=" + TextUtil.urlEncode(billData);
            } else {
                postData += "&dd=" + TextUtil.urlEncode(billData);
            }

            resultText = HttpUtil.sendRequest(url.toString(), parentInfo, postData);
            if (resultText == null || resultText.equals("")) {
                hasError = true;
                resultText = Strings.requestFailedText[S88.languageIndex];
            } else {
                StringList parts = new StringList(resultText, ';');
                if (parts.size() > 1) {
                    if (parts.elementAt(0).equals("1")) {
                        resultText = (String) parts.elementAt(1);
                    } else { // error
                        resultText = (String) parts.elementAt(1);
                        resultText = TextUtil.lookupText(resultText, S88.languageIndex);
                        hasError = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultText = Strings.requestFailedText[S88.languageIndex];
            hasError = true;
        }

        if (hasError) {
            setLines(resultText.trim());
        } else {
            this.parseResults(resultText);
        }
    }

    /**
     * Records each command so clearCommands can remove exactly these later.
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
     * Keeps only records with exactly six '|' fields: reference, partner transaction id, bank,
     * status, amount and status message. Other records are skipped.
     */
    private void parseResults(String response) {
        results = new Vector();

        StringList items = new StringList(response, '@');
        for (int i = 0; i < items.size(); i++) {
            StringList parts = new StringList(items.getItem(i), '|');

            if (parts.size() == 6) {
                results.addElement(new ResultItem2(this, parts.getItem(0),
                        parts.getItem(1),
                        parts.getItem(2),
                        parts.getItem(3),
                        parts.getItem(4),
                        parts.getItem(5)));
            }
        }
        System.out.println("[Void] Result Count: " + results.size());
        currentPage = 0;

        // A reply without entries (such as an error text without ';') is shown as it is.
        if (results.isEmpty()) {
            setLines(response.trim());
            return;
        }
        this.showCurrentPage(0);
    }

    /**
     * index is -1, 0 or 1, and 0 redraws the first entry after parsing. Returns false for a step
     * before the first entry or past the last loaded entry; in the latter case currentPage is
     * incremented first.
     */
    private boolean showCurrentPage(int index) {
        if (index == -1 && currentPage <= 0) {
            return false;
        } else if (index == 1 && currentPage + 1 >= results.size()) {
            currentPage++;
            System.out.println("currentPage=" + currentPage + ", vResult.size()=" + results.size());
            return false;
        } else {
            this.currentPage = this.currentPage + index;
        }

        currentResult = (ResultItem2) results.elementAt(currentPage);
        this.setTitle(title + " (" + (currentPage + 1) + "/" + results.size() + ")");

        // Status "1" sets the focus flag; only status "0" enables the key button.
        this.applyFocus("1".equals(currentResult.status));

        clearCommands();

        int pageCount = 0;

        if (results != null) {
            pageCount = results.size();
        }

        System.out.println("isShowNext? pageCount: " + pageCount +
                ", currentPage: " + currentPage);
        // With 3 results and currentPage 1, 3 - 1 = 2 > 1, so Next is shown; at currentPage 2 it
        // is not.
        if (pageCount - currentPage > 1) {
            addCommand(this.nextCommand);
        }

        // Previous is kept on the first entry when earlier server pages exist.
        if (currentPage > 0 || pageIndex > 1) {
            addCommand(this.prevCommand);
        }

        addCommand(this.backCommand);

        keyButton.setText("");
        keyButton.setEnabled("0".equals(currentResult.status));

        this.setLines(currentResult.text);

        return true;
    }

    protected final void release() {
        super.release();
        cancelCommand = null;
    }

    /**
     * Voids only an entry with status "0"; for any other status it shows cannotVoidText instead.
     */
    protected final void onSubmit() {
        System.out.println("voidCommand clicked");
        if ("0".equals(currentResult.status)) {
            super.app.openVoidScreen(listener, parentInfo, currentResult.reference, null, false);
            release();
        } else {
            HttpUtil.showError(super.app, Strings.cannotVoidText[S88.languageIndex]);
        }
    }

}
