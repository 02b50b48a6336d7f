package unnamed;

import java.util.Vector;

/**
 * Dynamically-growing list of objects backed by a Vector.
 */
public final class ObjectList
{
    /**
     * Callers add and read entries through this Vector directly; it starts empty.
     */
    public Vector items;

    public ObjectList()
    {
        items = new Vector();
    }
}
