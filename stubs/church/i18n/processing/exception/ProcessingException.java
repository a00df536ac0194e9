// Stand-in for the maker's processing library, which is not fetched: only the members this library uses.
package church.i18n.processing.exception;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ProcessingMessage;
import church.i18n.processing.security.policy.SecurityLevel;
import church.i18n.response.status.HttpStatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * An exception that carries a {@link ProcessingMessage} and the HTTP status to answer with.
 */
public class ProcessingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ProcessingMessage processingMessage;
    private HttpStatusCode status;

    /**
     * @param code the message code
     * @param params the message parameters; a Throwable as the last one is also the cause
     */
    public ProcessingException(String code, Object... params) {
        this(ProcessingMessage.withMessage(code, params).build(),
            params.length > 0 && params[params.length - 1] instanceof Throwable cause ? cause : null);
    }

    public ProcessingException(ProcessingMessage processingMessage, Throwable cause) {
        super(processingMessage.code(), cause);
        this.processingMessage = processingMessage;
    }

    public ProcessingException withStatus(HttpStatusCode status) {
        this.status = status;
        return this;
    }

    /**
     * Sets the security level of the message.
     */
    public ProcessingException withSecurityLevel(SecurityLevel securityLevel) {
        processingMessage = new ProcessingMessage(processingMessage.code(), processingMessage.params(),
            processingMessage.contextInfos(), securityLevel);
        return this;
    }

    public ProcessingException addContextInfo(ContextInfo contextInfo) {
        return addContextInfo(List.of(contextInfo));
    }

    public ProcessingException addContextInfo(List<ContextInfo> contextInfos) {
        var all = new ArrayList<>(processingMessage.contextInfos());
        all.addAll(contextInfos);
        processingMessage = new ProcessingMessage(processingMessage.code(), processingMessage.params(),
            List.copyOf(all), processingMessage.securityLevel());
        return this;
    }

    public ProcessingMessage getProcessingMessage() {
        return processingMessage;
    }

    public HttpStatusCode getStatus() {
        return status;
    }
}
