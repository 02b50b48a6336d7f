package unnamed;

import java.util.Vector;

/**
 * Dynamically-growing list of objects backed by a Vector.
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
