/*
 * Shows an array of strings as a vertically scrolling list and breaks each string into as many
 * drawn lines as the width needs. The setters for items, font and padding mark the layout dirty.
 * The next paint then recomputes how many items fit and the scrollbar geometry, and draws items
 * from firstRow onward. keyPressed moves firstRow one item at a time and calls
 * ParentCanvas.refresh, so the list can repaint through an enclosing canvas. wrapText applies the
 * same line-breaking rule to one string and returns the lines instead of drawing them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemListCanvas extends ParentCanvas {

	String[] items = null;
	private Font font = null;
	/**
	 * Maximum pixel width of a drawn line; it starts as the full canvas width and setPadding
	 * narrows it by the side paddings.
	 */
	private int wrapWidth = 0;
	private int lineHeight = 0;
	private int leftMargin = 0;
	private int topOffset = 0;
	int textColor = 0;
	/**
	 * Set by each setter that changes the item count or line height; paint recomputes visibleRows
	 * and the scrollbar only while this is true.
	 */
	private boolean dirty = false;
	private int visibleRows = 0;
	/**
	 * Index of the item drawn at the top; keyPressed keeps it between 0 and items.length -
	 * visibleRows.
	 */
	private int firstRow = 0;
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

	public ItemListCanvas() {
		setFont( Font.getDefaultFont() );
		wrapWidth = getWidth();
	}

	public void setItems( String[] items ) {
		this.items = items;
		// Scrolling restarts at the top because the old firstRow may be past the end of the new
		// array.
		firstRow = 0;
		dirty = true;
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
		// leftMargin and topOffset, the drawing origin used by paint, are assigned only here, so
		// before the first call items are drawn from the top-left corner.
		leftMargin = leftPadding;
		topOffset = topPadding;
		wrapWidth = getWidth() - leftPadding - rightPadding;
		dirty = true;
	}


	public void keyPressed( int keyCode ) {
		int action = getGameAction( keyCode );
		System.out.println( "KEY: " + keyCode + ", " + action );
		switch ( action ) {
			case Canvas.UP:
				if ( firstRow > 0 ) {
					// Key 2 can be mapped to UP by getGameAction; for that key the row stays
					// unchanged and only a repaint is requested.
					if ( keyCode != Canvas.KEY_NUM2 )
						--firstRow;
					refresh();
				}
				break;

			case Canvas.DOWN:
				// The limit items.length - visibleRows keeps the last page full: 10 items with 4
				// visible rows stop at firstRow 6. It needs non-null items and the visibleRows
				// from a previous paint.
				if ( firstRow < ( items.length - visibleRows ) ) {
					if ( keyCode != Canvas.KEY_NUM8 )
						++firstRow;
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


	public void paint( Graphics g ) {
		if ( dirty ) {
			// Rows are counted per item, not per wrapped line: height 60, paddings 3 and 3 and
			// lineHeight 12 give 54 / 12 = 4.
			visibleRows = ( getHeight() - topPadding - bottomPadding ) / lineHeight;
			System.out.println( "visibleRows=" + visibleRows );

			if ( items != null )
				scrollable = items.length > visibleRows;
			else
				scrollable = false;
			if ( scrollable ) {
				// totalSpace is the number of distinct firstRow positions. With 10 items, 4 rows
				// and lineHeight 12, totalSpace is 7, the thumb is 48 / 7 = 6 px and the track is
				// 42 px, so a thumb at firstRow 6 ends exactly at the track's end.
				int totalSpace = items.length - visibleRows + 1;
				scrollThumbHeight = ( ( lineHeight * visibleRows ) / totalSpace );
				scrollTrackHeight = totalSpace * scrollThumbHeight;
				scrollbarX = getWidth() - scrollbarWidth;
				// Centers the track vertically inside the padded area.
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
		// Each line is drawn at 0,0 of a shifted origin; dy sums every shift so the final
		// translate can undo them all.
		g.translate( leftMargin, topOffset );
		int dy = topOffset;

		if ( items == null )
			return;

		// Clamped so a short final page never indexes past the array.
		int last = firstRow + visibleRows;
		if ( last >= items.length )
			last = items.length;
		for ( int row = firstRow; row < last; ++row ) {
			String s = items[ row ];
			// Breaks at the last space that leaves a fitting prefix. For "alpha beta gamma" where
			// only "alpha beta" fits, lastIndexOf gives 10, that prefix is drawn and "gamma" goes
			// round the loop again. A space at index 0 is never used as a break.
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
					// Cuts one character at a time from the end but never below two characters;
					// spaceIndex ends at the cut, which becomes the start of the remainder.
					for ( spaceIndex = s2.length() - 1; spaceIndex > 1; --spaceIndex ) {
						s2 = s2.substring( 0, spaceIndex );
						if ( font.stringWidth( s2 ) <= wrapWidth )
							break;
					}
				}
				if ( spaceIndex > 0 ) {
					drawLine( g, s2 );
					g.translate( 0, lineHeight );
					dy += lineHeight;
					// try not to repeat any white space
					s = s.substring( spaceIndex ).trim();
				}
			}
			drawLine( g, s );
			g.translate( 0, lineHeight );
			dy += lineHeight;
		}

		// Returns to canvas coordinates so the scrollbar is placed against the canvas edge.
		g.translate( -leftMargin, -dy );
		if ( scrollable ) {
			final int x = scrollbarX;
			final int y = scrollbarY;
			g.setColor( 0xcccccc );
			g.fillRect( x, y, scrollbarWidth, scrollTrackHeight );
			final int tx = x + scrollbarWidth - scrollThumbWidth;
			// The thumb moves down by one thumb height per item scrolled.
			final int ty = y + ( firstRow * scrollThumbHeight );
			g.setColor( 0x333333 );
			g.fillRect( tx, ty, scrollThumbWidth, scrollThumbHeight );
		}
	}


	/**
	 * Uses the same breaking rule as paint but collects the lines; the remainder is always
	 * appended, so even an empty or fitting string yields one element.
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


	/**
	 * Draws at the current translated origin, which paint has already moved to the line's
	 * position.
	 */
	protected void drawLine( Graphics g, String text ) {
		g.setColor( textColor );
		g.drawString( text, 0, 0, Graphics.LEFT | Graphics.TOP ); 
	} 

} // ItemListCanvas
