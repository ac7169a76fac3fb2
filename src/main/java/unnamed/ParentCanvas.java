/*
 * Base canvas whose refresh repaints the parent canvas when one is set, and otherwise repaints
 * itself.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class ParentCanvas extends Canvas {

	private Canvas parent;

	public ParentCanvas() {
		super();
	}

	public final void setParent( Canvas parent ) {
		this.parent = parent;
	}


	public final void refresh() {
		if ( parent != null )
			parent.repaint();
		else
			repaint();
	}
} // ParentCanvas
