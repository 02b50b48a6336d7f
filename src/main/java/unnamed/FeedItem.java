/*
 * Plain data holder for one feed message, with friend names and uids in two vectors.
 */
package unnamed;

import java.util.Vector;

public final class FeedItem
{
	public String messageId;
	public String excerpt;
	public String createTime;
	public String logoUrl;

	public Vector friendNames = new Vector();
	public Vector friendUids = new Vector();
	public int messageType;
}
