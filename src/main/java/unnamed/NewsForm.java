/*
 * Shows the pending message from AppState with a Next command, after which the midlet's start
 * screen is shown. When the message is null or empty, the constructor goes straight to the start
 * screen and the form gets no items or commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class NewsForm extends Form implements CommandListener {
    private S88 midlet;
    private StringItem newsItem;
    private Command nextCommand;

    public NewsForm(S88 midlet, String title) {
        super(title);
        this.midlet = midlet;
        AppState mySettings = AppState.getInstance();
        String newsText = mySettings.getPendingMessage();
        if (newsText == null || newsText.length() == 0) {
            System.out.println("No News, Show Next");
            this.showNext();
        } else {
            newsItem = new StringItem(null, newsText);
            newsItem.setFont(midlet.getFont());
            nextCommand = new Command(Strings.nextLabel[midlet.languageIndex], Command.OK, 1);
            this.append(newsItem);
            this.addCommand(nextCommand);
            this.setCommandListener(this);
        }
    }

    /**
     * Drops the item and command references before handing over to the start screen.
     */
    private void showNext() {
        this.newsItem = null;
        this.nextCommand = null;
        this.midlet.showStartScreen();
    }

    /**
     * Next is the only command added, so any command moves on.
     */
    public final void commandAction(Command command, Displayable screen) {
        this.showNext();
    }
}
