/*
 * A form that fetches a text from the server and shows it. run makes the network call and rebuilds
 * the form, and goBack displays it, so ScreenTransition can run it on a worker thread behind a
 * loading canvas and then switch to it. The back command exists only after run has finished.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen extends Form implements BackListener, Runnable, CommandListener {

    // UI
    private StringItem resultItem = null;
    private Command backCommand = null;
    private S88 midlet = null;

    public HelpScreen(S88 mainMidlet, String title) {
        super(title);
        midlet = mainMidlet;

        try {
            resultItem = new StringItem(null, Strings.loadingText[S88.languageIndex], Item.PLAIN);
            resultItem.setFont(mainMidlet.getFont());
            append(resultItem);
            setCommandListener(this);
        } catch (Exception e) {
        }
    }

    public final void goBack() {
        midlet.showForm(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
            backCommand = null;
            midlet.showStartScreen();
        }
    }

    public final void run() {
        // fetch help text from server
        System.out.println("[FIND] Start Run");
        String helpText = Strings.fallbackText[S88.languageIndex];
        try {
            String findUrl = new StringBuffer("https://").append(midlet.getServerHost())
                    .append(Config.findPath).toString();
            String response = HttpUtil.sendRequest(findUrl, null, null);

            // Response fields are split on ';'. A "1" in field 0 shows field 2, and any other
            // status looks up field 1 as a text key. An empty list shows the raw response. A
            // response with too few fields throws and falls back to the default text.
            if (response != null && !response.equals("")) {
                StringList parts = new StringList(response, ';');

                if (parts.size() > 0) {
                    // first item is status code
                    if (parts.elementAt(0).equals("1")) {
                        // success - actual message in third field
                        helpText = (String) parts.elementAt(2);
                    } else {
                        // error - look up localized message
                        helpText = TextUtil.lookupText((String) parts.elementAt(1),
                                S88.languageIndex);
                    }
                } else {
                    // unparseable - show raw response
                    helpText = response;
                }
            } else {
                helpText = Strings.fallbackText[S88.languageIndex];
            }
        } catch (Exception e) {
            helpText = Strings.fallbackText[S88.languageIndex];
        }

        // refresh form with result
        deleteAll();
        // After deleteAll, only the result item and the new back command remain on the form.
        append(resultItem);
        backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 3);
        addCommand(backCommand);
        resultItem.setText(helpText.trim());
    }
}
