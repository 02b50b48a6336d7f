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

    /** Content type of the request body. */
    public String contentType;

    /** The form fields, URL-encoded. */
    public String form;

    /** Second text field. */
    public String body;

    /** Third text field. */
    public String footer;
}
