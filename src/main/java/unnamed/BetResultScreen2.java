/*
 * Shows the outcome of sending an order. The constructor joins the entered rows into one
 * newline-separated order text and, unless the same text was accepted less than 60 seconds
 * earlier, shows a loading text and creates the void and pay commands. run posts the order over
 * HTTP and parses a semicolon-separated reply. On status "1" it shows the reply message, keeps the
 * order id, may start an SMS and Bluetooth printing, and records the time and text in AppState for
 * the duplicate check. Otherwise it shows an error text. commandAction routes void, pay, the
 * payment form's back and confirm, and back, which reopens the bet screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class BetResultScreen2 extends OptionScreen
        implements Runnable
{
  /**
   * Stays null when the constructor stops at the duplicate check or hits an exception, and run
   * treats that null as a reason not to send anything.
   */
  private Command voidCommand = null;
  private Command payCommand = null;
  /**
   * Built from resultLines. It is compared with AppState's last content for the duplicate check
   * and sent URL-encoded as the ct parameter.
   */
  private String orderText = "";
  private Vector resultLines = null;
  private String mobileNumber = null;
  private String title = null;
  /**
   * Starts true and turns false only when the server answers with status "1". It decides whether
   * run shows the error text or adds the commands, and whether back keeps the entered rows.
   */
  private boolean failed = true;
  private String currency = null;
  /**
   * Non-null only while the payment form is open, so commandAction can recognise that form's back
   * and confirm commands; release resets it.
   */
  private PasswordForm2 paymentDialog = null;

  public BetResultScreen2(S88 app, Account account, String title, Vector resultLines, String currency)
  {
    super(app, null, account, title);
    this.title = title;
    this.resultLines = resultLines;
    this.currency = currency;
    // Example: rows "D", "#" and "12" give "D\n#\n12\n", and the trim below removes the final
    // newline.
    for (int i = 0; i < resultLines.size(); i++) {
      this.orderText = (this.orderText + (String)resultLines.elementAt(i) + "\n");
    }
    this.orderText = this.orderText.trim();
    try {
      // Whole seconds since the last accepted order. For example, 45 000 ms gives 45, so an
      // identical order text is refused.
      int seconds = (int) ((System.currentTimeMillis() - AppState.getInstance().getLastSyncTime()) / 1000L);
      // the same order sent again within a minute is refused
      if ((seconds < 60) && (this.orderText.equals(AppState.getInstance().getLastContent()))) {
        setLines("<r>" + Strings.duplicateBetText[S88.languageIndex] + "</r>");
        return;
      }

      setLines(Strings.loadingText[S88.languageIndex]);

      // These commands are only created on the non-duplicate path. If anything above throws, the
      // empty catch leaves both null and run returns at once.
      this.voidCommand = new Command(Strings.voidLabel[S88.languageIndex], Command.ITEM, 5);
      this.payCommand = new Command(Strings.payLabel[S88.languageIndex], Command.ITEM, 6);
    } catch (Exception ex) {
    }
  }

  public final void run()
  {
    // Reset so each run starts out as a failure until a status "1" reply is parsed.
    this.failed = true;
    if (this.voidCommand == null) return;
    // Default message. It is replaced by the raw reply as soon as one arrives, so a non-empty
    // reply with a single field, or with a status other than "0" or "1", is shown as it is.
    String result = Strings.betError[S88.languageIndex];
    try {
      // Form body: pid is the account code, crc the currency, ct the encoded order text, and vr is
      // fixed at 1.
      String postData = "pid=" + this.account.getCode() +
              "&crc=" + this.currency + "&ct=" + TextUtil.urlEncode(this.orderText) + "&vr=1";
      String vStr =
              HttpUtil.sendRequest("https://" + S88.getServerHost() +
              Config.betPath, this.account, postData);
      result = vStr;
      System.out.println("[ACTUAL] result : " + vStr.trim());
      StringList vResult;
      if ((vStr != null) && (!vStr.equals(""))) {
        // Fields are split on ';' as status;orderId;message, optionally followed by a mobile
        // number and extra order info. For example, "1;77;Accepted" gives status 1, order id 77
        // and the message Accepted.
        vResult = new StringList(vStr.trim(), ';');
        if (vResult.size() > 1)
        {
          String message = (String)vResult.elementAt(0);
          // Status "0" means refused, and field 1 is then a key translated by lookupText. Status
          // "1" means accepted.
          if (("0".equals(message)) || ("1".equals(message))) {
            if (message.equals("1")) {
              this.failed = false;
              System.out.println("(String) vResult.elementAt(1) :  " + (String)vResult.elementAt(1));
              this.orderId = ((String)vResult.elementAt(1));
              System.out.println("BetResult, orderId=" + this.orderId);
              System.out.println("(String)vResult.elementAt(2) :  " + (String)vResult.elementAt(2));
              result = (String)vResult.elementAt(2);
              // On success the message goes on screen here, which is why the failed branch below
              // is the only one that calls setWrappedText.
              setLines(result.trim());
              System.out.println("vResult.size() :  " + vResult.size());
              if (vResult.size() > 3) {
                String mobileNo = ((String)vResult.elementAt(3)).trim();
                System.out.println("mobileno :  #" + mobileNo + "#");
                if (mobileNo.length() > 0)
                {
                  this.mobileNumber = mobileNo;
                  setText(mobileNo);

                  new SmsSender(this.app, mobileNo, getText(), this, this.account, "ORDER", this.orderId);
                }

              }

              // A fifth field, when present, is stored untrimmed as the last order info in
              // AppState.
              if (vResult.size() > 4) {
                System.out.println("((String)vResult.elementAt(4)).trim() :  #" + ((String)vResult.elementAt(4)).trim() + "#");
                AppState.getInstance().setLastOrderInfo(((String)vResult.elementAt(4)));
              }

              // Printing only happens in auto-print mode. A missing or empty printer address shows
              // an error instead of opening the print form.
              if (Config.autoPrintMode.equals(this.app.getCurrentMode()))
              {
                String sContent = getText();
                String printer = this.app.getPrinterAddress();
                if ((printer != null) && (!printer.equals(""))) {
                  BluetoothPrintForm btPrint = new BluetoothPrintForm(this.app, printer, sContent, this);
                  this.app.showDisplayable(btPrint);
                }
                else {
                  HttpUtil.showError(this.app, Strings.printerMissingError[S88.languageIndex]);
                }
              }
              // Recorded only after acceptance, so the constructor's 60-second check compares new
              // orders against the last accepted one.
              AppState.getInstance().setLastSyncTime(System.currentTimeMillis());
              AppState.getInstance().setLastContent(this.orderText);
            } else {
              result = TextUtil.lookupText((String)vResult.elementAt(1), S88.languageIndex);
            }
          }
        }
      }
      else {
        result = Strings.betError[S88.languageIndex];
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      result = Strings.betError[S88.languageIndex];
    }
    try {
      if (this.failed) {
        setWrappedText(result);
      }

      // The void and pay commands are added only after a successful order.
      if (this.failed) return;
      addCommand(this.voidCommand);
      addCommand(this.payCommand);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Drops the command references and closes any open payment form. It is called before leaving
   * through void or back.
   */
  public final void release()
  {
    this.voidCommand = null;
    this.payCommand = null;
    if (this.paymentDialog != null) {
      this.paymentDialog.reset();
      this.paymentDialog = null;
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    System.out.println("Button clicked !!!");
    if (command == this.voidCommand) {
      System.out.println("It is void command");
      release();
      this.app.openVoidReceiptForm(getText(), this.account, this.orderId, this.mobileNumber);
    } else if (command == this.payCommand) {
      String value = selectedValue();
      // The payment form opens only when the selected value passes isValidNumber. It gets
      // selectedKey and this screen as its listener.
      if (isValidNumber(value)) {
        this.paymentDialog = new PasswordForm2(this.app, this.title, Strings.paymentTitle[S88.languageIndex], selectedKey(), Strings.paymentPrompt[S88.languageIndex], this);
        this.app.showDisplayable(this.paymentDialog);
      }
    }
    else if ((this.paymentDialog != null) && (this.paymentDialog.isBackCommand(command))) {
      // Cancelling the payment form resets it and returns to this result screen.
      this.paymentDialog.reset();
      this.paymentDialog = null;
      this.app.showDisplayable(this);
    } else if ((this.paymentDialog != null) && (this.paymentDialog.isConfirmCommand(command))) {
      // submitSelection runs only after the form's input validates.
      if (this.paymentDialog.validateInput())
        submitSelection();
    }
    else if (command == this.backCommand) {
      release();
      System.out.println("[BetResultScreen] error : " + this.failed);
      // After a successful order the bet screen opens empty. After a failure the original rows are
      // passed back so they can be edited and sent again.
      if (!this.failed){
        resultLines = new Vector();
      }
      this.app.openBetScreen(this.account, this.resultLines, this.currency);
    }
    else {
      super.commandAction(command, displayable);
    }
  }
}
