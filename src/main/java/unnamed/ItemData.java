package unnamed;

/** One news entry of a NewsGroup. */
public final class ItemData {
}
