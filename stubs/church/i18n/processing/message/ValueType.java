// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.message;

/**
 * How the text of a {@link ContextValue} is to be read.
 */
public enum ValueType {
    STRING,
    URL,
    REGEXP,
    RANGE
}
