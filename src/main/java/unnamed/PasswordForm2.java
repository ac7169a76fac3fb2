/*
 * Asks for the password and checks it against the one the midlet holds. The form does not handle
 * its own commands: the listener passed in receives them, tells them apart with isBackCommand and
 * isConfirmCommand, and calls validateInput on confirm. reset drops the references once the form
 * is finished with.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PasswordForm2 extends Form {
    private S88 midlet = null;
    private Command backCommand = null;
    private Command confirmCommand = null;
    private TextField passwordField = null;

    public PasswordForm2(S88 midlet, String title, String introduction,
                        String itemText, String confirmLabel, CommandListener listener) {

        super(title);

        this.midlet = midlet;

        // Adds the TextField that user will insert password dial
        this.passwordField = new TextField(Strings.passwordLabel[midlet.languageIndex], "", 40, TextField.PASSWORD);

        // Adds some text
        StringItem intro = new StringItem(null, introduction, Item.PLAIN);
        StringItem item = new StringItem(null, itemText, Item.PLAIN);
        intro.setFont(midlet.getFont());
        item.setFont(midlet.getFont());

        // Adds commands
        this.backCommand = new Command(Strings.backLabel[midlet.languageIndex], Command.CANCEL, 1);
        this.confirmCommand = new Command(confirmLabel, Command.OK, 1);

        // Adds all components to Form.
        // The order which the components are added
        // defines their position on the screen from top to bottom
        this.append(this.passwordField);
        this.append(intro);
        this.append(item);

        this.addCommand(this.backCommand);
        this.addCommand(this.confirmCommand);
        this.setCommandListener(listener);
    }

    /**
     * Identity comparison, so after reset no command matches.
     */
    public final boolean isBackCommand(Command cmd) {
        return (cmd == this.backCommand);
    }

    public final boolean isConfirmCommand(Command cmd) {
        return (cmd == this.confirmCommand);
    }

    /**
     * Leading and trailing spaces in the entry are ignored; a mismatch shows an error alert that
     * stays until dismissed, and returns false.
     */
    public final boolean validateInput() {
        String password = this.passwordField.getString().trim();
        if (!this.midlet.getPassword().equals(password)) {
            HttpUtil.showError(this.midlet, Strings.wrongPasswordText[midlet.languageIndex]);
            return false;
        } else {
            return true;
        }
    }

    /**
     * After this, validateInput can no longer be called because the field reference is gone.
     */
    public final void reset() {
        this.backCommand = null;
        this.confirmCommand = null;
        this.passwordField = null;
    }
}
