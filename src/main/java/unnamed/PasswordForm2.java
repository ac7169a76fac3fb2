package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PasswordForm2 extends Form {
    private S88 midlet = null;
    private Command okCommand = null;
    private Command cancelCommand = null;
    private TextField input = null;

    public PasswordForm2(S88 midlet, String title, String introduction,
                        String warning, String cancelLabel, CommandListener listener) {

        super(title);

        this.midlet = midlet;

        // Adds the TextField that user will insert password dial
        this.input = new TextField(Strings.passwordLabel[midlet.languageIndex], "", 40, TextField.PASSWORD);

        // Adds some text
        StringItem intro = new StringItem(null, introduction, Item.PLAIN);
        StringItem warn = new StringItem(null, warning, Item.PLAIN);
        intro.setFont(midlet.getFont());
        warn.setFont(midlet.getFont());

        // Adds commands
        this.okCommand = new Command(Strings.commonButtonLabel[midlet.languageIndex], Command.CANCEL, 1);
        this.cancelCommand = new Command(cancelLabel, Command.OK, 1);

        // Adds all components to Form.
        // The order which the components are added
        // defines their position on the screen from top to bottom
        this.append(this.input);
        this.append(intro);
        this.append(warn);

        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(listener);
    }

    public final boolean isOkCommand(Command cmd) {
        return (cmd == this.okCommand);
    }

    public final boolean isCancelCommand(Command cmd) {
        return (cmd == this.cancelCommand);
    }

    public final boolean validateInput() {
        String password = this.input.getString().trim();
        if (!this.midlet.getPassword().equals(password)) {
            HttpUtil.showError(this.midlet, Strings.passwordMismatchMessage[midlet.languageIndex]);
            return false;
        } else {
            return true;
        }
    }

    public final void reset() {
        this.okCommand = null;
        this.cancelCommand = null;
        this.input = null;
    }
}
