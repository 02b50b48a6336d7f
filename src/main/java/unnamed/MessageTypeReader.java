package unnamed;

import java.util.Vector;

/**
 * The message types read by ApiClient.message: IntPair entries of mtype and count.
 */
public final class MessageTypeReader
{
    /**
     * Callers add and read entries through this Vector directly; it starts empty.
     */
    public Vector items;

    public MessageTypeReader()
    {
        items = new Vector();
    }
}
