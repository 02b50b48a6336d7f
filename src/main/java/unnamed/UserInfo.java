/*
 * Plain holder of a user's name, status, logo URL and items.
 */
package unnamed;

import java.util.Vector;

/**
 * UserInfo metadata
 */
public final class UserInfo
{
	public String realName;
	public String status;
	public String logoUrl;

	public Vector items = new Vector();
}
