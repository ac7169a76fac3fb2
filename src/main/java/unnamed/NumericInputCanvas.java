/*
 * Restricts the multi-tap input of TextInputCanvas to digits, with the star key giving a plus
 * sign. Every array holds a single character, so a repeated press of the same key before the
 * timeout wraps repeatCount back to 0 and rewrites the same character.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public final class NumericInputCanvas extends TextInputCanvas {

	private static char[] charsKey1 = { '1' };
	private static char[] charsKey2 = { '2' };
	private static char[] charsKey3 = { '3' };
	private static char[] charsKey4 = { '4' };
	private static char[] charsKey5 = { '5' };
	private static char[] charsKey6 = { '6' };
	private static char[] charsKey7 = { '7' };
	private static char[] charsKey8 = { '8' };
	private static char[] charsKey9 = { '9' };
	private static char[] charsKey0 = { '0' };
	private static char[] charsKeyStar = { '+' };


	public NumericInputCanvas( Canvas commandCanvas, Command extraCommand ) {
		super( commandCanvas, extraCommand );
	}


	/**
	 * Any other key code returns null, which TextInputCanvas.keyPressed treats as no character.
	 * The static arrays are returned as they are and are shared by all instances.
	 */
	public final char[] getCharsForKey( int keyCode ) {
		switch ( keyCode ) {
			case Canvas.KEY_NUM1:
				return charsKey1;
			case Canvas.KEY_NUM2:
				return charsKey2;
			case Canvas.KEY_NUM3:
				return charsKey3;
			case Canvas.KEY_NUM4:
				return charsKey4;
			case Canvas.KEY_NUM5:
				return charsKey5;
			case Canvas.KEY_NUM6:
				return charsKey6;
			case Canvas.KEY_NUM7:
				return charsKey7;
			case Canvas.KEY_NUM8:
				return charsKey8;
			case Canvas.KEY_NUM9:
				return charsKey9;
			case Canvas.KEY_NUM0:
				return charsKey0;
			case Canvas.KEY_STAR:
				return charsKeyStar;
		}
		return null;
	}
} // NumericInputCanvas
