/*
 * Shows a list of labels. On selection it opens the order detail screen for the id at the same
 * index in a parallel vector, passing on the owner account, the list title and the mode. It also
 * records the list's height and width in Config when built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuList2 extends List implements CommandListener {
    private S88 app;
    private BackListener previous;
    private Command selectCommand;
    private Command backCommand;

    private Vector items = null;
    private Vector labels = null;

    private Account owner = null;
    private int mode;

    public MenuList2(S88 midlet, BackListener parent, Account owner, String str, int mode, Vector ids, Vector labels) {
        super(str, List.IMPLICIT);
        // Reads the display size from this list before any entries are added.
        Config.screenHeight = this.getHeight();
        Config.screenWidth = this.getWidth();

        this.app = midlet;
        this.previous = parent;
        this.items = ids;
        this.labels = labels;
        this.owner = owner;
        this.mode = mode;

        this.buildMenu();

        setCommandListener(this);
        this.setFitPolicy(Choice.TEXT_WRAP_ON);
    }

    /**
     * setSelectCommand makes selecting an entry fire selectCommand. With null labels the list
     * stays empty and no select command is added.
     */
    private void buildMenu() {
        selectCommand = new Command(Strings.selectLabel[S88.languageIndex], Command.ITEM, 1);
        backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.BACK, 1);

        setSelectCommand(selectCommand);
        this.addCommand(backCommand);

        if (null != this.labels) {
            for (int i = 0; i < labels.size(); i++) {
                this.append((String) labels.elementAt(i), null);
            }
            this.addCommand(selectCommand);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == selectCommand) { //// choose a menu
            String id = "";
            int index = this.getSelectedIndex();
            // With no selection, the order detail screen is opened with an empty id.
            if (index != -1) {
                id = (String) items.elementAt(index);
            }
            this.app.openOrderDetailScreen(this.previous, this.owner, this.getTitle(), this.mode, id);
        } else if (c == backCommand) { //// back
            // After returning to the parent, the command references are dropped.
            previous.goBack();
            selectCommand = null;
            backCommand = null;
        }
    }

}
