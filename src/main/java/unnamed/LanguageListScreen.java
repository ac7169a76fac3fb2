/*
 * Lists two languages with flag images. Picking one sets app.languageIndex, which every localized
 * Strings array lookup in the app uses, then opens the login form. Back asks for exit
 * confirmation. It also stores the screen size in Config statics.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class LanguageListScreen extends List implements CommandListener {

    private Command backCommand;
    private S88 app;

    public LanguageListScreen(S88 app, String title) {
        super(title, List.IMPLICIT);
        // A List's width and height give the usable display area; they are stored before any other
        // screen needs them.
        Config.screenHeight = getHeight();
        Config.screenWidth = getWidth();

        this.app = app;
        
        backCommand = new Command("Back", Command.EXIT, 1);

        // An IOException on either image stops the remaining appends, so the list can end up with
        // fewer than two entries.
        try {
            append(Strings.chinaLabel, Image.createImage("/china_flag.GIF"));
            append(Strings.ukLabel, Image.createImage("/uk_flag.GIF"));
            
        } catch (IOException e) {
            e.printStackTrace();
        }

        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            int selectedIndex = getSelectedIndex();
            System.out.println("Selected Language: " + selectedIndex);
            // Index 0 is the first appended entry and 1 the second. An empty list gives -1, which
            // matches neither case and leaves languageIndex unchanged.
            switch (selectedIndex) {

                    case 0:
                        app.languageIndex = 0;
                        break;
                    case 1:
                        app.languageIndex = 1;
                        break;
            }

            backCommand = null;
            app.showLoginForm();
        } else if (c == backCommand) {
                        
            backCommand = null;           
            app.showExitConfirm();

        }

    }
}
