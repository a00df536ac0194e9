// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.security.policy;

/**
 * Who may see a message or a context entry: the client (external) or the system alone (internal).
 */
public enum SecurityLevel {
    SYSTEM_EXTERNAL,
    SYSTEM_INTERNAL
}
