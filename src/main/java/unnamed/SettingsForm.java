/*
 * Lets the user pick a layout mode and a page-size option, starting from the indices the app
 * currently holds. Save writes the selected positions back and persists them. Save and back both
 * release the form's widgets and return through the listener.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsForm extends Form implements CommandListener
{

    private S88 app = null;

    private BackListener listener = null;

    private Command cancelCommand = null;

    private Command saveCommand = null;

    private ChoiceGroup modeGroup = null;
    private ChoiceGroup limitGroup = null;

    private int modeIndex = 0;
    private int limitIndex = 0;

    public SettingsForm(S88 app, BackListener listener, String title)
    {
        super(title);
        this.app = app;
        this.listener = listener;
        // Both indices must be 0 or 1, the only positions in the two-entry groups;
        // setSelectedIndex throws IndexOutOfBoundsException otherwise.
        this.modeIndex = app.getLayoutMode();
        this.limitIndex = app.getPageSizeIndex();

        String[] choices = { Strings.standardLayoutLabel[S88.languageIndex],
                Strings.listLayoutLabel[S88.languageIndex] };

        modeGroup = new ChoiceGroup(Strings.modeLabel[S88.languageIndex],
                Choice.POPUP, choices, null);
        modeGroup.setSelectedIndex(modeIndex, true);

        // The setting stored is the position, not the text: choosing "15" saves index 1.
        String[] options = { "1", "15"};

        limitGroup = new ChoiceGroup(Strings.limitLabel[S88.languageIndex],
                Choice.POPUP, options, null);
        limitGroup.setSelectedIndex(limitIndex, true);

        saveCommand = new Command(Strings.saveLabel[S88.languageIndex],
                Command.ITEM, 1);

        // Back uses the EXIT type; any command other than save still falls through to the release
        // and goBack below.
        cancelCommand = new Command(Strings.backLabel[S88.languageIndex],
                Command.EXIT, 1);

        append(modeGroup);
        append(limitGroup);

        addCommand(saveCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == saveCommand)
        {

            // Read before the groups are nulled below.
            modeIndex = modeGroup.getSelectedIndex();
            limitIndex = limitGroup.getSelectedIndex();
            // Save the settings.

            app.setLayoutMode(modeIndex);
            app.setPageSizeIndex(limitIndex);
            // Persists the two values just handed to the setters, so the setters must run first.
            app.saveSettings();
        }

        // Release local data.
        saveCommand = null;
        cancelCommand = null;
        modeGroup = null;
        limitGroup = null;

        // Return to the listener.
        listener.goBack();
    }

}
