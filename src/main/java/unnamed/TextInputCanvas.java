/*
 * Single-line multi-tap text field. keyPressed turns a digit or star key into a character from
 * getCharsForKey: the first press inserts it at the cursor, and another press of the same key
 * while insertMode is still false replaces it with the next character in the cycle. A thread
 * started by the constructor flips the caret blink, sets insertMode back to true once keyTimeout
 * has passed since the last key, and requests a repaint about every 50 ms. updateLayout keeps the
 * caret inside the field by adjusting scrollX, and adds or removes the Clear command as the text
 * becomes non-empty or empty.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TextInputCanvas
		extends ParentCanvas
		implements Runnable, CommandListener {

	private boolean enabled = true;
	private StringBuffer textBuffer = new StringBuffer();
	/**
	 * Mirrors textBuffer and is rebuilt after each edit; paint and getText read only this.
	 */
	String text = new String();
	private int lastKey = Integer.MIN_VALUE;
	private int repeatCount = 0;
	private Font font = null;
	private int fieldWidth = 0;
	private int lineHeight = 0;
	private int scrollX = 0;
	private int textY = 0;
	private long lastKeyTime = 0L;
	/**
	 * Milliseconds after the last character key during which another press of the same key cycles
	 * instead of inserting.
	 */
	private long keyTimeout = 50;
	private int cursorPos = 0;
	private int caretX = 0;
	private boolean caretBlinkOn = true;
	private long blinkPeriod = 500;
	private long lastBlinkTime = 0;
	/**
	 * When true the next character key inserts a new character; when false the last character is
	 * still open for cycling and the caret is hidden.
	 */
	private boolean insertMode = true;
	private boolean bordered = false;
	private int leftPadding = 0;
	private int rightPadding = 0;
	private int topPadding = 0;
	private int bottomPadding = 0;
	private Image icon = null;
	private Canvas commandCanvas;
	private Command clearCommand;
	private Command extraCommand;


	public TextInputCanvas( Canvas commandCanvas, Command extraCommand ) {
		this.commandCanvas = commandCanvas;
		this.extraCommand = extraCommand;

		// The thread lives as long as the object, because its loop has no exit.
		Thread t = new Thread( this );
		t.start();
		font = Font.getDefaultFont();
		lineHeight = font.getHeight();
		fieldWidth = getWidth();

		// With no separate command canvas, this field receives its own commands, including Clear.
		if ( commandCanvas == null )
			this.setCommandListener( this );
	}


	public void commandAction( Command c, Displayable d ) {
		if ( c == clearCommand ) {
			// delete the character before the cursor:
			deleteChar();
			updateLayout();
			insertMode = true;
		}
	}


	public final void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}


	public final void setText( String text ) {
		this.text = text;
		this.textBuffer = new StringBuffer( text );
		this.cursorPos = this.text.length();
		updateLayout();
	}
	

	public final String getText() {
		return this.text;
	}


	/**
	 * Overrides Canvas.getHeight, so paint and any caller get one text line plus the vertical
	 * padding rather than the screen height.
	 */
	public int getHeight() {
		return lineHeight + topPadding + bottomPadding;
	}


	/**
	 * Sets all four paddings to 5 whatever the argument and recomputes fieldWidth from them;
	 * calling it after setIcon discards the icon's width reduction.
	 */
	public final void showBorder( boolean enable ) {
		bordered = true;
		final int paddings = 5;
		leftPadding = rightPadding = topPadding = bottomPadding = paddings;
		fieldWidth = getWidth() - leftPadding - rightPadding;
		textY = topPadding;
	}


	public final void setIcon( Image icon ) {
		this.icon = icon;
		final int w = icon.getWidth();
		final int h = icon.getHeight();
		// Reserves the icon width plus 2 px to the left of the text; icon must be non-null.
		fieldWidth = getWidth() - leftPadding - rightPadding - w - 2;
		if ( h > font.getHeight() )
			this.lineHeight = h;
	}


	/**
	 * Returns the characters that repeated presses of the given key
	 * cycle through, in that order.
	 * 
	 * @param keyCode an ASCII numeral or asterisk (0-9, *)
	 * @return the characters for the key, or null if it has none
	 */
	public abstract char[] getCharsForKey( int keyCode );


	private void deleteChar() {
		// Removes the character before the cursor and does nothing at position 0 or on empty text.
		if ( textBuffer.length() > 0 && cursorPos > 0 ) {
			cursorPos--;
			textBuffer.deleteCharAt( cursorPos );
			text = textBuffer.toString();
		}
	}


	private void updateLayout() {
		// Example: fieldWidth 100, caretX 130 and scrollX 0 give scrollX -30, so the caret sits at
		// the right edge. Moving back to caretX 20 gives 20 - 30 < 0, so scrollX becomes -20 and
		// the caret sits at the left edge.
		caretX = font.substringWidth( text, 0, cursorPos );
		if ( caretX + scrollX < 0 ) {
			scrollX = -caretX;
		} else if ( caretX + scrollX > fieldWidth ) {
			scrollX = fieldWidth - caretX;
		}

		// clearCommand is non-null exactly while Clear is installed, so each transition adds or
		// removes it once. When a command canvas is used, extraCommand enters and leaves together
		// with Clear.
		if ( textBuffer.length() == 0 ) {
			// remove the Clear command:
			if ( clearCommand != null ) {
				if ( commandCanvas != null ) {
					commandCanvas.removeCommand( clearCommand );
					commandCanvas.removeCommand( extraCommand );
				} else {
					removeCommand( clearCommand );
				}
				clearCommand = null;
				System.out.println( "Removed Clear Command" );
			}
			
		} else {
			// add the Clear command:
			if ( clearCommand == null ) {
				clearCommand = new Command( Strings.clearLabel[ S88.languageIndex ], Command.BACK, 0 );
				if ( commandCanvas != null ) {
					commandCanvas.addCommand( clearCommand );
					commandCanvas.addCommand( extraCommand );
				} else {
					addCommand( clearCommand );
				}
				System.out.println( "Added Clear Command" );
			}
		}
	}


	public void keyPressed( int keyCode ) {
		if ( !enabled )
			return;

		int gameAction = getGameAction( keyCode );
		System.out.println( "KEY: " + keyCode + ", " + gameAction );


		boolean unknownAction = false;

		// -8 is the device's clear key
		if ( keyCode == -8 ) {
			deleteChar();
		} else if ( ( keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ) || keyCode == Canvas.KEY_STAR ) {
			int key = keyCode;
			// Example with chars {a,b,c}: the first press inserts a and clears insertMode. A
			// second press of the same key before the timeout raises repeatCount to 1 and
			// overwrites the a with b, and a fourth press wraps repeatCount from 3 to 0.
			if ( insertMode || key != lastKey ) {
				insertMode = true;
				lastKey = key;
				repeatCount = 0;
			} else {
				++repeatCount;
			}
			char[] chars = getCharsForKey( key );
			if ( chars != null ) {
				// repeatCount grows by one per press and resets to 0 on each new key, so one
				// subtraction brings it back into the array.
				if ( repeatCount >= chars.length ) {
					repeatCount -= chars.length;
				}
				if ( insertMode ) {
					textBuffer.insert( cursorPos, chars[ repeatCount ] );
					++cursorPos;
				} else {
					textBuffer.setCharAt( cursorPos - 1, chars[ repeatCount ] );
				}
				text = textBuffer.toString();
				updateLayout();
				lastKeyTime = System.currentTimeMillis();
				// Leaves the character open for cycling until the timer thread or a navigation key
				// sets insertMode again.
				insertMode = false;
			}
			// Returns early so the shared tail below does not reset insertMode.
			return;
		} else {
			switch ( gameAction ) {
				case Canvas.LEFT:
					if ( cursorPos > 0 ) {
						--cursorPos;
					} else {
						return;
					}
					break;
				case Canvas.RIGHT:
					if ( cursorPos < textBuffer.length() ) {
						// While a character is still open for cycling, RIGHT leaves the cursor
						// where it is, just after that character, and only commits the character
						// through insertMode = true below.
						if ( insertMode ) {
							++cursorPos;
						}
					} else {
						return;
					}
					break;
				default:
					unknownAction = true;
					break;
			} // end switch
		} // not char or backspace

		// Unhandled keys change neither the mode nor the layout.
		if ( unknownAction )
			return;
		insertMode = true;
		updateLayout();
	}



	public void run() {
		while ( true ) {
			long now = System.currentTimeMillis();
			if ( lastBlinkTime + blinkPeriod < now ) {
				caretBlinkOn = !caretBlinkOn;
				lastBlinkTime = now;
			}
			if ( !insertMode && ( lastKeyTime + keyTimeout < now ) ) {
				insertMode = true;
			}
			refresh();

			try {
				synchronized ( this ) {
					// Waits 50 ms between checks; wait needs the object's monitor, hence the
					// synchronized block.
					wait( 50 );
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}


	protected void drawText( Graphics g ) {
		g.drawString( text, 0, 0, Graphics.LEFT | Graphics.TOP );
	}


	public void paint( Graphics g ) {
		g.setFont( this.font );
		g.setColor( 0xffffff );
		final int w = getWidth();
		final int h = lineHeight + topPadding + bottomPadding;
		g.fillRect( 0, 0, w, h );
		g.setColor( 0x000000 );
		// Left edge of the text area, after any left padding and icon, shifted by scrollX, so
		// scrolled text begins left of the field.
		final int textX = w - fieldWidth - rightPadding + scrollX;
		g.translate( textX, textY );
		drawText( g );

		// The caret is not drawn while a multi-tap character is pending.
		if ( caretBlinkOn && insertMode ) {
			g.drawLine( caretX, 0, caretX, lineHeight );
		}

		g.translate( -textX, -textY );

		// Fills the margins over any text that scrolled outside the field, then outlines the
		// field.
		if ( bordered ) {
			g.setColor( 0xffffff );
			g.fillRect( 0, 0, w, topPadding ); // top
			g.fillRect( 0, h - bottomPadding, w, bottomPadding ); // bottom
			g.fillRect( 0, 0, w - fieldWidth - rightPadding, h ); // left
			g.fillRect( w - rightPadding, 0, rightPadding, h ); // right
			g.setColor( 0x000000 );
			g.drawRect( 1, 1, w - 3, h - 2 );
		}

		if ( icon != null ) {
			g.drawImage( icon, 3, h / 2, Graphics.VCENTER | Graphics.LEFT );
		}
	}
} // TextInputCanvas
