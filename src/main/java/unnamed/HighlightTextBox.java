package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text box in which lines from "<r>" to "</r>" are drawn in red.
 */
public final class HighlightTextBox extends ItemListCanvas {

	/**
	 * Carries the highlight state from one drawLine call to the next, so a tag can span several
	 * lines. Lines must be drawn in order.
	 */
	private boolean inRed = false;
	
	public final void setItems(String[] items) {
		super.setItems(items);
		
		// Use a yellow background when any line starts a highlight
		for (int i = 0; i < items.length; i++) {
			String line = items[i];
			
			// Only a tag at the very start of a line counts.
			if (line.startsWith("<r>")) {
				super.setBackgroundColor(0xFFFF00);
				break;
			}
		}
	}

    /**
     * Draws a single line of text on the canvas. <br>
     * Contains code that interprets highlighting tags.
     */
    
    protected final void drawLine(Graphics g, String output) {
    	if (output.startsWith("<r>")) {
    		inRed = true;
    		output = output.substring(3);
    	}
    	
    	int color = super.textColor;
    	if (inRed)
    		color = 0xFF0000;
    	
    	// The end tag is checked after the colour is chosen, so the closing line itself is still
    	// drawn red.
    	if (output.endsWith("</r>")) {
    		inRed = false;
    		output = output.substring(0, (output.length() - 4));
    	}

		g.setColor(color);
		g.drawString(output, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Returns the text currently displayed in the textbox.
     */
    
    public final String getText() {
    	StringBuffer result = new StringBuffer();
    	
		for (int i = 0; i < super.items.length; i++) {
			if (i > 0)
				result.append('\n');
			
			String item = super.items[i];
			
	    	// Strips tags only at the start and end of a line.
	    	if (item.startsWith("<r>"))
	    		item = item.substring(3);

	    	if (item.endsWith("</r>"))
	    		item = item.substring(0, (item.length() - 4));

	    	result.append(item);
		}
		
		return result.toString();
    }
}
