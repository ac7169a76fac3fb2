/*
 * Shows the parsed bet records as an implicit list labelled by each record's login, and hands the
 * chosen record to the controller. While it is open with records, it is registered in AppState as
 * the bet settings list screen, and the back command removes that registration before returning to
 * the back target.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class BetSelectionList extends List implements CommandListener {
	private S88 controller;

	private BackListener backTarget;

	private Command backCommand;

	private Command selectCommand;

	private Vector bets = null;

	/**
	 * Creates a new instance of BetSelectionList
	 */
	public BetSelectionList(S88 controller, BackListener backTarget,
			String title, Vector bets) {
		super(title, List.IMPLICIT);
		// Records the list's display size in the shared Config fields each time one is built.
		Config.screenHeight = getHeight();
		Config.screenWidth = getWidth();
		this.controller = controller;
		this.backTarget = backTarget;
		this.bets = bets;

		buildMenu();
		this.setCommandListener(this);
	}

	private void buildMenu() {
		this.selectCommand = new Command(
				Strings.selectLabel[S88.languageIndex], Command.ITEM, 1);
		this.backCommand = new Command(
				Strings.backLabel[S88.languageIndex], Command.BACK, 1);

		// In an IMPLICIT list, selecting an entry fires selectCommand, so one key press picks a
		// bet.
		setSelectCommand(selectCommand);
		addCommand(backCommand);
		if (bets != null) {
			for (int i = 0; i < bets.size(); i++) {
				RecordEntry group = (RecordEntry) bets.elementAt(i);
				this.append(group.getLogin(), controller.activeIcon);
			}
			addCommand(selectCommand);
			AppState.getInstance().setBetSettingsListScreen(this);
		}
	}

	public final void setBackTarget(BackListener back) {
		this.backTarget = back;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == selectCommand) {
			int sel = getSelectedIndex();
			RecordEntry listItem = null;
			// With no entries getSelectedIndex returns -1, and openListSelect then receives null.
			if (sel != -1) {
				listItem = (RecordEntry) bets.elementAt(sel);
			}
			controller.openListSelect(listItem, backTarget);
		} else if (c == backCommand) {
			this.selectCommand = null;
			this.backCommand = null;
			AppState.getInstance().setBetSettingsListScreen(null);
			backTarget.goBack();
			System.out.println("[AFTER CLEAR THE SCREEN]");
		}
	}
}
