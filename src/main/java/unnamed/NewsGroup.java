package unnamed;

import java.util.Vector;

/** One friend's group of news in the home reply. */
public final class NewsGroup {
	public Vector items = new Vector();
}
