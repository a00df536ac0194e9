// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.message;

import church.i18n.processing.security.policy.SecurityLevel;

import java.util.List;
import java.util.function.Function;

/**
 * A message code with its parameters, its context entries and who may see it.
 *
 * @param code the message code
 * @param params the message parameters
 * @param contextInfos the context entries
 * @param securityLevel who may see it, or null when not set
 */
public record ProcessingMessage(String code, Object[] params, List<ContextInfo> contextInfos,
                                SecurityLevel securityLevel) {

    public static ProcessingMessageBuilder<ProcessingMessage> withMessage(String code, Object... params) {
        return new ProcessingMessageBuilder<>(code, params, Function.identity());
    }
}
