/*
 * Sends a member's new password and status to the server and shows the reply. The constructor sets
 * up a loading screen. run builds the request from the account code and the two new values,
 * interprets the ';'-separated reply, and then shows the message and a back command. Back reopens
 * the member list for the stored back target.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ReceiptResultForm extends Form implements BackListener,
		Runnable, CommandListener {

	private Command backCommand = null;
	private String newPassword = null;
	private StringItem resultItem = null;
	private S88 controller = null;
	private BackListener backTarget = null;
	private UserListItem account = null;
	private String newStatus = null;

	/**
	 * Creates a new instance of ReceiptResultForm
	 */
	public ReceiptResultForm(S88 controller, BackListener backTarget,
			String title, UserListItem account, String newPassword, String newStatus) {
		super(title);
		this.controller = controller;
		this.account = account;
		this.backTarget = backTarget;
		this.newPassword = newPassword;
		this.newStatus = newStatus;
		try {
			this.resultItem = new StringItem(null,
					Strings.loadingText[S88.languageIndex],
					StringItem.PLAIN);
			this.backCommand = new Command(
					Strings.backLabel[S88.languageIndex], Command.EXIT,
					1);
			resultItem.setFont(this.controller.getFont());
			this.append(resultItem);
			this.setCommandListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void goBack() {
		controller.showForm(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			this.backCommand = null;
			resultItem = null;
			controller.openMemberList(backTarget);
		}
	}

	public final void run() {
		String displayText = Strings.errorText[S88.languageIndex];
		try {
			StringBuffer bodyBuffer = new StringBuffer();
			// The body joins pid, npw and ns with '&'; the new password and status are
			// URL-encoded, while the account code is appended unchanged.
			bodyBuffer.append("pid=");
			bodyBuffer.append(account.getCode());
			bodyBuffer.append("&");
			bodyBuffer.append("npw=");
			bodyBuffer.append(TextUtil.urlEncode(this.newPassword));
			bodyBuffer.append("&");
			bodyBuffer.append("ns=");
			bodyBuffer.append(TextUtil.urlEncode(this.newStatus));

			StringBuffer buffer = new StringBuffer();
			buffer.append("https://");
			buffer.append(this.controller.getServerHost());
			buffer.append(Config.memberUpdatePath);
			String response = HttpUtil.sendRequest(buffer.toString(), null,
					bodyBuffer.toString());
			if (response != null && !response.equals("")) {
				Vector vResult = new StringList(response.trim(), ';');
				String status = (String) vResult.elementAt(0);
				if ("0".equals(status) || "1".equals(status)) {
					if (status.equals("1")) {
						// On status "1" the second field is the server's own message, shown as is,
						// and the member list that SelectionList registers in AppState is cleared.
						displayText = (String) vResult.elementAt(1);
						AppState.getInstance().setMemberListScreen(null);
					} else {
						// Status "0" carries a message key that lookupText turns into text for the
						// current language. Any other status, a null or empty reply, or an
						// exception shows the generic error.
						displayText = TextUtil
								.lookupText(
										(String) vResult.elementAt(1),
										S88.languageIndex);
					}
				} else {
					displayText = Strings.errorText[S88.languageIndex];
				}
			} else {
				displayText = Strings.errorText[S88.languageIndex];
			}
		} catch (Exception e) {
			displayText = Strings.errorText[S88.languageIndex];
		}
		deleteAll();
		append(resultItem);
		// As in PasswordResultForm, back appears only after the reply, keeping the user on this
		// screen during the request.
		addCommand(backCommand);
		resultItem.setText(displayText);
	}
}
