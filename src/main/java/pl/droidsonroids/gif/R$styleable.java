package pl.droidsonroids.gif;

public final class R$styleable {
    /** Index of the attribute within {@link #attrIds}. */
    public static final int attrIndex;
    public static final int[] attrIds;

    static {
        // Must stay below attrIds.length, which is one here.
        attrIndex = 0;
        attrIds = new int[]{2130969312};
    }
}
