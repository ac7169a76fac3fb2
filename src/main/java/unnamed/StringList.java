package unnamed;

import java.util.Vector;

/**
 * Stores Strings in a Vector container.
 */
public final class StringList extends Vector {


	public StringList() {
		super();
	}


	/**
	 * Tokenizes the given String with a delimeter char.
	 * 
	 * @param s the original String
	 * @param delimeter the token used to spearate parts
	 */
	public StringList( String s, char delimeter ) {
		super();
		StringBuffer buf = new StringBuffer( 50 );
		for ( int charIndex = 0; charIndex < s.length(); ++charIndex ) {
			char c = s.charAt( charIndex );
			if ( c == delimeter ) {
				addElement( buf.toString() );
				buf = new StringBuffer( 50 );
			} else {
				buf.append( c );
			}
		}
		addElement( buf.toString() );
	}


	/**
	 * Returns the item (String) at the specified index.
	 * This is more convenient than using
	 * (String) elementAt( int index ).
	 * 
	 * @param index the zero-based index of the item
	 * @return the item at the specified index
	 */
	public final String getItem( int index ) {
		return (String) elementAt( index );
	}

} // StringList
