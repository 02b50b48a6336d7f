/*
 * Holds a publicly mutable Vector for items.
 */
package unnamed;

import java.util.Vector;

public final class ItemList
{
	public Vector items = new Vector ();
}
