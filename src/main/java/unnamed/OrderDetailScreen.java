/*
 * Loads one order from the server, shows its text, and then offers detail and void actions built
 * from the reply. run posts the order id. For kind 3 it uses the summary path and shows only the
 * message. For other kinds it stores bet rows, payment status and currency for commandAction to
 * use later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class OrderDetailScreen extends SmsComposer implements SecretListener, BackListener, Runnable {
    private Command detailCommand = null;
    private Command voidCommand = null;
    private Command closeCommand = null;
    private String message = null;
    private String betRows = null;
    private String paymentStatus = null;
    private String currency = null;
    /**
     * kind 3 selects the summary request and leaves out the detail and void commands.
     */
    private int kind;
    private String pendingText = null;

    public OrderDetailScreen(S88 midlet, BackListener parent, Account shop, String title, int mode, String orderId) {
        super(midlet, parent, shop, title);
        this.kind = mode;
        this.orderId = orderId;
        try {
            setLines(Strings.loadingText[S88.languageIndex]);
        } catch (Exception e) {
            
        }
    }

    public final void onSecretEntered(String secret) {
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == detailCommand) {
            // Bet rows are parsed before release, and the global currency is set before the bet
            // screen opens.
            Vector items = HttpUtil.parseOrderList(betRows);
            this.release();
            AppState.getInstance().setCurrency(currency);
            super.app.openBetScreen(super.account, items, currency);
        } else if (command == this.voidCommand) {
            // Payment status is checked again here; only "0" allows voiding, otherwise an error is
            // shown.
            if ("0".equals(paymentStatus)) {
                super.app.openVoidReceiptForm(super.listener, super.account, super.orderId, null, message);
                this.release();
            } else {
                HttpUtil.showError(super.app, Strings.cannotVoidText[S88.languageIndex]);
            }
        } else if (command == null) {
            this.release();
            super.app.showStartScreen();
        } else {
            super.commandAction(command, displayable);
        }
    }

    public final void run() {
        String url = null;
        message = Strings.requestFailedText[S88.languageIndex];

        try {
            url = "https://" + S88.getServerHost() + Config.orderDetailPath;
            if (this.kind == 3) {
                url = "https://" + S88.getServerHost() + Config.orderSummaryPath;
            }

            String postData = "orderId=" + super.orderId;

            String resultText = HttpUtil.sendRequest(url, super.account, postData);
            if (resultText == null || resultText.equals("")) {
                message = Strings.requestFailedText[S88.languageIndex];
            } else {
                StringList parts = new StringList(resultText, ';');
                // A success reply reads '1;orderId;message;betRows;paymentStatus;currency', or
                // '1;message' for kind 3. A single-part reply is shown as it is.
                if (parts.size() > 1) {
                    if (parts.elementAt(0).equals("1")) {
                        if (this.kind == 3) {
                            message = parts.getItem(1);
                        } else {
                            // The server's order id replaces the one passed in.
                            super.orderId = (String) parts.elementAt(1);
                            message = (String) parts.elementAt(2);
                            betRows = (String) parts.elementAt(3);
                            paymentStatus = (String) parts.elementAt(4);
                            currency = (String) parts.elementAt(5);
                        }
                    } else { // error
                        // On failure the second field is a message key, translated into the
                        // current language.
                        message = (String) parts.elementAt(1);
                        message = TextUtil.lookupText(message, S88.languageIndex);
                    }
                } else {
                    message = resultText;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = Strings.requestFailedText[S88.languageIndex];
        }

        // paymentStatus stays null for kind 3 or on failure, so focus is then off.
        applyFocus("1".equals(paymentStatus));

        if (this.kind != 3) {
            // Void is added only for payment status "0". Detail is added for every non-summary
            // kind, even after a failed request.
            if ("0".equals(paymentStatus)) {
                voidCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 6);
                addCommand(voidCommand);
            }

            detailCommand = new Command(Strings.detailLabel[S88.languageIndex], Command.ITEM, 7);
            addCommand(detailCommand);
        }

        this.setLines(message.trim());
    }

    protected final void release() {
        super.release();
        detailCommand = null;
        voidCommand = null;
        closeCommand = null;
    }
}
