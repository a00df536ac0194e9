// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.message;

import church.i18n.processing.security.policy.SecurityLevel;

/**
 * Builder of a {@link ContextInfo}.
 */
public class ContextInfoBuilder {

    private final String name;
    private ContextValue context;
    private ContextValue help;
    private String messageCode;
    private Object[] messageParams = new Object[0];
    private SecurityLevel securityLevel;

    ContextInfoBuilder(String name) {
        this.name = name;
    }

    public ContextInfoBuilder withContext(String context) {
        return withContext(context, ValueType.STRING);
    }

    public ContextInfoBuilder withContext(String context, ValueType valueType) {
        return withContext(new ContextValue(context, valueType));
    }

    ContextInfoBuilder withContext(ContextValue context) {
        this.context = context;
        return this;
    }

    public ContextInfoBuilder withHelp(String help) {
        return withHelp(new ContextValue(help, ValueType.STRING));
    }

    public ContextInfoBuilder withHelp(ContextValue help) {
        this.help = help;
        return this;
    }

    public ContextInfoBuilder withMessage(String code, Object... params) {
        this.messageCode = code;
        this.messageParams = params;
        return this;
    }

    public ContextInfoBuilder withSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
        return this;
    }

    public ContextInfo build() {
        return new ContextInfo(name, context, help, messageCode, messageParams, securityLevel);
    }
}
