/*
 * Main menu as an implicit list. It stores the screen size in Config and adds one entry per row of
 * the localized menu table, as text plus an optional image resource. It passes the selected index
 * to the midlet for navigation. Back returns to the start screen, and goBack redisplays this list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MenuList extends List implements BackListener, CommandListener
{
    private final S88 midlet;
    
    private int submenuIndex = 0;
    
    private Command selectCommand;
    private Command backCommand;
    
    public MenuList(S88 vmidlet)
    {
        super(Strings.appTitle[S88.languageIndex], List.IMPLICIT);
        
        // The List's own height and width at construction are published in Config.
        Config.screenHeight = getHeight();
        Config.screenWidth = getWidth();
        midlet = vmidlet;
        
        try
        {
            selectCommand = new Command(Strings.selectLabel[S88.languageIndex], Command.ITEM, 1);
            backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);
            
            // As the select command, it fires when an item of this IMPLICIT list is activated, so
            // choosing an item and pressing select go through the same path.
            this.setSelectCommand(selectCommand);
            addCommand(selectCommand);
            addCommand(backCommand);
            
            setCommandListener(this);

            for (int i = 0; i < Strings.menuItems[S88.languageIndex].length; ++i)
            {
                Image img = null;
                String text = Strings.menuItems[S88.languageIndex][i][0];
                
                // A row with a second element names an image resource; a one-element row is shown
                // as text only.
                if (Strings.menuItems[S88.languageIndex][i].length > 1) {
                    img = Image.createImage(Strings.menuItems[S88.languageIndex][i][1]);
                }
                
                append(text, img);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goBack()
    {
        midlet.showList(this);
    }

    public void commandAction(Command c, Displayable arg1)
    {
        if (c == selectCommand)
        {
            System.out.println("submenuIndex:" + submenuIndex);
            submenuIndex = this.getSelectedIndex();
            // getSelectedIndex returns -1 for an empty list, in which case nothing is opened.
            if (submenuIndex >= 0)
                midlet.navigateTo(submenuIndex, this);
        }
        else
        {
            // Every command other than select is handled as Back.
            backCommand = null;
            midlet.showStartScreen();
        }
    }
}
