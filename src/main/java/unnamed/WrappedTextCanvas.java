/*
 * Shows an array of lines wrapped to the canvas width, highlights one selected line, and colours
 * text red between <r> and </r> markers. When the layout is dirty, paint first counts the wrapped
 * rows of all lines to size the scrollbar. It then draws lines from firstRow until visibleRows
 * wrapped rows are filled, and records rowsDrawn and pageStep. keyPressed moves the selection and
 * uses those two values from the latest paint to decide how far to scroll, so it relies on a paint
 * having run first. getText returns the content with the markers removed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class WrappedTextCanvas extends ParentCanvas {

	private String[] lines = null;
	private Font font = null;
	private int wrapWidth = 0;
	private int lineHeight = 0;
	private int textX = 0;
	private int textY = 0;
	private int textColor = 0;
	/**
	 * Fill colour behind every wrapped row of the selected line.
	 */
	private int highlightColor = 0xffa500;
	private boolean dirty = false;
	private int visibleRows = 0;
	private int firstRow = 0;
	/**
	 * Index into lines of the selected entry, reported by getSelectedIndex and getSelectedLine.
	 */
	private int selectedIndex = 0;
	private boolean scrollable = false;
	private int scrollbarWidth = 2;
	private int scrollTrackHeight = 0;
	private int scrollThumbWidth = 3;
	private int scrollThumbHeight = 0;
	private int scrollbarX = 0;
	private int scrollbarY = 0;
	private int leftPadding = 3;
	private int rightPadding = 3;
	private int topPadding = 3;
	private int bottomPadding = 3;
	private int backgroundColor = 0xffffff;
	/**
	 * Number of lines, not wrapped rows, drawn by the last paint; keyPressed scrolls when the
	 * selection moves past them.
	 */
	private int rowsDrawn = 0;
	/**
	 * Number of lines firstRow advances by when the selection leaves the drawn area; paint sets
	 * it.
	 */
	private int pageStep = 0;
	/**
	 * Carries red colouring from one drawLine call to the next, so a marked passage stays red
	 * across wrapped rows and following lines until a row ends with </r>.
	 */
	private boolean redActive = false;
	/**
	 * True while paint draws the rows of the selected line.
	 */
	private boolean selectedRow = false;

	public WrappedTextCanvas() {
		setFont( Font.getDefaultFont() );
		wrapWidth = getWidth();
	}

	public final void setLines( String[] items ) {
		this.lines = items;
		firstRow = 0;
		dirty = true;
		// If any line starts with <r>, the background takes the default highlight value and the
		// highlight takes 0xffffff, so the selected band stays distinct. The array must be
		// non-null.
		for ( int n = 0; n < items.length; ++n ) {
			String s = items[ n ];
			if ( s.startsWith( "<r>" ) ) {
				backgroundColor = 0xffa500;
				highlightColor = 0xffffff;
				break;
			}
		}
	}


	public final void setFont( Font f ) {
		font = f;
		lineHeight = font.getHeight();
		dirty = true;
	}

	public final void setPadding( int t, int r, int b, int l ) {
		topPadding = t;
		// now using default padding values
		leftPadding = rightPadding = bottomPadding = 3;
		textX = leftPadding;
		textY = topPadding;
		wrapWidth = getWidth() - leftPadding - rightPadding;
		dirty = true;
	}


	public final void keyPressed( int keyCode ) {
		int action = getGameAction( keyCode );
		System.out.println( "KEY: " + keyCode + ", " + action );
		switch ( action ) {
			case Canvas.UP:
				// When keys 2 or 8 map to UP or DOWN, nothing happens here.
				if ( keyCode != Canvas.KEY_NUM2 ) {
					if ( selectedIndex > 0 )
						selectedIndex--;
					// Moving firstRow back to the selection keeps the selected line at the top
					// when moving up past the view.
					if ( firstRow > selectedIndex )
						firstRow = selectedIndex;
					refresh();
				}
				break;

			case Canvas.DOWN:
				if ( keyCode != Canvas.KEY_NUM8 ) {
					if ( selectedIndex < ( lines.length - 1 ) ) {
						selectedIndex++;
					}
					// Example: after a paint that drew 4 lines from firstRow 0, moving the
					// selection from 3 to 4 gives 4 - 0 >= 4, so firstRow grows by pageStep.
					if ( ( selectedIndex - firstRow ) >= rowsDrawn )
						firstRow += pageStep;
					refresh();
				}
				break;
		}
	}


	public final void setBackgroundColor( int clr ) {
		backgroundColor = clr;
	}


	public final void setTextColor( int clr ) {
		textColor = clr;
	}


	public final void paint( Graphics g ) {
		// Reset on each paint so that it counts only this pass.
		rowsDrawn = 0;
		if ( dirty ) {
			visibleRows = ( getHeight() - topPadding - bottomPadding ) / lineHeight;
			System.out.println( "visibleRows=" + visibleRows );

			// Counts wrapped rows over all lines with the same breaking rule used for drawing, so
			// the scrollbar reflects total rows rather than the line count.
			int rows = 0;
			if ( lines != null ) {
				for ( int row = 0; row < lines.length; ++row ) {
					String s = lines[ row ];
					while ( font.stringWidth( s ) > wrapWidth )  {
						String s2 = s;
						// first let's try finding spaces
						int spaceIndex = s.lastIndexOf( ' ' );
						if ( spaceIndex > 0  ) {
							s2 = s2.substring( 0, spaceIndex );
							while ( font.stringWidth( s2 ) > wrapWidth
									&& ( spaceIndex = s2.lastIndexOf( ' ' ) ) > 0 )
								s2 = s2.substring( 0, spaceIndex );
						}
						// no usable space: cut character by character
						if ( spaceIndex <= 0 ) {
							for ( spaceIndex = s2.length() - 1; spaceIndex > 1; --spaceIndex ) {
								s2 = s2.substring( 0, spaceIndex );
								if ( font.stringWidth( s2 ) <= wrapWidth )
									break;
							}
						}
						if ( spaceIndex > 0 ) {
							++rows;
							// try not to repeat any white space
							s = s.substring( spaceIndex ).trim();
						}
					}
					++rows;
				} // end for (lines)
			}

			if ( lines != null )
				scrollable = rows > visibleRows;
			else
				scrollable = false;
			if ( scrollable ) {
				// Example: 12 wrapped rows, 4 visible rows and lineHeight 12 give totalSpace 9, a
				// thumb of 48 / 9 = 5 px and a track of 45 px.
				int totalSpace = rows - visibleRows + 1;
				scrollThumbHeight = ( ( lineHeight * visibleRows ) / totalSpace );
				scrollTrackHeight = totalSpace * scrollThumbHeight;
				scrollbarX = getWidth() - scrollbarWidth;
				scrollbarY = topPadding + ( ( ( getHeight() - topPadding - bottomPadding ) - scrollTrackHeight ) / 2 );
			} else {
				scrollThumbHeight = 0;
				scrollTrackHeight = 0;
				scrollbarX = scrollbarY = 0;
			}
			dirty = false;
		}

		g.setFont( font );
		g.setColor( backgroundColor );
		int h = getHeight() - topPadding;
		g.fillRect( 0, topPadding, getWidth(), h );
		g.translate( textX, textY );
		int dy = textY;

		if ( lines == null )
			return;

		// last bounds the line index; the loop also stops once rowCount reaches visibleRows.
		int last = firstRow + visibleRows;
		if ( last >= lines.length )
			last = lines.length;
		int rowCount = 0;
		int rows = 0;
		int firstRowRows = 0;
		for ( int row = firstRow; row < last; ++row ) {
			// Counts the wrapped rows of the current line, starting at 1 for its final row.
			rows = 1;
			selectedRow = ( row == selectedIndex );
			String s = lines[ row ];
			while ( font.stringWidth( s ) > wrapWidth )  {
				String s2 = s;
				// first let's try finding spaces
				int spaceIndex = s.lastIndexOf( ' ' );
				if ( spaceIndex > 0  ) {
					s2 = s2.substring( 0, spaceIndex );
					while ( font.stringWidth( s2 ) > wrapWidth
							&& ( spaceIndex = s2.lastIndexOf( ' ' ) ) > 0 )
						s2 = s2.substring( 0, spaceIndex );
				}
				// no usable space: cut character by character
				if ( spaceIndex <= 0 ) {
					for ( spaceIndex = s2.length() - 1; spaceIndex > 1; --spaceIndex ) {
						s2 = s2.substring( 0, spaceIndex );
						if ( font.stringWidth( s2 ) <= wrapWidth )
							break;
					}
				}
				if ( spaceIndex > 0 ) {
					// how many rows this item takes:
					++rows;

					// row index since the first visible row:
					++rowCount;

					drawLine( g, s2 );
					g.translate( 0, lineHeight );
					dy += lineHeight;
					// try not to repeat any white space
					s = s.substring( spaceIndex ).trim();
				}
			}

			// Keeps the row count of the first drawn line.
			if ( firstRowRows == 0 )
				firstRowRows = rows;
			
			// The stop check runs only after a line's final row, so every row of the last line is
			// drawn even past visibleRows.
			++rowCount;
			++rowsDrawn;
			drawLine( g, s );
			g.translate( 0, lineHeight );
			dy += lineHeight;
			// reached the last visible row:
			if ( rowCount >= visibleRows  )
				break;
		}

		// calculating page step:
		pageStep = 1;
		// rows still holds the count of the last drawn line. If the first drawn line had 2 rows
		// and the last had 3, pageStep is 3 - 2 + 1 = 2; a single-row last line keeps pageStep at
		// 1.
		if ( rows > 1 ) {
			pageStep = rows - firstRowRows + 1;
		}

		g.translate( -textX, -dy );
		if ( scrollable ) {
			final int x = scrollbarX;
			final int y = scrollbarY;
			g.setColor( 0xcccccc );
			g.fillRect( x, y, scrollbarWidth, scrollTrackHeight );
			final int tx = x + scrollbarWidth - scrollThumbWidth;
			// The thumb offset follows firstRow, which is a line index.
			final int ty = y + ( firstRow * scrollThumbHeight );
			g.setColor( 0x333333 );
			g.fillRect( tx, ty, scrollThumbWidth, scrollThumbHeight );
		}
	}


	/**
	 * Breaks text with the same rule as paint and returns the rows; the final remainder is always
	 * added, so the result has at least one element.
	 */
	public final Vector wrapText( String text ) {
		Vector items = new Vector();

		while ( font.stringWidth( text ) > wrapWidth )  {
			String s = text;
			int spaceIndex = text.lastIndexOf( ' ' );
			if ( spaceIndex > 0  ) {
				s = s.substring( 0, spaceIndex );
				while ( font.stringWidth( s ) > wrapWidth
						&& ( spaceIndex = s.lastIndexOf( ' ' ) ) > 0 )
					s = s.substring( 0, spaceIndex );
			}

			// no usable space: cut character by character
			if ( spaceIndex <= 0 ) {
				for ( spaceIndex = s.length() - 1; spaceIndex > 1; --spaceIndex ) {
					s = s.substring( 0, spaceIndex );
					if ( font.stringWidth( s ) <= wrapWidth )
						break;
				}
			}

			if ( spaceIndex > 0 ) {
				items.addElement( s );
				// try not to repeat any white space
				String s2 = text.substring( spaceIndex ).trim();
				text = s2;
			}
		}

		// adding the last row
		items.addElement( text );

		return items;
	}


	private void drawLine( Graphics g, String text ) {
		// The marker is stripped before drawing. The colour is chosen before the closing marker is
		// handled, so a row ending with </r> is still drawn red.
		if ( text.startsWith( "<r>" ) ) {
			redActive = true;
			text = text.substring( 3 );
		}

		int clr = textColor;
		if ( redActive )
			clr = 0xff0000;
		if ( text.endsWith( "</r>" ) ) {
			redActive = false;
			text = text.substring( 0, text.length() - 4 );
		}

		// The highlight band spans the full canvas width: the origin moves back by textX for the
		// fill and is restored before the text is drawn.
		if ( selectedRow ) {
			int h = font.getHeight();
			g.setColor( highlightColor );
			g.translate( -textX, 0 );
			g.fillRect( 0, 0, getWidth(), h );
			g.translate( textX, 0 );
		}
		g.setColor( clr );
		g.drawString( text, 0, 0, Graphics.LEFT | Graphics.TOP ); 
	} 


	/**
	 * Joins the lines with newlines and removes one leading <r> and one trailing </r> from each,
	 * as drawLine does.
	 */
	public final String getText() {
		StringBuffer buf = new StringBuffer();

		for ( int n = 0; n < lines.length; ++n ) {
			if ( n > 0 )
				buf.append( '\n' );
			String line = lines[ n ];
			if ( line.startsWith( "<r>" ) ) {
				line = line.substring( 3 );
			}
			if ( line.endsWith( "</r>" ) ) {
				line = line.substring( 0, line.length() - 4 );
			}
			buf.append( line );
		}

		return buf.toString();
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the stored line with any markers still in it.
	 */
	public final String getSelectedLine() {
		return lines[ selectedIndex ];
	}

} // WrappedTextCanvas
