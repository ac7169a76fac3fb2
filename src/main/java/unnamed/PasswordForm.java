/*
 * Asks for a password and checks it against the app's stored one before letting a parent screen
 * act. A match hands the entry to onSecretEntered, then passes the caller-supplied OK command to
 * the parent's commandAction so it is handled there. A mismatch clears the field and shows an
 * error. Cancel returns to the parent without notifying it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PasswordForm extends Form
    implements CommandListener
{

    private S88 app = null;

    private SecretListener listener = null;

    private StringItem messageItem = null;

    private TextField passwordField = null;

    private Command okCommand = null;

    private Command cancelCommand = null;

    /**
     * okCommand comes from the caller and is the same object later forwarded to the listener.
     */
    public PasswordForm(S88 app, SecretListener listener, String title,
            String message, Command okCommand)
    {
        super(title);
        this.app = app;
        this.listener = listener;

        messageItem = new StringItem(null, message);
        messageItem.setFont(app.getFont());

        // Masked free-text field of at most 40 characters.
        passwordField = new TextField(Strings.passwordLabel[S88.languageIndex], "",
            40, TextField.ANY | TextField.PASSWORD);

        this.okCommand = okCommand;

        cancelCommand = new Command(Strings.backLabel[S88.languageIndex],
            Command.BACK, 1);

        append(messageItem);
        append(passwordField);

        addCommand(this.okCommand);
        addCommand(cancelCommand);

        // Display.setCurrentItem also makes this form current, so constructing it shows the form
        // with the password field focused.
        app.display.setCurrentItem(passwordField);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand)
        {
            String password = passwordField.getString().trim();

            if (app.getPassword().equals(password))
            {
                // This will notify the parent screen.
                listener.onSecretEntered(password);
                listener.commandAction(okCommand, displayable);
                // Fields are cleared only after the listener has used the OK command, because
                // clearFields nulls it.
                clearFields();
            }
            else
            {
                // A wrong entry keeps this form open with an emptied field.
                passwordField.setString("");
                HttpUtil.showError(app, Strings.wrongPasswordText[S88.languageIndex]);
            }
        }
        else
        {
            // Clear fields and go back to parent screen,
            // without notifying them.

            clearFields();
            listener.goBack();
        }
    }

    private void clearFields()
    {
        messageItem = null;
        passwordField = null;
        okCommand = null;
        cancelCommand = null;
    }

}
