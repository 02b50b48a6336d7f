package unnamed;

import java.util.Vector;

public final class FeedItem
{
	public String author;
	public String time;
	public String text;
	public String content;

	/**
	 * Both vectors start empty rather than null for every new item.
	 */
	public Vector photos = new Vector();
	public Vector replies = new Vector();
	public int count;
}
