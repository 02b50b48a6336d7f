package unnamed;

/**
 * A single item inside a MenuScreen.
 */
public final class MenuItem
{
    /**
     * Item type / rendering hint. Examples used by callers:
     *   0 = label, 1 = input field, 2 = checkbox, 3 = gradient link.
     */
    public int type;

    /** String ID into the game text array (MainCanvas.gameText). */
    public int label;

    /**
     * The associated value for the item.
     * For type-1 (input) items this holds the current string value.
     * For type-2 (checkbox) items this holds a boolean[1].
     */
    public Object value;

    /**
     * Constructor.
     *
     * @param type      item type / rendering variant (see field doc)
     * @param label     string ID for the primary display text
     * @param secondary not stored
     * @param value     initial value object (type-specific, see field doc)
     */
    public MenuItem(int type, int label, int secondary, Object value)
    {
        // type, label and value are read by LoginScreen's drawing, key and input code. value must
        // be a String for type 1 and a boolean[1] for type 2, or those casts fail.
        this.type  = type;
        this.label = label;
        this.value = value;
    }
}
