/*
 * Abstract form base that adds an optional Back command to BaseForm. Subclasses call
 * addBackCommand to show it. Pressing it removes the command, then returns to the main menu
 * through the midlet, or hands control to the BackListener given at construction when one was
 * passed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class ActionForm extends BaseForm implements Runnable, CommandListener {
    protected BackListener nextScreen = null;
    private Command backCommand = null;

    public ActionForm(S88 midlet, BackListener nextScreen, Account account, String title) {
        super(midlet, account, title);
        this.nextScreen = nextScreen;
    }

    public final void addBackCommand() {
        this.backCommand = new Command(Strings.backLabel[midlet.languageIndex], Command.BACK, 1);
        this.addCommand(this.backCommand);
    }

    /**
     * Commands are matched by identity, so once removeBackCommand has run, nothing matches until
     * addBackCommand creates a new command.
     */
    public void commandAction(Command command, Displayable currentScreen) {
        if (command == this.backCommand) {
            removeBackCommand();
            if (nextScreen == null) {
                midlet.handleMenuAction();
            } else {
                nextScreen.goBack();
            }
        } else {
            System.out.println("Unknown Command: " + command);
        }
    }

    protected void removeBackCommand() {
        this.removeCommand(this.backCommand);
        this.backCommand = null;
    }
}
