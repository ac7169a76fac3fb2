/*
 * Looks up an order on the server and shows the answer. The constructor stores the order number,
 * the mobile number and the return flag, then shows a loading text. run posts the URL-encoded
 * order number as oi to the void-ticket path, parses a semicolon-separated reply and displays the
 * chosen text trimmed. exit releases the screen and goes to an empty bet screen, the listener, or
 * the app menu.
 */
package unnamed;

import java.util.Vector;

public final class OrderStatusTask extends SmsScreen implements BackListener, Runnable
{
  private String orderNo = "";
  private String mobileNo = null;
  /**
   * When true, exit opens a fresh bet screen instead of going back.
   */
  private boolean returnToMenu = false;

  public final void run()
  {
    String result = Strings.orderStatusError[S88.languageIndex];
    try
    {
      String vStr = HttpUtil.sendRequest(
              "https://" + S88.getServerHost() +
              Config.voidTicketPath,
              account,
              "oi=" + TextUtil.urlEncode(this.orderNo));
      if ((vStr != null) && (!vStr.equals("")))
      {
        // The mobile number is placed in the text before the reply is parsed.
        if (this.mobileNo != null) setText(this.mobileNo);
        StringList vResult = new StringList(vStr, ';');
        if (vResult.size() > 1)
        {
          // Status "1" gives the new order id in field 1 and the message in field 2, and applies
          // focus. Any other status translates field 1 via lookupText. A reply without ';' is
          // shown raw.
          if (vResult.elementAt(0).equals("1"))
          {
            orderId = (String)vResult.elementAt(1);
            result = (String)vResult.elementAt(2);
            applyFocus(true);
          }
          else
          {
            result = TextUtil.lookupText((String)vResult.elementAt(1), S88.languageIndex);
          }
        }
        else {
          result = vStr;
        }
      }
      else {
        result = Strings.orderStatusError[S88.languageIndex];
      }
    }
    catch (Exception ex) {
      result = Strings.orderStatusError[S88.languageIndex];
    }
    // Every path, including an exception, ends with a message shown here.
    setLines(result.trim());
  }

  public OrderStatusTask(S88 app, BackListener listener, Account account, String title, String orderNo, String mobileNo, boolean returnToMenu)
  {
    super(app, listener, account, title);
    this.orderNo = orderNo;
    this.mobileNo = mobileNo;
    this.returnToMenu = returnToMenu;
    try {
      System.out.println("orderno:" + this.orderNo);
      setLines(Strings.loadingText[S88.languageIndex]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void release()
  {
    super.release();
  }

  protected final void exit()
  {
    super.release();
    if (this.returnToMenu)
    {
      // An empty Vector means loadRows copies nothing, so the bet screen keeps its "D" and "#"
      // template.
      this.app.openBetScreen(this.account, new Vector(), AppState.getInstance().getCurrency());
    }
    else if (this.listener != null)
      this.listener.goBack();
    else
      this.app.handleMenuAction();
  }
}
