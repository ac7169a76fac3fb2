/*
 * Asks for the user's password before voiding a receipt, showing the receipt text being voided.
 * The constructor shows a loading screen and starts a worker thread running run, which builds the
 * prompt. With voidMode set, run first fetches the receipt number and text from the server;
 * otherwise it uses the result text passed in. Confirm checks the password against the stored one
 * and hands the session, receipt and mobile number to the controller's void screen, while back
 * returns to a bet screen with an empty Vector. Both paths release the form's fields first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class VoidReceiptForm extends Form implements BackListener,
		Runnable, CommandListener {
	private TextField passwordField = null;
	private Command confirmCommand = null;
	private Command backCommand = null;
	private S88 controller = null;
	private String betCode = "";
	private String receiptNo = null;
	private String mobileNo = null;
	private Thread worker = null;
	private int pendingCount = 0;
	private boolean voidMode = true;
	private StringItem resultItem = null;
	private Account session = null;
	private String displayResult = null;
	private StringItem labelItem = null;
	/**
	 * Creates a new instance of VoidReceiptForm
	 */
	public VoidReceiptForm(S88 controller, String result, Account uac,
			String title, String receiptNo, String mobileNo) {
		super(title);
		this.controller = controller;
		this.receiptNo = receiptNo;
		this.mobileNo = mobileNo;
		this.session = uac;
		this.displayResult = result;
		// With voidMode false, run skips the server lookup and shows the result passed to this
		// constructor.
		this.voidMode = false;
		try {
			this.passwordField = new TextField(
					Strings.passwordLabel[S88.languageIndex], "", 40,
					TextField.PASSWORD);
			labelItem = new StringItem(null,
					Strings.voidPromptText[S88.languageIndex],
					StringItem.PLAIN);
			this.resultItem = new StringItem(null,
					Strings.loadingText[S88.languageIndex],
					StringItem.PLAIN);
			this.resultItem.setFont(this.controller.getFont());
			labelItem.setFont(this.controller.getFont());
			this.append(resultItem);
			this.setCommandListener(this);
			controller.showForm(this);
			this.worker = new Thread(this);
			this.worker.start();
		} catch (Exception e) {
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == confirmCommand) {
			String password = passwordField.getString();
			// The entered password is trimmed before comparison; the stored one is not.
			if (password.trim().equals(controller.getPassword())) {
				System.out.println("receiptNo:" + receiptNo);
				System.out.println("stritemresult:"
						+ resultItem.getText());
				String stResult = resultItem.getText().trim();
				releaseFields();
				controller.openVoidScreen(this, this.session, this.receiptNo, mobileNo,
						true);
			} else {
				Alert alert = new Alert("");
				alert.setString(Strings.wrongPasswordText[S88.languageIndex]);
				// Alert.FOREVER keeps the error up until the user dismisses it.
				alert.setTimeout(Alert.FOREVER);
				alert.setType(AlertType.ERROR);
				controller.showAlert(alert);
			}
		} else if (c == backCommand) {
			releaseFields();
			controller.openBetScreen(this.session, new Vector(), AppState.getInstance().getCurrency());
		}
	}

	public final void goBack() {
		controller.showForm(this);
	}

	public final void run() {
		System.out.println("getVoidDetails : " + voidMode);
		if (voidMode) { // false
			String displayResult = "";
			try {
				StringBuffer body = new StringBuffer();
				// The lookup body is "bd=<betCode>&pn=0", sent with the session, unlike the
				// password and member requests, which pass null.
				body.append("bd=");
				body.append(this.betCode);
				body.append("&");
				body.append("pn=");
				body.append(0);
				StringBuffer buffer = new StringBuffer();
				buffer.append("https://");
				buffer.append(this.controller.getServerHost());
				buffer.append(Config.voidDetailPath);
				String result = HttpUtil.sendRequest(buffer
						.toString(), session, body.toString());
				if(result == null){
					displayResult = Strings.errorText[S88.languageIndex];
				}else{
					try {
						System.out.println("[VOID] result : "+ result);
						Vector vResult = new StringList(result, ';');
						if (vResult.size() > 0) {
							String status = (String) vResult.elementAt(0);
							// A reply such as "1;R123;text" sets receiptNo to R123 and shows
							// "text" under the password prompt. The return skips the message-only
							// screen below.
							if (status.equals("1")) {
								this.receiptNo = (String) vResult.elementAt(1);
								displayResult = (String) vResult.elementAt(2);
								System.out.println("[VOID] receiptNo : "+ this.receiptNo);
								System.out.println("[VOID] displayResult : "+ displayResult);
								confirmCommand = new Command(
										Strings.confirmLabel[S88.languageIndex],
										Command.ITEM, 1);
								backCommand = new Command(
										Strings.backLabel[S88.languageIndex],
										Command.EXIT, 1);
								deleteAll();
								append(passwordField);
								append(labelItem);
								append(resultItem);
								addCommand(confirmCommand);
								addCommand(backCommand);
								resultItem.setText(displayResult);
								return;
							} else {
								// Any other status is treated as a message key in the second field
								// and is shown with only a back command.
								displayResult = TextUtil
										.lookupText(
												(String) vResult.elementAt(1),
												S88.languageIndex);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
			// Reached after a null reply, an empty split, a status other than "1" or an exception.
			// The message replaces the content and only back is offered.
			deleteAll();
			backCommand = new Command(
					Strings.backLabel[S88.languageIndex],
					Command.EXIT, 1);
			this.append(resultItem);
			this.addCommand(backCommand);
			resultItem.setText(displayResult);
		} else {
			confirmCommand = new Command(
					Strings.confirmLabel[S88.languageIndex],
					Command.ITEM, 1);
			backCommand = new Command(
					Strings.backLabel[S88.languageIndex], Command.EXIT,
					1);
			deleteAll();
			append(passwordField);
			append(labelItem);
			append(resultItem);
			addCommand(confirmCommand);
			addCommand(backCommand);
			System.out.println("displayResult : "+ displayResult);
			resultItem.setText(displayResult);
		}
	}

	/**
	 * Nulls the worker, the commands and the items so the form holds no references once the user
	 * leaves.
	 */
	private void releaseFields() {
		worker = null;
		confirmCommand = null;
		backCommand = null;
		resultItem = null;
		labelItem = null;
		passwordField = null;

	}
}
