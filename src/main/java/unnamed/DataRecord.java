package unnamed;

/**
 * A lightweight data record holding a numeric type tag, a byte-array
 * payload and four string fields.
 */
public final class DataRecord
{
    /** Numeric type tag of this record. */
    public int type;

    /** Raw binary payload. */
    public byte[] data;

    /** URL associated with this record. */
    public String url;

    /** First text field. */
    public String title;

    /** Second text field. */
    public String body;

    /** Third text field. */
    public String footer;
}
