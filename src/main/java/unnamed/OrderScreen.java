/*
 * Shows the outcome of an order after sending its order id and code to the server, then offers
 * void and pay actions. run, as a Runnable, fills the screen from the parsed response, may start
 * an SMS receipt and a Bluetooth print, and records the latest order info in AppState.
 * commandAction routes void to a receipt form, pay through a password confirmation dialog into
 * OptionScreen.submitSelection, and back to the parent or a new bet screen. release clears only
 * this class's commands and dialog, so the inherited text list stays readable.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class OrderScreen extends OptionScreen implements Runnable
{

    /**
     * Void and pay are added to the screen only after a successful response in run.
     */
    private Command voidCommand = null;

    private Command payCommand = null;

    /**
     * Kept as the title of the pay confirmation dialog.
     */
    private String orderName = null;

    private String vrpCode = null;

    /**
     * Receipt number from the response, passed on when voiding; stays null if the response carried
     * none.
     */
    private String mobileNo = null;

    /**
     * Non-null only while the pay confirmation is open; commandAction uses it to recognise that
     * dialog's commands.
     */
    private PasswordForm2 confirmDialog = null;

    public OrderScreen(S88 app, BackListener listener, Account account,
            String title, String oi, String vrp)
    {
        super(app, listener, account, title);

        orderName = title;
        this.orderId = oi;
        vrpCode = vrp;

        try
        {
            voidCommand = new Command(
                Strings.voidLabel[S88.languageIndex], Command.ITEM, 5);

            payCommand = new Command(
                Strings.payLabel[S88.languageIndex], Command.ITEM, 6);

        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void run()
    {
        String result = "";
        // belotto stays true unless the server reports status "1". True shows result as wrapped
        // text; false shows it line by line and adds void and pay.
        boolean belotto = true;

        try
        {
            // Body carries the order id and code as form fields, sent with the account to the pay
            // path on the current server host.
            String body = "oi=" + orderId + "&vrp=" + vrpCode;
            result = HttpUtil.sendRequest("https://" + S88.getServerHost() + Config.payPath, account, body);
            System.out.println("[ACTUAL] result : " + result.trim());

            if (result == null || result.equals(""))
            {
                result = Strings.noResponseError[S88.languageIndex];
            }
            else
            {
                // Response fields are ';'-separated: status, then order id or message key, receipt
                // text, optional mobile number and optional last-order info.
                StringList vResult = new StringList(result.trim(), ';');

                if (vResult.size() > 1)
                {
                    String response = (String) vResult.elementAt(0);

                    // A single field, or a status other than "0" or "1", leaves the raw response
                    // as the message shown below.
                    if ("0".equals(response) || "1".equals(response))
                    {
                        if (response.equals("1"))
                        {
                            belotto = false;
                            System.out.println("(String) vResult.elementAt(1) :  " + ((String) vResult.elementAt(1)));
                            // The server's order id replaces the one passed in, so void, pay and
                            // the SMS receipt all use the new id.
                            orderId = (String) vResult.elementAt(1);
                            System.out.println("BetResult, orderId=" + orderId);

                            System.out.println("(String)vResult.elementAt(2) :  " + ((String)vResult.elementAt(2)));
                            result = (String)vResult.elementAt(2);
                            // Receipt kept in a final local for the SMS sender and print form,
                            // since result is reused for display below.
                            final String text = result;
                            System.out.println("vResult.size() :  " + vResult.size());
                            if(vResult.size() > 3){
                                String mobileno = ((String)vResult.elementAt(3)).trim();
                                System.out.println("mobileno :  #" + mobileno +"#");

                                // A blank fourth field leaves mobileNo null and sends no SMS.
                                // Otherwise the number fills the input field and an SMS tagged
                                // "ORDER" is started.
                                if(mobileno.length() > 0){
                                    mobileNo = mobileno;

                                    setText(mobileNo);
                                    new SmsSender(app, mobileNo, text,
                                        this, account, "ORDER", orderId);
                                }
                            }

                            if(vResult.size() > 4){
                                System.out.println("((String)vResult.elementAt(4)).trim() :  #" + ((String)vResult.elementAt(4)).trim() +"#");
                                AppState.getInstance().setLastOrderInfo((String) vResult.elementAt(4));
                            }

                            // Printing happens only in the configured auto-print mode; a missing
                            // printer shows an error, but the result is still displayed below.
                            if (Config.autoPrintMode.equals(app.getCurrentMode()))
                            {
                                // Ensure printer is specified.
                                String printerAddress = app.getPrinterAddress();

                                if (printerAddress == null || printerAddress.equals(""))
                                {
                                    HttpUtil.showError(app, Strings.printerMissingError[S88.languageIndex]);
                                }

                                else
                                {
                                    BluetoothPrintForm form = new BluetoothPrintForm(app, printerAddress, text, this);
                                    app.showForm(form);
                                }
                            }
                        }

                        else
                        {
                            // Status "0" means field 1 is a message key, translated for the
                            // current language.
                            result = TextUtil.lookupText( (String) vResult.elementAt(1), S88.languageIndex);
                        }
                    }
                }
            }
        }

        catch (Exception e)
        {
            // Any exception in the request or parsing replaces the message with the
            // processing-failed text; belotto may already be false if the failure came after
            // status "1".
            e.printStackTrace();
            result = Strings.processingFailedText[S88.languageIndex];
        }

        // The display step runs after a failure too, so the screen shows some message either way.
        try
        {
            // Display result from server on the form.
            if (belotto)
            {
                setWrappedText(result);
            }

            else
            {
                setLines(result.trim());
            }

            if (!belotto)
            {

                // Offer the void and pay actions.
                addCommand(voidCommand);
                addCommand(payCommand);
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        System.out.println("Button clicked !!!");
        if (command == voidCommand)
        {
            System.out.println("It is void command");
            // This class's release leaves the item list in place, so getText below still reads the
            // receipt text.
            release();
            app.openVoidReceiptForm(getText(), account, orderId, mobileNo);
        }

        else if (command == payCommand)
        {
            // selectedValue reports a missing values array itself; a selected line with no number
            // is rejected without a message.
            if (isValidNumber(selectedValue()))
            {
                // The dialog gets this screen as its listener, so its commands come back here and
                // are matched by the branches below.
                confirmDialog = new PasswordForm2(app, orderName,
                        Strings.passwordPrompt[S88.languageIndex],
                        selectedKey(), Strings.confirmLabel[S88.languageIndex],
                        this);

                app.showForm(confirmDialog);
            }
        }

        else if (confirmDialog != null && confirmDialog.isBackCommand(command))
        {
            // Back from the dialog resets and discards it, then reshows this screen.
            confirmDialog.reset();
            confirmDialog = null;
            app.showDisplayable(this);
        }

        else if (confirmDialog != null && confirmDialog.isConfirmCommand(command))
        {
            if (confirmDialog.validateInput())
            {
                // Valid input submits the selected number, which releases this screen and opens a
                // new order screen for the same order id.
                submitSelection();
            }
        }

        else if (command == backCommand)
        {
            release();

            // When there is parent form, go back to it.
            if (listener != null)
            {
                listener.goBack();
            }

            else
            {
                // With no parent screen, a bet screen opens with an empty list and the stored
                // currency.
                String currency = AppState.getInstance().getCurrency();
                app.openBetScreen(account, new Vector(), currency);
            }
        }

        else
        {
            // Phone, print and SMS confirm are handled by SmsScreen.
            super.commandAction(command, displayable);
        }
    }

    /**
     * Overrides SmsScreen.release without calling it, so the input and list stay alive; the dialog
     * is reset before it is dropped.
     */
    public final void release()
    {
        voidCommand = null;
        payCommand = null;

        if (confirmDialog != null)
        {
            confirmDialog.reset();
            confirmDialog = null;
        }
    }

}
