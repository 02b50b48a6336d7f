package unnamed;

/** Simple two-int pair. */
public final class IntPair
{
    /**
     * Both fields start at zero; the constructor assigns nothing.
     */
    public int type;
    public int count;

    public IntPair() {}
}
