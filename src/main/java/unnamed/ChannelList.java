/*
 * Shows the channels from AppState as an implicit list, optionally headed by the master account,
 * and hands the picked Account to an OrderAware listener before returning to it. The list is built
 * once in the constructor. commandAction maps the selected index back to the channel vector using
 * skipDefaultItem, so both must agree on whether the master entry is present. Any command other
 * than select goes to the start screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ChannelList extends List implements CommandListener {

    // UI commands
    private Command selectCommand;
    private Command backCommand;

    // parent callback
    private OrderAware listener;
    private S88 midlet;

    private boolean skipDefaultItem = false;

    public ChannelList(S88 midlet, OrderAware listener, String title) {
        super(title, Choice.IMPLICIT);
        setFitPolicy(Choice.TEXT_WRAP_ON);
        
        // Records this list's size in the shared Config fields as a side effect of construction.
        Config.screenHeight = getHeight();
        Config.screenWidth = getWidth();

        this.midlet = midlet;
        this.listener = listener;
        buildItems();
        setCommandListener(this);
    }

    private void buildItems() {
        try {
            selectCommand = new Command(Strings.selectLabel[S88.languageIndex], Command.ITEM,
                    1);
            backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.BACK, 1);

            setSelectCommand(selectCommand);
            addCommand(selectCommand);
            addCommand(backCommand);

            // Any exception, for example a null channel vector or master account, ends building
            // silently and keeps the items appended so far.
            AppState state = AppState.getInstance();
            Vector accounts = state.getChannels();

            // agent plans hide the default first item except for the contacts screen
            if (state.isAgentPlan() && !(listener instanceof ContactsScreen)) {
                skipDefaultItem = true;
            }

            // only plus/special plans keep the default first item, the contacts screen aside
            if (!(listener instanceof ContactsScreen) && !state.isPlusPlan() && !state.isSpecialPlan()) {
                skipDefaultItem = true;
            }

            // Taken with the two checks above, the master entry is shown only for a ContactsScreen
            // listener or for a plus or special plan.
            if (!skipDefaultItem) {
                append(state.getMasterAccount().getName(), midlet.activeIcon);
            }

            for (int i = 0; i < accounts.size(); i++) {
                Account acc = (Account) accounts.elementAt(i);
                append(new StringBuffer(acc.getFullLabel()).append("\n").append(acc.getDetails())
                        .toString(), midlet.activeIcon);
            }
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == selectCommand) {
            Vector accounts = AppState.getInstance().getChannels();
            // Example with the master entry shown: index 0 is the master and index 2 is channel
            // element 1. With it hidden, index 2 is element 2. Index -1, when nothing is selected,
            // passes null to the listener.
            int idx = getSelectedIndex();
            Account selected = null;

            if (idx != -1) {
                if (skipDefaultItem) {
                    // List starts at item 0 which is already the first channel
                    selected = (Account) accounts.elementAt(idx);
                } else if (idx > 0) {
                    // First item is the default entry, offset by -1
                    selected = (Account) accounts.elementAt(idx - 1);
                } else {
                    // Idx 0 means the default entry itself
                    selected = AppState.getInstance().getMasterAccount();
                }
            }

            // The account is handed over before goBack, so the listener already has it when it
            // redisplays.
            listener.setAccount(selected);
            selectCommand = null;
            backCommand = null;
            listener.goBack();
            return;
        }

        midlet.showStartScreen();
    }
}
