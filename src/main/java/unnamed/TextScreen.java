/*
 * Abstract canvas that guards an action behind a password: a password input sits above a list of
 * text lines. The submit command compares the entry with the app's password before calling the
 * subclass's onSubmit. setLines fills the list, onSecretEntered can prefill the input, and back
 * returns to the listener and then drops this screen's widgets.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TextScreen
    extends Canvas
    implements BackListener, CommandListener
{

    protected S88 app = null;

    protected BackListener listener = null;

    private Command submitCommand = null;

    protected Command backCommand = null;

    protected PasswordInputCanvas keyButton = null;

    private HighlightTextBox optionList = null;

    public TextScreen(S88 app, BackListener listener,
            String title, String submitLabel)
    {
        this.app = app;
        this.listener = listener;

        setTitle(title);

        // The submit label comes from the subclass; the command is handed to the password canvas
        // rather than added to this screen.
        submitCommand = new Command(submitLabel, Command.OK, 0);

        keyButton = new PasswordInputCanvas(this, submitCommand);
        keyButton.showBorder(true);

        try
        {
            Image icon = Image.createImage("/key.png");
            keyButton.setIcon(icon);
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }

        optionList = new HighlightTextBox();
        // The list is padded down by the input's height so it draws below the input.
        optionList.setPadding(keyButton.getHeight(), 3, 3, 3);
        optionList.setFont(app.getFont());

        keyButton.setParent(this);
        optionList.setParent(this);

        backCommand = new Command(Strings.backLabel[S88.languageIndex],
            Command.ITEM, 1);

        addCommand(backCommand);
        setCommandListener(this);
    }

    public void onSecretEntered(String secret)
    {
        keyButton.setText(secret);
    }

    public void goBack()
    {
        app.showDisplayable(this);
    }

    public final void setLines(String text)
    {
        StringList list = new StringList(text, '\n');

        String[] options = new String[list.size()];

        for (int i = 0; i < options.length; i++)
        {
            options[i] = list.getItem(i).trim();
        }

        optionList.setItems(options);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == submitCommand)
        {
            String password = keyButton.getText().trim();

            // An empty entry gets the same wrong-password error as a mismatch: "  " trims to ""
            // and is rejected.
            if (password == null || password.equals(""))
            {
                HttpUtil.showError(app, Strings.wrongPasswordText[S88.languageIndex]);
                return;
            }

            else if (app.getPassword().equals(password))
            {
                onSubmit();
            }
            else
            {
                HttpUtil.showError(app, Strings.wrongPasswordText[S88.languageIndex]);
            }

        }

        else if (command == backCommand)
        {
            // The parent is shown first and the widgets are dropped afterwards; paint null-checks
            // them in case this canvas repaints.
            listener.goBack();
            release();
        }

        else
        {
            // Other commands are passed to the password canvas.
            keyButton.commandAction(command, displayable);
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Keys reach both the input and the list.
        keyButton.keyPressed(keyCode);
        optionList.keyPressed(keyCode);
    }

    /**
     * Focused: pink background with red bold text in the app font's face and size. Unfocused:
     * white background, black text and the plain app font.
     */
    protected final void applyFocus(boolean focused)
    {
        if (focused)
        {
            optionList.setBackgroundColor(0xFFD2E8);
            optionList.setTextColor(0xFF0000);

            Font available = app.getFont();
            optionList.setFont(Font.getFont(
                available.getFace(), Font.STYLE_BOLD, available.getSize()));
        }
        else
        {
            optionList.setBackgroundColor(0xFFFFFF);
            optionList.setTextColor(0x000000);
            optionList.setFont(app.getFont());
        }
    }

    protected void paint(Graphics g)
    {
        if (keyButton != null)
        {
            keyButton.paint(g);
        }

        if (optionList != null)
        {
            optionList.paint(g);
        }
    }

    /**
     * Drops commands and widgets; paint checks for the nulls.
     */
    protected void release()
    {
        submitCommand = null;
        backCommand = null;
        keyButton = null;
        optionList = null;
    }

    /**
     * Called only after a non-empty entry equal to the app's password.
     */
    protected abstract void onSubmit();

}
