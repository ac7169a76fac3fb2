/*
 * Lists members, each with its label and a status icon, and opens a shared StatusEditForm for the
 * chosen one. The form is passed in by the caller and reused: selecting a member loads that member
 * into it before showing it. While populated, the list is stored in AppState as the member list
 * screen, and back clears that entry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SelectionList extends List implements CommandListener {
	private S88 controller = null;
	private BackListener backTarget = null;
	private Command backCommand = null;
	private StatusEditForm accountForm = null;
	private Command selectCommand = null;
	private Vector items = null;

	/**
	 * Creates a new instance of SelectionList
	 */
	public SelectionList(S88 controller, BackListener backTarget,
			String title, StatusEditForm statusForm, Vector items) {
		super(title, List.IMPLICIT);
		Config.screenHeight = getHeight();
		Config.screenWidth = getWidth();
		this.controller = controller;
		this.backTarget = backTarget;
		this.accountForm = statusForm;
		this.items = items;

		buildMenu();
		this.setCommandListener(this);
	}

	private void buildMenu() {
		this.selectCommand = new Command(
				Strings.selectLabel[S88.languageIndex], Command.ITEM, 1);
		this.backCommand = new Command(
				Strings.backLabel[S88.languageIndex], Command.BACK, 1);

		setSelectCommand(selectCommand);
		addCommand(backCommand);
		// An empty or null item Vector still gets the select and back commands set above, but is
		// not registered in AppState.
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				UserListItem item = (UserListItem) items.elementAt(i);
				this.append(item.getListLabel(), item
						.getStatusImage(controller));
			}
			addCommand(selectCommand);
			AppState.getInstance().setMemberListScreen(this);
		}
	}

	public final void setBackTarget(BackListener back) {
		this.backTarget = back;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == selectCommand) {
			int sel = getSelectedIndex();
			UserListItem record = null;
			// With nothing selected, the form is shown with whatever account it held before.
			if (sel != -1) {
				record = (UserListItem) items.elementAt(sel);
				this.accountForm.setAccount(record);
				this.accountForm.selectCurrentStatus();
			}
			this.controller.showForm(accountForm);
		} else if (c == backCommand) {
			this.selectCommand = null;
			this.backCommand = null;
			this.accountForm = null;
			AppState.getInstance().setMemberListScreen(null);
			backTarget.goBack();
			System.out.println("[AFTER CLEAR THE SCREEN]");
		}
	}

}
