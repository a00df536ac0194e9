// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.message;

/**
 * A value with the type that tells how to read it.
 *
 * @param value the value as text
 * @param valueType how to read the value
 */
public record ContextValue(String value, ValueType valueType) {

    /**
     * @return the range {@code [min, max]}, both ends included.
     */
    public static ContextValue rangeClosed(String min, String max) {
        return range("[", min, max, "]");
    }

    /**
     * @return the range {@code [min, max)}, only the lower end included.
     */
    public static ContextValue rangeLeftClosed(String min, String max) {
        return range("[", min, max, ")");
    }

    /**
     * @return the range {@code (min, max]}, only the upper end included.
     */
    public static ContextValue rangeRightClosed(String min, String max) {
        return range("(", min, max, "]");
    }

    private static ContextValue range(String open, String min, String max, String close) {
        return new ContextValue(open + min + ", " + max + close, ValueType.RANGE);
    }
}
