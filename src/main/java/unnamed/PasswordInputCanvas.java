/*
 * Text field that masks its content: each key inserts its own character, and drawText paints one
 * asterisk per character.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class PasswordInputCanvas extends TextInputCanvas {

	public PasswordInputCanvas( Canvas commandCanvas, Command extraCommand ) {
		super( commandCanvas, extraCommand );
	}


	public final char[] getCharsForKey( int keyCode ) {
		// In MIDP, KEY_NUM0 to KEY_NUM9 and KEY_STAR equal the character codes of '0' to '9' and
		// '*', so the cast yields that character.
		return new char[] { (char) keyCode  };
	}


	protected final void drawText( Graphics g ) {
		// replace each character with a star
		int textLen = text.length();
		StringBuffer buf = new StringBuffer( textLen );
		if ( textLen > 0 ) {
			for ( int i = 0; i < textLen; ++i ) {
				buf.append( "*" );
			}
		}
		g.drawString( buf.toString(), 0, 0, Graphics.LEFT | Graphics.TOP ); 
	}
} // PasswordInputCanvas
