/*
 * Shows the outcome of submitting a bet. The constructor joins the entry lines into
 * newline-separated content and shows either a duplicate warning or a wait text. run() posts that
 * content; on an accepted order it stores the order id, may text the message to a returned number,
 * may open a print form, and saves the time and content in AppState for the next duplicate check.
 * voidCommand doubles as the send flag: run() returns at once when it is null, and the command is
 * added only after success. Back reopens the bet screen and keeps the entries only when the
 * submission failed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class BetResultScreen extends SmsComposer implements BackListener, Runnable
{
    private Command voidCommand = null;
    private String content = "";
    private Vector lines = null;
    private String mobileNo = null;
    /**
     * Starts true and becomes false only when the server answers "1"; both the display branch in
     * run() and the Back handler read it.
     */
    private boolean failed = true;
    private String currency = null;

    public BetResultScreen(S88 app, Account account, String title, Vector vEntry, String currency)
    {
        super(app, null, account, title);

        lines = vEntry;
        this.currency = currency;
        
        // Lines "12 A" and "34 B" give "12 A\n34 B\n", which the trim below turns into "12 A\n34
        // B".
        for (int i = 0; i < vEntry.size(); ++i)
        {
            content += ((String)vEntry.elementAt(i)) + "\n";
        }
        
        content = content.trim();
        
        try
        {
            long curTime = System.currentTimeMillis();
            // This is the elapsed time since the last accepted order, in whole seconds; a sync
            // 45000 ms ago gives 45.
            int seconds = (int)((curTime - AppState.getInstance().getLastSyncTime()) / 1000);
            
            // the same content was already submitted less than a minute ago
            if (seconds < 60 && content.equals(AppState.getInstance().getLastContent()))
            {
                // A duplicate within 60 seconds gets no void command, and run() does not send it.
                setLines("<r>" + Strings.duplicateBetText[S88.languageIndex] + "</r>");
            }
            else
            {
                // Creating the command here is what lets run() go ahead; in the duplicate branch
                // it stays null.
                setLines(Strings.waitText[S88.languageIndex]);
                voidCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 5);
            }
        }
        catch (Exception e)
        {
        }
    }

    public void commandAction(Command c, Displayable arg1)
    {
    	System.out.println("Button clicked !!!");
    	
        // The void receipt form gets the superclass text, the account, the order id and the mobile
        // number returned with the order, if any.
        if (c == voidCommand) {
        	System.out.println("It is void command");
        	
			voidCommand = null;
            super.app.openVoidReceiptForm(getText(), account, orderId, mobileNo);
        } 
        else if (c == backCommand)
        {
            voidCommand = null;
            System.out.println("[BetResultScreen] error : " + failed);
            // After a successful order the bet screen reopens with an empty list; after a failure
            // the same entries come back for correction.
            if (!failed)
                lines = new Vector();
            
            super.app.openBetScreen(account, lines, currency);
        }
        else
        {
            // Commands this screen does not own are handled by SmsComposer.
            super.commandAction(c, arg1);
        }
    }

    /**
     * Posts pid, currency and the URL-encoded content, then parses a ';'-separated reply whose
     * first field is "0" (error code in field 1) or "1" (order placed). Any other reply, or one
     * with a single field, is shown as received.
     */
    public void run()
    {
        // Resetting here keeps the outcome of an earlier run from carrying over.
        failed = true;
        if (voidCommand == null) return;
        
        // This is the message shown if an exception comes before any reply is read.
        String strSuccess = Strings.connectionErrorText[S88.languageIndex];
        
        try
        {
            // The body takes the form pid=<account code>&crc=<currency>&ct=<encoded content>, so
            // the newlines in the content become %0A and spaces become +.
            StringBuffer data = new StringBuffer("pid=");
            data.append(account.getCode());
            data.append("&crc=");
            data.append(currency);
            data.append("&ct=");
            data.append(TextUtil.urlEncode(content));
            
            StringBuffer buffer = new StringBuffer("https://");
            buffer.append(S88.getServerHost());
            buffer.append(Config.betPath);
            
            String result = HttpUtil.sendRequest(buffer.toString(), account, data.toString());
            strSuccess = result;
            
            System.out.println("[ACTUAL] result : " + result.trim());
            
            if (result == null || result.equals(""))
            {
                strSuccess = Strings.connectionErrorText[S88.languageIndex];
            }
            else
            {
                // The reply "1;77;Done" splits into three slices: order id "77", message "Done",
                // and no number or order info.
                Vector vSlices = new StringList(result.trim(), ';');
                
                // A reply with a single field is neither parsed nor replaced, so strSuccess keeps
                // the raw reply text.
                if (vSlices.size() > 1)
                {
                    String output = (String)vSlices.elementAt(0);
                    if ("0".equals(output) || "1".equals(output))
                    {
                        if (output.equals("1"))
                        {
                            // 1;order id;message[;mobile number[;order info]]
                            failed = false;
                            
                            System.out.println("(String) vResult.elementAt(1) :  " + (String)vSlices.elementAt(1));
                            orderId = (String)vSlices.elementAt(1);
                            
                            System.out.println("BetResult, orderId=" + orderId);
                            
                            System.out.println("(String)vResult.elementAt(2) :  " + (String)vSlices.elementAt(2));
                            strSuccess = (String)vSlices.elementAt(2);
                            
                            System.out.println("vResult.size() :  " + vSlices.size());
                            
                            if (vSlices.size() > 3)
                            {	                                
                                String mobileno = ((String)vSlices.elementAt(3)).trim();
                                
                                System.out.println("mobileno :  #" + mobileno + "#");                                

                                // A blank fourth field skips the SMS, and mobileNo stays null for
                                // the void form.
                                if (mobileno.length() > 0)
                                {
                                    mobileNo = mobileno;
                                    setText(mobileno);
                                    // SmsSender starts its own thread when it is constructed; the
                                    // "ORDER" type makes it report the send once the text has gone
                                    // out.
                                    new SmsSender(super.app, mobileno, strSuccess, this, account, "ORDER", orderId);
                                }
                            }

                            if (vSlices.size() > 4)
                            {                                
                            	System.out.println("((String)vResult.elementAt(4)).trim() :  #" + ((String)vSlices.elementAt(4)).trim() + "#");
                                
                                AppState.getInstance().setLastOrderInfo((String)vSlices.elementAt(4));
                            }
                            
                            // Printing happens only in the auto-print mode. A missing printer
                            // address shows an error, but the order still counts as successful.
                            if (Config.autoPrintMode.equals(super.app.getCurrentMode()))
                            {
                                String address = super.app.getPrinterAddress();
                                if (address != null && !address.equals(""))
                                {
                                    BluetoothPrintForm printForm = new BluetoothPrintForm(super.app, address, strSuccess, this);
                                    super.app.showDisplayable(printForm);
                                }
                                else
                                {
                                    HttpUtil.showError(super.app, Strings.printerMissingError[S88.languageIndex]);
                                }
                            }
                            
                            // These two values are what the constructor compares against to detect
                            // a resubmission within 60 seconds.
                            AppState.getInstance().setLastSyncTime(System.currentTimeMillis());
                            AppState.getInstance().setLastContent(content);
                        }
                        else
                        {
                            // For a "0" reply, field 1 is an error code; lookupText maps it to
                            // localized text and shows unknown codes as they are.
                            strSuccess = TextUtil.lookupText(((String)vSlices.elementAt(1)), S88.languageIndex);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            strSuccess = Strings.connectionErrorText[S88.languageIndex];
        }
        
        try {
            if (failed) {
                // failed is true for errors and unparsed replies, so this branch shows plain
                // messages; the branch below shows the accepted order.
                setWrappedText(strSuccess);
            } else {
                setLines(strSuccess.trim());
            }
            
            if (!failed)
            {
                // The void command is attached only here, so it cannot be chosen before an order
                // has been accepted.
                addCommand(voidCommand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release()
    {
        // With the command cleared, any later run() returns without sending.
        voidCommand = null;
    }
}
