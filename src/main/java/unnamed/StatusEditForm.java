/*
 * Edits one member's password and status and forwards the choices to the controller's member
 * update screen. The account is supplied later through setAccount, and selectCurrentStatus must
 * follow so the popup shows the member's present status. Both methods dereference the account, so
 * they need a non-null one. Submit translates the popup position into the server's status code.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class StatusEditForm extends Form implements CommandListener {
	private S88 controller = null;
	private BackListener backTarget = null;
	private TextField codeField = null;
	private TextField newPasswordField = null;
	private ChoiceGroup statusChoice = null;
	private Command backCommand = null;
	private Command submitCommand = null;
	private UserListItem account = null;

	/**
	 * Creates a new instance of StatusEditForm
	 */
	public StatusEditForm(S88 controller, BackListener backTarget,
			String title) {
		super(title);
		this.controller = controller;
		this.backTarget = backTarget;
		AppState appState = AppState.getInstance();
		try {
			this.codeField = new TextField(
					Strings.userIdLabel[S88.languageIndex], "", 40,
					TextField.UNEDITABLE);
			this.newPasswordField = new TextField(
					Strings.newPasswordLabel[S88.languageIndex], "", 20,
					TextField.ANY);
			// Popup order is fixed: indexes 0, 1 and 2 correspond to the status codes "1", "0" and
			// "-1" used in commandAction and selectCurrentStatus.
			String[] statusList = new String[3];
			statusList[0] = Strings.statusActiveLabel[S88.languageIndex];
			statusList[1] = Strings.statusLockedLabel[S88.languageIndex];
			statusList[2] = Strings.statusDeletedLabel[S88.languageIndex];
			this.statusChoice = new ChoiceGroup(
					Strings.statusLabel[S88.languageIndex],
					Choice.POPUP, statusList, null);
			this.submitCommand = new Command(
					Strings.submitLabel[S88.languageIndex],
					Command.ITEM, 1);
			this.backCommand = new Command(
					Strings.backLabel[S88.languageIndex], Command.EXIT,
					1);

			this.append(codeField);
			this.append(newPasswordField);
			this.append(statusChoice);
			this.addCommand(submitCommand);
			this.addCommand(backCommand);
			this.setCommandListener(this);
			// setCurrentItem also makes this form current, with focus on the new password field.
			controller.getDisplay().setCurrentItem(newPasswordField);
		} catch (Exception e) {
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			// Back does not clear the account, so the form keeps its last member.
			controller.openMemberList(backTarget);
		} else if (c == submitCommand) {
			int selectedIndex = statusChoice.getSelectedIndex();
			String status = "";
			// Maps the popup position to the status code; for example, the second entry (index 1)
			// sends "0". status stays empty only if no index matches.
			if (selectedIndex == 0) {
				status = "1";
			} else if (selectedIndex == 1) {
				status = "0";
			} else if (selectedIndex == 2) {
				status = "-1";
			}
			controller.openMemberUpdateScreen(backTarget, account,
					newPasswordField.getString(), status);
		}
	}

	public final void setAccount(UserListItem account) {
		this.account = account;
		this.codeField.setString(account.getCode());
	}

	/**
	 * Inverse of the mapping in commandAction: status "0" selects index 1, "1" selects index 0 and
	 * "-1" selects index 2. Any other value leaves the index at -1.
	 */
	public final void selectCurrentStatus() {
		int statusSelectedIndex = -1;
		String memberStatus = account.getStatus();
		System.out.println("memberStatus : " + memberStatus);
		String currentStatus = memberStatus;
		if ("0".equals(currentStatus)) {
			statusSelectedIndex = 1;
		} else if ("1".equals(currentStatus)) {
			statusSelectedIndex = 0;
		} else if ("-1".equals(currentStatus)) {
			statusSelectedIndex = 2;
		}
		System.out.println("statusSelectedIndex : " + statusSelectedIndex
				+ " --> " + statusChoice);
		statusChoice.setSelectedIndex(statusSelectedIndex, true);
	}
}
