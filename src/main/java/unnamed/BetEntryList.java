/*
 * Shows transfer entries in an implicit list and routes the user's choice. Each entry becomes one
 * row with its detail label and status image, and when a vector is given the list registers itself
 * in app state as the current transfer list screen. Select passes the chosen entry to the input
 * form and shows that form; Info opens the entry's details with the parent as return target; Back
 * releases the form and commands, clears the app-state reference and returns to the parent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class BetEntryList extends List implements CommandListener {

	private S88 app = null;
	private BackListener parent = null;
	private BetInputForm editForm = null;
	private Command selectCommand, backCommand;
	private Command infoCommand = null;
	private Vector items = null;


    public BetEntryList(S88 app, BackListener parent, BetInputForm editForm, String title, Vector items) {
    	super(title, List.IMPLICIT);

    	// The list's own size is copied into the shared config fields, so other screens reading
    	// them see this list's dimensions.
    	Config.screenHeight = super.getHeight();
    	Config.screenWidth = super.getWidth();

    	this.app = app;
    	this.parent = parent;
    	this.editForm = editForm;
    	this.items = items;

    	populate();

    	this.setCommandListener(this);
    }

    public final void setParent(BackListener parent) {
    	this.parent = parent;
    }
    
    private void populate() {
        selectCommand = new Command(Strings.selectLabel[S88.languageIndex], Command.ITEM, 1);	
        infoCommand = new Command(Strings.INFO[S88.languageIndex], Command.ITEM, 2);
		backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.BACK, 1);

        this.setSelectCommand(selectCommand);
        this.addCommand(backCommand);
        
        // With a null vector only Back and the select command are set; a non-null but empty vector
        // still adds Info and registers the screen.
        if (items != null) {
        	for (int i = 0; i < items.size(); i++) {
        		UserListItem item = (UserListItem) items.elementAt(i);
            	this.append(item.getDetailLabel(), item.getStatusImage(app));
            }
            
	        this.addCommand(selectCommand);
	        this.addCommand(infoCommand);

	        // Set current entry list
	        AppState.getInstance().setTransferListScreen(this);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == selectCommand) {
            UserListItem item = null;
            
            int index = this.getSelectedIndex();
            // getSelectedIndex gives -1 when the list has no rows, so Select and Info then do
            // nothing.
            if (index != -1) {
            	item = (UserListItem) items.elementAt(index);
                        
                editForm.setEntry(item);
                editForm.goBack();
            }
        }
        else if (cmd == infoCommand) {
            int index = this.getSelectedIndex();
            
            if (index != -1) {
            	UserListItem item = (UserListItem) items.elementAt(index);

                app.openTransferInfoScreen(item, parent);
            }
        }
        else if (cmd == backCommand) {
        	// Release references
        	this.selectCommand = null;
        	this.backCommand = null;
        	this.infoCommand = null;
                
        	this.editForm.clearFields();
        	this.editForm = null;

        	// Clear current entry list
            AppState.getInstance().setTransferListScreen(null);
            
            parent.goBack();
            
            System.out.println("[AFTER CLEAR THE SCREEN]");
        }
    }
}
