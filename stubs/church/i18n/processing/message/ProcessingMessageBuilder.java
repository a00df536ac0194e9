// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.message;

import church.i18n.processing.security.policy.SecurityLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Builder of a {@link ProcessingMessage}, finished into T.
 *
 * @param <T> what {@link #build()} gives
 */
public class ProcessingMessageBuilder<T> {

    private final String code;
    private final Object[] params;
    private final Function<ProcessingMessage, T> finisher;
    private final List<ContextInfo> contextInfos = new ArrayList<>();
    private SecurityLevel securityLevel;

    ProcessingMessageBuilder(String code, Object[] params, Function<ProcessingMessage, T> finisher) {
        this.code = code;
        this.params = params;
        this.finisher = finisher;
    }

    public ProcessingMessageBuilder<T> addContextInfo(ContextInfo... contextInfos) {
        this.contextInfos.addAll(List.of(contextInfos));
        return this;
    }

    public ProcessingMessageBuilder<T> withSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
        return this;
    }

    public T build() {
        return finisher.apply(new ProcessingMessage(code, params, List.copyOf(contextInfos), securityLevel));
    }
}
