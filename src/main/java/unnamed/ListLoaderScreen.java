/*
 * Fetches the member list on its own thread and hands the parsed entries to the app. The
 * constructor shows the form with a loading text and starts the thread, so building the form is
 * enough to send the request. run posts to memberListPath and splits the reply on ';'. When field
 * 0 is "1", field 2 becomes UserListItem entries for app.openMemberListFor; otherwise the form
 * shows the text for the code in field 1. Back sets backCommand to null, and run checks it so that
 * a reply arriving later is dropped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Loads the member list from the server, then opens it.
 */
public final class ListLoaderScreen extends Form implements Runnable, CommandListener {

    private S88 app = null;
    private BackListener parent = null;
    private Command backCommand = null;
    private StringItem statusItem = null;

    public ListLoaderScreen(S88 app, BackListener parent, String title) {
        super(title);
        this.app = app;
        this.parent = parent;
        statusItem = new StringItem(null, Strings.loadingText[S88.languageIndex], StringItem.PLAIN);
        backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);
        append(statusItem);
        addCommand(backCommand);
        setCommandListener(this);
        app.showDisplayable(this);
        new Thread(this).start();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
            // Clearing the command is the only signal run sees that the user has left this form.
            backCommand = null;
            parent.goBack();
        }
    }

    public final void run() {
        String result;
        try {
            result = HttpUtil.sendRequest("https://" + S88.getServerHost() + Config.memberListPath, null, null);
            // Back was pressed while the request ran: the user has left this form
            if (backCommand == null) {
                return;
            }
            if (result == null || result.equals("")) {
                result = Strings.noResponseError[S88.languageIndex];
            } else {
                StringList list = new StringList(result.trim(), ';');
                if ("1".equals(list.elementAt(0))) {
                    Vector items = new Vector();
                    // Records are split on '@' and fields on '*'; a record without exactly four
                    // fields is skipped, so "a*b*c*d@e*f" yields a single item.
                    StringList records = new StringList((String) list.elementAt(2), '@');
                    for (int i = 0; i < records.size(); i++) {
                        StringList fields = new StringList(records.getItem(i), '*');
                        if (fields.size() == 4) {
                            UserListItem item = new UserListItem(fields.getItem(0).trim(), null, fields.getItem(1).trim(), null);
                            item.setSubtitle(fields.getItem(2).trim());
                            item.setStatus(fields.getItem(3).trim());
                            items.addElement(item);
                        }
                    }
                    app.openMemberListFor(items, parent);
                    // Returning here leaves the loading text untouched.
                    return;
                }
                result = TextUtil.lookupText((String) list.elementAt(1), S88.languageIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception ends here, including a reply too short for elementAt(1) or
            // elementAt(2).
            result = Strings.noResponseError[S88.languageIndex];
        }
        statusItem.setText(result);
    }
}
