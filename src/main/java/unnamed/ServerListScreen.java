/*
 * Builds the main menu from the localized serverMenu table. Entry 0 is expanded into one row per
 * currency in AppState, and the later entries follow as plain rows. Selecting a currency row
 * stores that currency and sets menuAction 0. A later row sets menuAction to its serverMenu index.
 * Both then call app.handleMenuAction. Exit opens a confirmation alert whose yes and no commands
 * come back to this listener. A ticker shows the AppState pending message.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class ServerListScreen extends List implements BackListener, CommandListener {

    private Ticker ticker;
    private Command noCommand;
    private Command yesCommand;
    private Command exitCommand;
    private Command selectCommand;
    private final S88 app;

    public ServerListScreen(S88 app) {
        super(Strings.serverListTitle, List.IMPLICIT);
        Config.screenHeight = getHeight();
        Config.screenWidth = getWidth();
        this.app = app;
        try {
            this.yesCommand = new Command(Strings.yesLabel[app.languageIndex], Command.OK, 1);
            this.noCommand = new Command(Strings.noLabel[app.languageIndex], Command.CANCEL, 1);
            selectCommand = new Command(Strings.selectLabel[app.languageIndex], Command.OK, 1);
            exitCommand = new Command(Strings.exitLabel[app.languageIndex], Command.EXIT, 2);
            setSelectCommand(selectCommand);
            addCommand(selectCommand);
            addCommand(exitCommand);            
            setCommandListener(this);

            // Each serverMenu[lang][i] holds a label at [0] and, optionally, an image resource
            // path at [1].
            for (int i = 0; i < Strings.serverMenu[app.languageIndex].length; i++) {
                // The first menu entry is replaced by one entry per server
                boolean plainItem = true;
                
                if (i == 0) {
                    try {
                        Image rimg = null;
                       
                        AppState astate = AppState.getInstance();
                        String servers[] = astate.getCurrencies();
                        for (int a = 0; a < servers.length; a++) {
                            
                            StringBuffer slabel = new StringBuffer();
                            // Each currency row reads like "<entry 0 label> (<currency>)", with
                            // entry 0's icon if it has one.
                            slabel.append(Strings.serverMenu[app.languageIndex][0][0]);
                            slabel.append(" (");
                            slabel.append(servers[a]);
                            slabel.append(")");
                            
                            if (Strings.serverMenu[app.languageIndex][0].length > 1) {
                                rimg = Image.createImage(Strings.serverMenu[app.languageIndex][0][1]);
                            }
                            append(slabel.toString(), rimg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    plainItem = false;
                }

                if (plainItem) {
                    Image rimg = null;
                    String rlabel = null;
                    rlabel = Strings.serverMenu[app.languageIndex][i][0];

                    if (Strings.serverMenu[app.languageIndex][i].length > 1) {
                        rimg = Image.createImage(Strings.serverMenu[app.languageIndex][i][1]);
                    }
                    append(rlabel, rimg);
                }
            }

            ticker = new Ticker(AppState.getInstance().getPendingMessage());

            setTicker(ticker);
        } catch (Exception ex) {
        }


    }

    public final void goBack() {
        app.showList(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == yesCommand) {
            app.exitApp();
        } else if (command == noCommand) {
            app.showList(this);
        } else if (command == selectCommand) {
            int index = getSelectedIndex();
            // A negative menuAction makes the app ignore selections.
            if (app.menuAction >= 0) {
                AppState mState = AppState.getInstance();
                String servers[] = mState.getCurrencies();
                int serverLength = servers.length;
                // Rows 0 to n-1 are the n currencies, and row n+k-1 is serverMenu entry k. For
                // example, with 3 currencies, row 4 gives 4-(3-1)=2, which is serverMenu entry 2.
                if (serverLength > index) {
                    mState.setCurrency(servers[index]);
                    app.menuAction = 0;
                } else {
                    app.menuAction = index - (serverLength - 1);
                }

                app.handleMenuAction();
            }
        } else if (command == exitCommand) {
            // Alert.FOREVER keeps the alert up until yes (exit the app) or no (show this list
            // again) is chosen.
            Alert alert = new Alert(null, Strings.exitConfirmText[app.languageIndex], null, AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(yesCommand);
            alert.addCommand(noCommand);
            alert.setCommandListener(this);
            app.showAlert(alert);
        } else {
            System.out.println("No command");
        }

    }
}
