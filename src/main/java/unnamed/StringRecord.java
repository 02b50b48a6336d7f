package unnamed;

/**
 * A record that holds four string fields, all empty by default.
 */
public final class StringRecord
{
    public String keyName;
    public String keyValue;
    public String keyLabel;
    public String keyHint;

    public StringRecord()
    {
        // All four fields start as empty strings rather than null.
        keyName  = "";
        keyValue = "";
        keyLabel = "";
        keyHint  = "";
    }
}
