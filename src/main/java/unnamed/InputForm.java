/*
 * Collects a phone number on a form and passes it to a TextListener. On OK, the trimmed entry goes
 * to the listener's setText before goBack. Any other command skips setText. In both cases the form
 * drops its field and command references and returns control through goBack.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form
    implements CommandListener
{

    private TextListener listener = null;

    private TextField inputField = null;

    private Command okCommand = null;

    private Command cancelCommand = null;

    public InputForm(S88 app, TextListener listener, String title)
    {
        super(title);
        this.listener = listener;

        // Phone-number field of at most 15 characters, starting empty.
        inputField = new TextField(
            Strings.phoneLabel[S88.languageIndex], "", 15,
            TextField.PHONENUMBER);

        okCommand = new Command(Strings.okLabel[S88.languageIndex],
            Command.OK, 1);

        cancelCommand = new Command(Strings.backLabel[S88.languageIndex],
            Command.BACK, 1);

        append(inputField);

        addCommand(okCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    /**
     * Only the OK command delivers text; Back still reaches goBack below, so the caller is reshown
     * either way.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand)
        {
            listener.setText(inputField.getString().trim());
        }

        // Release local data.
        inputField = null;
        okCommand = null;
        cancelCommand = null;

        // Return to the listener.
        listener.goBack();
    }

}
