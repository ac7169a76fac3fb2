/*
 * Bet entry screen built on RowEditorCanvas: a fixed-length row array, sized by app.getRowCount,
 * is edited from the keypad under a title made of the base title, the currency and the selected
 * account's details. The currency also picks the header and selection colours. Commands send the
 * non-empty rows to the result screen, save or reload them through the app, insert or delete a row
 * at the current row, open a channel list, reset to the "D" and "#" template, and switch
 * auto-print mode. Both constructors set app and currency before initCommands, which needs app for
 * loadRows and the auto-print toggle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class BetScreen extends RowEditorCanvas
  implements TextListener, CommandListener, OrderAware
{
  private String baseTitle;
  /**
   * Row strings used to fill rows on load. They are rebuilt from the non-empty rows before a
   * submit or save.
   */
  private Vector rowEntries = new Vector();
  private String currency = null;
  private Command backspaceCommand = null;
  private Command submitCommand = null;
  private Command autoPrintOnCommand = null;
  private Command autoPrintOffCommand = null;
  /**
   * Whichever of the on and off commands is currently added, kept so it can be removed before the
   * other is added.
   */
  private Command autoPrintToggle = null;
  private Command saveCommand = null;
  private Command reloadCommand = null;
  private Command insertRowCommand = null;
  private Command deleteRowCommand = null;
  private Command pickCommand = null;
  private Command clearCommand = null;
  private Command exitCommand = null;
  private Command quitCommand;
  private Command mainScreenCommand;
  private S88 app = null;
  private Account selectedPlayer = null;

  public BetScreen(S88 app, String[] titleParts, Account player, Vector entries, String currency)
  {
    // The row count comes from app.getRowCount. loadRows copies entry i into row i, so entries
    // must not outnumber the rows.
    super(new String[app.getRowCount()]);

    this.app = app;
    this.currency = currency;
    this.selectedPlayer = player;
    this.rowEntries = entries;
    applyCurrency(titleParts, currency);
    initCommands();
  }

  /**
   * No player or entries are given here. The currency comes from AppState, and rowEntries keeps
   * its empty initial Vector, so loadRows copies nothing.
   */
  public BetScreen(S88 app, String[] titleParts) {
    super(new String[app.getRowCount()]);
    this.app = app;
    this.currency = AppState.getInstance().getCurrency();
    applyCurrency(titleParts, this.currency);
    initCommands();
  }

  private void applyCurrency(String[] titleParts, String currency)
  {
    this.currency = currency;
    // Example: a first title part "Bet" with currency "MYR" gives "Bet (MYR)".
    this.baseTitle = (TextUtil.firstElement(titleParts) + " (" + this.currency + ")");
    updateTitle();
    // These values replace the colours set by the canvas constructor.
    if ("MYR".equals(currency)) {
      this.headerColor = 255;
      this.selectionColor = 8900346;
    } else {
      this.headerColor = 16776960;
      this.selectionColor = 16775885;
    }
  }

  private void updateTitle(){
    String betFormat = selectedPlayer != null ? selectedPlayer.getDetails() : "";
    System.out.println("betFormat=" + betFormat);
    // Details wrapped in parentheses lose them and gain a leading space. For example, "(4D)"
    // becomes " 4D", giving the title "Bet (MYR) 4D".
    if (betFormat.startsWith("(")) {
      betFormat = " " + betFormat.substring(1, betFormat.length() - 1);
    }
    String title = baseTitle + betFormat;
    System.out.println("Set Bet Title: " + title);
    this.setTitle(title);
  }

  private void initCommands()
  {
    // The screen size is published in the shared Config fields.
    Config.screenHeight = getHeight();
    Config.screenWidth = getWidth();
    AppState state = AppState.getInstance();

    this.backspaceCommand = new Command(Strings.backspaceLabel[S88.languageIndex], Command.BACK, 1);
    this.submitCommand = new Command(Strings.submitLabel[S88.languageIndex], Command.ITEM, 2);
    this.exitCommand = new Command(Strings.exitLabel[S88.languageIndex], Command.ITEM, 3);
    this.autoPrintOnCommand = new Command(Strings.autoPrintOnLabel[S88.languageIndex], Command.ITEM, 4);
    this.autoPrintOffCommand = new Command(Strings.autoPrintOffLabel[S88.languageIndex], Command.ITEM, 5);
    this.saveCommand = new Command(Strings.saveLabel[S88.languageIndex], Command.ITEM, 6);
    this.reloadCommand = new Command(Strings.reloadLabel[S88.languageIndex], Command.ITEM, 7);
    this.insertRowCommand = new Command(Strings.insertRowLabel[S88.languageIndex], Command.ITEM, 8);
    this.deleteRowCommand = new Command(Strings.deleteRowLabel[S88.languageIndex], Command.ITEM, 9);
    this.pickCommand = new Command(Strings.pickLabel[S88.languageIndex], Command.ITEM, 10);
    this.clearCommand = new Command(Strings.clearAllLabel[S88.languageIndex], Command.ITEM, 11);
    this.quitCommand = new Command(Strings.quitLabel[S88.languageIndex], Command.ITEM, 1);
    this.mainScreenCommand = new Command(Strings.mainScreenLabel[S88.languageIndex], Command.CANCEL, 1);
    try {
      // value unused; a missing setting skips the row setup below
      state.getExtraFlag().equals("#");

      System.out.println("[BetScreen] selectedPlayer = " + this.selectedPlayer);

      if (this.selectedPlayer != null) {
        this.headerText = this.selectedPlayer.getFullLabel();
      }

      // Template rows "D" and "#", with the cursor on row 1. If the settings lookup above throws,
      // this setup is skipped and the rows stay empty.
      this.rows[0] = "D";
      this.rows[1] = "#";
      this.rowIndex = 1;
      // Without an OK status the canvas is read-only, and the backspace and submit commands are
      // not added.
      if (!state.isStatusOk()) {
        this.editable = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (state.isStatusOk()) {
      addCommand(this.backspaceCommand);
      addCommand(this.submitCommand);
    }

    addCommand(this.exitCommand);

    // Runs after the template, so any passed or reloaded entries overwrite it.
    loadRows();
    updateAutoPrintCommand();
    addCommand(this.saveCommand);
    addCommand(this.reloadCommand);
    addCommand(this.insertRowCommand);
    addCommand(this.deleteRowCommand);
    addCommand(this.pickCommand);
    addCommand(this.clearCommand);
    setCommandListener(this);
  }

  private void loadRows()
  {
    // rowIndex ends on the last non-empty entry. For example, "D", "#", "12", "" leaves rowIndex
    // 2. relayout then loads that row with the cursor at its end.
    if (this.rowEntries != null) {
      for (int i = 0; i < this.rowEntries.size(); i++) {
        this.rows[i] = ((String)this.rowEntries.elementAt(i));
        if (!"".equals(this.rows[i])) {
          this.rowIndex = i;
          System.out.println("currentRow = " + i);
        }
      }
    }

    relayout();
  }

  private void updateAutoPrintCommand()
  {
    // Removing the old toggle first keeps exactly one auto-print command on screen.
    if (this.autoPrintToggle != null) {
      removeCommand(this.autoPrintToggle);
    }
    if (this.app.isAutoPrintMode())
      this.autoPrintToggle = this.autoPrintOffCommand;
    else
      this.autoPrintToggle = this.autoPrintOnCommand;
    addCommand(this.autoPrintToggle);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.submitCommand) {
      collectRows();
      // Drops the references to the navigation and editing commands before leaving this screen.
      clearCommands();
      System.out.println("[ORDER] vTextArr : " + this.rowEntries);
      this.app.openBetResultScreen(this.selectedPlayer, this.rowEntries, this.currency);
    }
    else if (command == this.backspaceCommand) {
      deleteChar();
    }
    else if (command == this.exitCommand) {
      clearCommands();
      this.app.showStartScreen();
    }
    else if (command == this.quitCommand) {
      this.app.exitApp();
    }
    else if (command == this.mainScreenCommand) {
      this.app.display.setCurrent(this);
    }
    else if (command == this.autoPrintOffCommand) {
      System.out.println("Auto Print - OFF");
      // The mode is saved right away, and the toggle is rebuilt to offer the opposite action.
      this.app.setCurrentMode(Config.normalMode);
      this.app.saveSettings();
      updateAutoPrintCommand();
    } else if (command == this.autoPrintOnCommand) {
      System.out.println("Auto Print - ON");
      this.app.setCurrentMode(Config.autoPrintMode);
      this.app.saveSettings();
      updateAutoPrintCommand();
    } else if (command == this.saveCommand) {
      collectRows();
      this.app.saveBets(this.rowEntries);
    } else if (command == this.reloadCommand) {
      this.rowEntries = this.app.getBets();
      // A fresh array of the same length, all null, so rows past the reloaded entries are cleared.
      this.rows = new String[this.rows.length];
      loadRows();
    } else if (command == this.insertRowCommand) {
      // Rows from rowIndex onward shift down one and the last row is lost. For example,
      // [D,#,12,34] with rowIndex 2 becomes [D,#,"",12].
      for (int i = this.rows.length - 1; i > this.rowIndex; i--) {
        this.rows[i] = this.rows[(i - 1)];
      }
      this.rows[this.rowIndex] = "";
      relayout();
    } else if (command == this.deleteRowCommand) {
      // Rows below rowIndex shift up and the last row becomes empty. For example, [D,#,12,34] with
      // rowIndex 1 becomes [D,12,34,""].
      for (int j = this.rowIndex; j < this.rows.length - 1; j++) {
        this.rows[j] = this.rows[(j + 1)];
      }
      this.rows[(this.rows.length - 1)] = "";
      relayout();
    } else if (command == this.pickCommand) {
      ChannelList pickScreen = new ChannelList(this.app, this, getTitle());
      this.app.showDisplayable(pickScreen);
    } else if (command == this.clearCommand) {
      // Resets the entries to the "D" and "#" template and reloads the rows.
      this.rowEntries = new Vector();
      this.rowEntries.addElement("D");
      this.rowEntries.addElement("#");
      this.rows = new String[this.rows.length];
      loadRows();
    } else {
      System.out.println("Undefined Command! " + command);
    }
  }

  /**
   * Text callback. It opens a gap at the current row just like the insert command, then puts sText
   * there.
   */
  public final void setText(String sText)
  {
    for (int i = this.rows.length - 1; i > this.rowIndex; i--) {
      this.rows[i] = this.rows[(i - 1)];
    }
    this.rows[this.rowIndex] = sText;

    relayout();
  }

  public final void goBack()
  {
    this.app.showDisplayable(this);
  }

  /**
   * acc must be non-null, since its label is read at once. computeVisibleRows runs again because a
   * header now takes screen height.
   */
  public final void setAccount(Account acc) {
    this.selectedPlayer = acc;
    this.headerText = this.selectedPlayer.getFullLabel();
    computeVisibleRows();
    updateTitle();
  }

  public final void keyPressed(int keyCode)
  {
    System.out.println("keyPressed:" + keyCode);
    switch (keyCode) {
    default:
      super.keyPressed(keyCode);
      break;
    // Key code -7 leaves for the start screen just like the exit command. Every other key goes to
    // the canvas editor.
    case -7:
      clearCommands();
      this.app.showStartScreen();
    }
  }

  private void clearCommands() {
    this.backspaceCommand = null;
    this.submitCommand = null;
    this.autoPrintOnCommand = null;
    this.autoPrintOffCommand = null;
    this.exitCommand = null;
    this.quitCommand = null;
    this.mainScreenCommand = null;
  }

  /**
   * Null and empty rows are skipped, so gaps close up. For example, [D,"",#] gives the entries D
   * and #.
   */
  private void collectRows() {
    this.rowEntries = new Vector();
    for (int i = 0; i < this.rows.length; i++) {
      String brow;
      if (((brow = this.rows[i]) != null) && (!brow.equals(""))) {
        System.out.println("Input : " + brow);
        this.rowEntries.addElement(brow);
      }
    }
  }
}
