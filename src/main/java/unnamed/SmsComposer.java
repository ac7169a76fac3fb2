/*
 * Canvas that shows a block of text under a numeric phone input and lets the user print it over
 * Bluetooth or send it by SMS. The constructor stacks the input canvas above a highlight list by
 * padding the list with the input's height, and paint draws them in that order. Text comes in
 * through setLines or setWrappedText, and getText reads it back for printing and SMS.
 * commandAction opens an InputForm for the phone number, whose OK feeds setText and whose exit
 * calls goBack. Back releases all widgets and calls exit, which by default returns to the
 * listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SmsComposer extends Canvas
    implements TextListener, CommandListener
{

    protected S88 app = null;

    protected BackListener listener = null;

    protected Account account = null;

    private Command confirmCommand = null;

    protected Command phoneCommand = null;

    protected Command printCommand = null;

    protected Command backCommand = null;

    private NumericInputCanvas inputField = null;

    private HighlightTextBox itemList = null;

    /**
     * Order id attached to sent SMS; empty unless a subclass sets it.
     */
    protected String orderId = "";

    public SmsComposer(S88 app, BackListener listener,
            Account account, String title)
    {
        this.app = app;
        this.listener = listener;
        this.account = account;

        setTitle(title);

        // The preferred receipt channel gets priority 0, so the device ranks it first: with SMS as
        // the default, confirm comes before print.
        if (app.isSmsReceiptDefault())
        {
            confirmCommand = new Command(
                    Strings.confirmLabel[S88.languageIndex],
                    Command.OK, 0);

            printCommand = new Command(
                    Strings.printLabel[S88.languageIndex],
                    Command.OK, 1);
        }

        else
        {
            printCommand = new Command(
                    Strings.printLabel[S88.languageIndex],
                    Command.OK, 0);

            confirmCommand = new Command(
                    Strings.confirmLabel[S88.languageIndex],
                    Command.OK, 1);
        }

        // The confirm command is handed to the input canvas rather than added to this screen;
        // print, phone and back are added below.
        inputField = new NumericInputCanvas(this, confirmCommand);
        inputField.showBorder(true);

        try
        {
            Image icon = Image.createImage("/sms.png");
            inputField.setIcon(icon);
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }

        itemList = new HighlightTextBox();
        // Top padding equals the input's height, so the list text starts below the input field.
        itemList.setPadding(inputField.getHeight(), 3, 3, 3);
        itemList.setFont(app.getFont());

        inputField.setParent(this);
        itemList.setParent(this);

        phoneCommand = new Command(Strings.phoneLabel[S88.languageIndex],
            Command.ITEM, 9);

        backCommand = new Command(Strings.backLabel[S88.languageIndex],
            Command.ITEM, 1);

        addCommand(printCommand);
        addCommand(phoneCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    public final void setText(String text)
    {
        inputField.setText(text);
    }

    /**
     * InputForm calls this after its entry to bring this screen back.
     */
    public final void goBack()
    {
        app.showDisplayable(this);
    }

    /**
     * Splits on newlines and trims each line without wrapping: " a\n b " gives "a" and "b".
     */
    public final void setLines(String text)
    {
        StringList list = new StringList(text, '\n');

        String[] items = new String[list.size()];

        for (int i = 0; i < items.length; i++)
        {
            items[i] = list.getItem(i).trim();
        }

        setItems(items);
    }

    /**
     * Each newline-separated line is wrapped by the list to its width, and the pieces are
     * flattened in order; a line wrapped into two pieces adds two items.
     */
    public final void setWrappedText(String text)
    {
        StringList list = new StringList(text.trim(), '\n');
        Vector buff = new Vector(list.size());

        for (int i = 0; i < list.size(); i++)
        {
            Vector lines = itemList.wrapText(list.getItem(i));

            for (int j = 0; j < lines.size(); j++)
            {
                buff.addElement(lines.elementAt(j));
            }
        }

        String[] items = new String[buff.size()];

        for (int i = 0; i < items.length; i++)
        {
            items[i] = (String) buff.elementAt(i);
        }

        setItems(items);
    }

    private void setItems(String[] items)
    {
        itemList.setItems(items);
    }

    /**
     * Trimmed, so leading and trailing blanks are left out of printed and sent text.
     */
    public final String getText()
    {
        return itemList.getText().trim();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == phoneCommand)
        {
            InputForm form = new InputForm(app, this, getTitle());
            app.showForm(form);
        }

        else if (command == printCommand)
        {
            String printerAddress = app.getPrinterAddress();

            // Ensure printer is specified.

            if (printerAddress == null || printerAddress.equals(""))
            {
                HttpUtil.showError(app, Strings.printerMissingError[S88.languageIndex]);
                return;
            }

            String message = getText();
            BluetoothPrintForm form = new BluetoothPrintForm(app, printerAddress, message, this);
            app.showForm(form);
        }

        else if (command == confirmCommand)
        {
            String phone = inputField.getText().trim();

            // An empty phone entry shows an error and keeps this screen open.
            if (phone == null || phone.equals(""))
            {
                HttpUtil.showError(app, Strings.phoneMissingError[S88.languageIndex]);
                return;
            }

            // The message goes with tag "PAGE" and the current orderId; the sender form is then
            // shown.
            SmsSender sender = new SmsSender(app, phone, getText(),
                    this, account, "PAGE", orderId);
            app.showForm(sender);
        }

        else if (command == backCommand)
        {
            // release runs before exit, so this screen's widgets are dropped before the parent is
            // shown.
            release();
            exit();
        }

        else
        {
            // Unmatched commands are passed to the input canvas.
            inputField.commandAction(command, displayable);
        }
    }

    protected void exit()
    {
        listener.goBack();
    }

    protected void keyPressed(int keyCode)
    {
        // Every key goes to both the input and the list.
        inputField.keyPressed(keyCode);
        itemList.keyPressed(keyCode);
    }

    /**
     * Focused: pink background and red bold text in the app font's face and size. Unfocused: white
     * background, black text and the plain app font.
     */
    protected final void applyFocus(boolean focused)
    {
        if (focused)
        {
            itemList.setBackgroundColor(0xFFD2E8);
            itemList.setTextColor(0xFF0000);

            Font available = app.getFont();
            itemList.setFont(Font.getFont(
                available.getFace(), Font.STYLE_BOLD, available.getSize()));
        }
        else
        {
            itemList.setBackgroundColor(0xFFFFFF);
            itemList.setTextColor(0x000000);

            itemList.setFont(app.getFont());
        }
    }

    protected void paint(Graphics g)
    {
        // Null checks let a repaint after release draw nothing instead of failing.
        if (inputField != null)
        {
            inputField.paint(g);
        }

        if (itemList != null)
        {
            itemList.paint(g);
        }
    }

    /**
     * Drops every command and widget reference; paint tolerates the nulls.
     */
    protected void release()
    {
        confirmCommand = null;
        phoneCommand = null;
        printCommand = null;
        backCommand = null;

        inputField = null;
        itemList = null;
    }

}
