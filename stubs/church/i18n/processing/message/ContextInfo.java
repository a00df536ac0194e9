// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.message;

import church.i18n.processing.security.policy.SecurityLevel;

import java.util.Comparator;

/**
 * One named detail of a message: its context value, a help value, its own message and who may see it.
 * Ordered by name, then by message code.
 *
 * @param name the name, such as a field path
 * @param context the value in question, or null
 * @param help what would be valid, or null
 * @param messageCode the message code, or null
 * @param messageParams the message parameters
 * @param securityLevel who may see it, or null when not set
 */
public record ContextInfo(String name, ContextValue context, ContextValue help, String messageCode,
                          Object[] messageParams, SecurityLevel securityLevel) implements Comparable<ContextInfo> {

    private static final Comparator<ContextInfo> ORDER = Comparator.comparing(ContextInfo::name)
        .thenComparing(ContextInfo::messageCode, Comparator.nullsFirst(Comparator.naturalOrder()));

    public static ContextInfoBuilder of(String name) {
        return new ContextInfoBuilder(name);
    }

    public static ContextInfo of(String name, ContextValue context) {
        return of(name).withContext(context).build();
    }

    /**
     * @return a builder holding all values of the given entry.
     */
    public static ContextInfoBuilder builder(ContextInfo contextInfo) {
        return of(contextInfo.name()).withContext(contextInfo.context()).withHelp(contextInfo.help())
            .withMessage(contextInfo.messageCode(), contextInfo.messageParams())
            .withSecurityLevel(contextInfo.securityLevel());
    }

    @Override
    public int compareTo(ContextInfo other) {
        return ORDER.compare(this, other);
    }
}
