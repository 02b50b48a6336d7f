package unnamed;

import java.util.Vector;

/**
 * UserInfo metadata
 */
public final class UserInfo
{
	public String title;
	public String summary;
	public String url;

	/**
	 * Starts empty rather than null, so callers can call size() at once.
	 */
	public Vector items = new Vector();
}
