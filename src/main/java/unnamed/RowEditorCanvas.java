/*
 * Multi-row keypad editor for digits, '#' and '*'. Each row is a string in rows, and the current
 * row is copied into editBuffer with a cursor; each edit writes the buffer back to that row. A
 * thread started by the constructor never stops: it blinks the cursor every 500 ms, ends overwrite
 * mode once keyRepeatDelay has passed since the last key, and repaints about every 50 ms. paint
 * draws the header, an optional footer and the window of visibleRows rows starting at topRow, with
 * the current row highlighted. Subclasses set headerText, colours, rows and rowIndex, then call
 * relayout.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RowEditorCanvas extends Canvas
        implements Runnable
{
  /**
   * One character per key. inputDigit cycles through a table on repeated presses, so with a single
   * entry the same character is written again.
   */
  private static char[] digit1Chars = { '1' };
  private static char[] digit2Chars = { '2' };
  private static char[] digit3Chars = { '3' };
  private static char[] digit4Chars = { '4' };
  private static char[] digit5Chars = { '5' };
  private static char[] digit6Chars = { '6' };
  private static char[] digit7Chars = { '7' };
  private static char[] digit8Chars = { '8' };
  private static char[] digit9Chars = { '9' };
  private static char[] digit0Chars = { '0' };
  private static char[] hashChars = { '#' };
  private static char[] starChars = { '*' };
  /**
   * When false, digit, '#', '*' and -8 input is ignored, but the cursor and row moves still work.
   */
  boolean editable = true;

  public RowEditorCanvas(String[] rows)
  {
    this(rows, null, null);
  }

  private RowEditorCanvas(String[] rows, String headerText, String footerText)
  {
    this(rows, null, null, 11184895, 6737151);
  }

  private RowEditorCanvas(String[] rows, String headerText, String footerText, int headerColor, int selectionColor)
  {
    // The thread starts before the fields below are set, and its loop reads them throughout.
    new Thread(this).start();
    this.headerText = headerText;
    this.footerText = footerText;
    // the colour arguments are ignored; fixed defaults are used
    this.headerColor = 11184895;
    this.selectionColor = 6737151;
    this.rowFont = Font.getDefaultFont();
    // Bold, large font in the default face. rowHeight and headerFont are derived from it.
    this.rowFont = Font.getFont(this.rowFont.getFace(), Font.STYLE_BOLD, Font.SIZE_LARGE);
    this.headerFont = this.rowFont;
    this.canvasWidth = getWidth();
    this.rowHeight = this.rowFont.getHeight();
    this.rows = rows;
    // Needs rows and rowFont set first. rowIndex starts at 0, so row 0 is loaded into the buffer.
    relayout();
  }

  protected final void relayout()
  {
    computeVisibleRows();
    loadCurrentText();
  }

  final void computeVisibleRows()
  {
    int i = getHeight();
    if (this.headerText != null) {
      i -= this.headerFont.getHeight();
    }

    // Example: height 320 with a 20-pixel header font and 20-pixel rows gives 300 / 20 = 15
    // visible rows. The footer is not subtracted.
    this.visibleRows = (i / this.rowHeight);
  }

  protected final void deleteChar(){boolean flag = false;
    // Removes the character before the cursor unless it is 'D'. For example, "D12" with the cursor
    // at 3 becomes "D1", and "D" at cursor 1 stays unchanged.
    if ((this.editBuffer.length() > 0) && (this.cursorPos > 0) && 'D' != this.editBuffer.charAt(this.cursorPos - 1)) {
      this.cursorPos -= 1;
      this.editBuffer.deleteCharAt(this.cursorPos);
      setCurrentText(this.editBuffer.toString());
      flag = true;
    }
    if (flag) {
      updateCursorX();
      // After a deletion the next key inserts instead of overwriting.
      this.insertMode = true;
    }
  }

  private String getCurrentText()
  {
    String str = this.rows[this.rowIndex];
    return str != null ? str : "";
  }

  private void setCurrentText(String text)
  {
    this.rows[this.rowIndex] = text;
  }

  private void updateCursorX()
  {
    // Pixel width of the text before the cursor. The offset shifts all rows so the cursor stays
    // within [0, canvasWidth]. For example, width 240 and cursorX 260 with offset 0 gives an
    // offset of -20.
    this.cursorX = this.rowFont.substringWidth(getCurrentText(), 0, this.cursorPos);

    if (this.cursorX + this.horizontalOffset < 0)
      this.horizontalOffset = (-this.cursorX);
    else if (this.cursorX + this.horizontalOffset > this.canvasWidth)
      this.horizontalOffset = (this.canvasWidth - this.cursorX);
  }

  private void loadCurrentText()
  {
    String str = getCurrentText();
    this.editBuffer = new StringBuffer(str);
    // The cursor starts at the end of the loaded row.
    this.cursorPos = str.length();
    updateCursorX();
  }

  private void moveRow(int delta)
  {
    this.rowIndex += delta;
    // The footer shows only on row 0 and hides once the current row is within one of the visible
    // row count.
    if (this.rowIndex == 0)
      this.showFooter = true;
    else if (this.visibleRows - this.rowIndex <= 1) {
      this.showFooter = false;
    }

    // Scrolls the window to keep rowIndex visible. For example, 5 visible rows with topRow 0 and a
    // move to row 5 sets topRow to 1.
    if (this.rowIndex - this.topRow >= this.visibleRows)
      this.topRow = (this.rowIndex - this.visibleRows + 1);
    else if (this.rowIndex < this.topRow) {
      this.topRow = this.rowIndex;
    }
    loadCurrentText();
  }

  public void keyPressed(int keyCode)
  {
    int i = getGameAction(keyCode);
    System.out.println("KEY: " + keyCode + ", " + i);
    // Key code -8 deletes just like deleteChar.
    if ((this.editable) && (keyCode == -8)) {
      deleteChar();
      return;
    }

    if ((this.editable) && (keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9)) {
      inputDigit(keyCode);
      return;
    }

    if ((this.editable) && ((keyCode == Canvas.KEY_POUND) || (keyCode == Canvas.KEY_STAR))) {
      inputDigit(keyCode);
      return;
    }

    if (i == Canvas.UP) {
      if (this.rowIndex > 0) {
        moveRow(-1);
      }
    }
    else if (i == Canvas.DOWN) {
      // Moves down only when a next row exists and the current row is non-empty, so rows are
      // filled without gaps.
      if ((this.rows.length - this.rowIndex > 1) && (getCurrentText().length() > 0))
        moveRow(1);
    }
    else
    {
      if (i == Canvas.LEFT) {
        if (this.cursorPos <= 0) return;
        this.cursorPos -= 1;
      }
      else
      {
        // In overwrite mode, right does not advance the cursor but still ends the overwrite
        // window.
        if ((i != Canvas.RIGHT) || (this.cursorPos >= this.editBuffer.length())) return;
        if (this.insertMode) {
          this.cursorPos += 1;
        }
      }
      updateCursorX();
      this.insertMode = true;
    }
  }
  /**
   * Synchronized with run's timeout check, so insertMode and lastKeyTime change together.
   */
  private synchronized void inputDigit(int keyCode)
  {
    int i = keyCode;
    // The same key pressed again while overwrite is still open counts as a repeat. A different
    // key, or a press after the timeout, starts a new insertion.
    if ((!this.insertMode) && (keyCode == this.lastKey)) {
      this.keyRepeatCount += 1;
    } else {
      this.insertMode = true;
      this.lastKey = keyCode;
      this.keyRepeatCount = 0;
    }
    char[] chars = null;
    switch (i) {
    // These values equal Canvas.KEY_NUM0 to KEY_NUM9, KEY_POUND and KEY_STAR.
    case 48:
      chars = digit0Chars;
      break;
    case 49:
      chars = digit1Chars;
      break;
    case 50:
      chars = digit2Chars;
      break;
    case 51:
      chars = digit3Chars;
      break;
    case 52:
      chars = digit4Chars;
      break;
    case 53:
      chars = digit5Chars;
      break;
    case 54:
      chars = digit6Chars;
      break;
    case 55:
      chars = digit7Chars;
      break;
    case 56:
      chars = digit8Chars;
      break;
    case 57:
      chars = digit9Chars;
      break;
    case 35:
      chars = hashChars;
      break;
    case 42:
      chars = starChars;
      break;
    }

    if (chars != null) {
      // Wraps the repeat count around the table. With one-entry tables it always returns to 0.
      if (this.keyRepeatCount >= chars.length)
        this.keyRepeatCount -= chars.length;
      if (this.insertMode) {
        this.editBuffer.insert(this.cursorPos, chars[this.keyRepeatCount]);
        this.cursorPos += 1;
      } else {
        // Overwrite replaces the character just typed, which sits at cursorPos - 1.
        this.editBuffer.setCharAt(this.cursorPos - 1, chars[this.keyRepeatCount]);
      }
      setCurrentText(this.editBuffer.toString());
      updateCursorX();
      this.lastKeyTime = System.currentTimeMillis();
      // Opens the overwrite window. run sets insertMode back to true once more than keyRepeatDelay
      // (50 ms) has passed since lastKeyTime.
      this.insertMode = false;
    }
  }

  public void run()
  {
    while (true) {
      long now = System.currentTimeMillis();
      if (this.lastBlinkTime + this.blinkInterval < now) {
        this.cursorVisible = (!this.cursorVisible);
        this.lastBlinkTime = now;
      }

      synchronized (this) {
        // Synchronized so this reset cannot interleave with inputDigit.
        if ((!this.insertMode) && (this.lastKeyTime + this.keyRepeatDelay < now)) {
          this.insertMode = true;
        }
      }
      repaint();
      try {
        synchronized (this) {
          // A timed wait on this object, which paces the loop at roughly 50 ms per repaint.
          wait(50L);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Draws one band at the current origin, then moves the origin down by the font height so the
   * next call draws below it. It returns that height so paint can sum and undo the moves.
   */
  private int drawRow(Graphics g, String text, Font font, int textColor, int backgroundColor, boolean selected){
    int i = font.getHeight();

    g.setFont(font);

    // Zero means no fill, so a zero background colour is never painted.
    if (backgroundColor != 0) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, getWidth(), i);
    }
    if ((text != null) && (text.length() > 0)) {
      g.setColor(textColor);
      g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // The cursor line is drawn only on the selected row, while blinked on and in insert mode.
    if ((selected) && (this.cursorVisible) && (this.insertMode)) {
      g.drawLine(this.cursorX, 0, this.cursorX, this.rowHeight);
    }
    g.translate(0, i);

    return i;
  }

   int rowIndex = 0;
  String[] rows = null;  private int topRow = 0;  private int visibleRows = 0;  private int lastKey = Integer.MIN_VALUE;
  private int keyRepeatCount = 0;  String headerText = null;  private String footerText = null;
  private boolean showFooter = true;
  private int extraPadding = 0;
  int headerColor = 6908265;
  private int reserved = 0;
  int selectionColor = 6737151;  private Font headerFont = null;
  private Font rowFont = null;
  private int canvasWidth = 0;
  private int rowHeight = 0;
  private int horizontalOffset = 0;
  private long lastKeyTime = 0L;
  private long keyRepeatDelay = 50L;
  private int cursorPos = 0; private int cursorX = 0; private boolean cursorVisible = true;
  private long blinkInterval = 500L;
  private long lastBlinkTime = 0L;
  private boolean insertMode = true;
  private StringBuffer editBuffer = new StringBuffer();

  public void paint(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, getWidth(), getHeight());

    int j = 0;

    if (this.headerText != null)
    {
      j += drawRow(g, this.headerText, this.headerFont, 0, this.headerColor, false);
    }

    if ((this.footerText != null) && (this.showFooter)) {
      j += drawRow(g, this.footerText, this.rowFont, 0, 0, false);
    }

    int k = this.topRow + this.visibleRows;

    // The horizontal scroll applies only to the rows, not the header or footer drawn above.
    g.translate(this.horizontalOffset, 0);

    // After this loop the graphics origin is shifted back by the offset and the summed heights j,
    // which restores it for the next paint.
    for (int i = this.topRow; (i < this.rows.length) && (i < k); i++) {
      Font font = this.rowFont;

      String str = this.rows[i];

      if (i == this.rowIndex) {
        j += drawRow(g, str, font, 0, this.selectionColor, true);
      } else {
        j += drawRow(g, str, font, 0, 0, false);
      }
    }g.translate(-this.horizontalOffset, -j);
  }
}
