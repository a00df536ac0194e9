/*
 * Turns three Spring Web MVC request failures (failed data binding, failed argument validation and
 * no matching handler) into ProcessingException objects with an HTTP status and security levels.
 * Each one is then passed to the inherited error method, which builds the response entity. Spring
 * picks each default method through its ExceptionHandler annotation, so a bean implementing this
 * interface gets all three handlers without overriding anything.
 */
package church.i18n.response.handler;

import static church.i18n.processing.message.ContextInfo.of;
import static church.i18n.processing.message.ProcessingMessage.withMessage;
import static church.i18n.processing.message.ValueType.STRING;
import static church.i18n.processing.security.policy.SecurityLevel.SYSTEM_EXTERNAL;
import static church.i18n.processing.security.policy.SecurityLevel.SYSTEM_INTERNAL;
import static church.i18n.response.status.HttpStatusCode.BAD_REQUEST_400;
import static church.i18n.response.status.HttpStatusCode.NOT_FOUND_404;

import church.i18n.processing.exception.ProcessingException;
import church.i18n.processing.message.ProcessingMessage;
import church.i18n.processing.message.ProcessingMessageBuilder;
import church.i18n.response.spring.mapper.ResponseEntityExceptionMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * Handles Spring Web MVC request exceptions (binding, argument validation and missing handler).
 *
 * @param <R>
 * 		the response entity body content type.
 */
public interface SpringWebMvcRequestExceptionResolver<R> extends ResponseEntityExceptionMapper<R> {

    /**
     * Interface fields are implicitly public, static and final, so every implementor shares this
     * one bundle name.
     */
    @NotNull String RESOURCE_BUNDLE_NAME = "i18n.errors-spring-webmvc-request-handler";

    @ExceptionHandler(BindException.class)
    @NotNull default ResponseEntity<R> handleBindException(@NotNull BindException exception, @NotNull HttpServletRequest servletRequest, @NotNull WebRequest webRequest) {
        // The whole binding failure is wrapped under code err-wr-1 and marked SYSTEM_INTERNAL. No
        // per-field detail is attached here, unlike the validation handler below.
        ProcessingException processingException = new ProcessingException("err-wr-1", exception)
                .withSecurityLevel(SYSTEM_INTERNAL).withStatus(BAD_REQUEST_400);
        return error(processingException, servletRequest, webRequest);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @NotNull default ResponseEntity<R> handleMethodArgumentNotValidException(@NotNull MethodArgumentNotValidException exception, @NotNull HttpServletRequest servletRequest, @NotNull WebRequest webRequest) {
        // The top-level message is SYSTEM_EXTERNAL, while each context entry added below carries
        // its own level. The builder is never reassigned, so the lambdas can add to it.
        ProcessingMessageBuilder<ProcessingMessage> message = withMessage("err-wr-2").withSecurityLevel(SYSTEM_EXTERNAL);
        // Global (object-level) errors are added only when present, as internal entries.
        if (exception.getBindingResult().hasGlobalErrors()) {
            exception.getBindingResult().getGlobalErrors().forEach(e -> message.addContextInfo(of(e.getObjectName()).withHelp("Codes: " + Arrays.toString(e.getCodes()) + " Arguments: " + Arrays.toString(e.getArguments())).withMessage(e.getDefaultMessage()).withSecurityLevel(SYSTEM_INTERNAL).build()));
        }
        // Each field error becomes one context entry holding the field name, the rejected value
        // and help text built from codes and arguments. String.valueOf turns a null rejected value
        // into "null".
        if (exception.getBindingResult().hasFieldErrors()) {
            // A binding failure, such as the text abc given for a numeric age field, is marked
            // SYSTEM_INTERNAL. A plain constraint violation is marked SYSTEM_EXTERNAL.
            exception.getBindingResult().getFieldErrors().forEach(e -> message.addContextInfo(of(e.getField()).withContext(String.valueOf(e.getRejectedValue())).withHelp("Codes: " + Arrays.toString(e.getCodes()) + " Arguments: " + Arrays.toString(e.getArguments())).withMessage(e.getDefaultMessage()).withSecurityLevel(e.isBindingFailure() ? SYSTEM_INTERNAL : SYSTEM_EXTERNAL).build()));
        }
        // The status is 400 however many errors there are. With neither global nor field errors,
        // the message carries no context entries.
        ProcessingException responseException = new ProcessingException(message.build(), exception).withStatus(BAD_REQUEST_400);
        return error(responseException, servletRequest, webRequest);
    }

    @ExceptionHandler(NoHandlerFoundException.class)
    @NotNull default ResponseEntity<R> handleNoHandlerFoundException(@NotNull NoHandlerFoundException exception, @NotNull HttpServletRequest servletRequest, @NotNull WebRequest webRequest) {
        // The HTTP method and URL go in both as message arguments and as STRING context entries
        // named method and url.
        ProcessingMessage message = withMessage("err-wr-3", exception.getHttpMethod(), exception.getRequestURL())
                .addContextInfo(of("method").withContext(exception.getHttpMethod(), STRING).build(),
                        of("url").withContext(exception.getRequestURL(), STRING).build())
                .withSecurityLevel(SYSTEM_EXTERNAL).build();
        // A request that no handler matches is reported as 404 rather than 400.
        ProcessingException processingException = new ProcessingException(message, exception).withStatus(NOT_FOUND_404);
        return error(processingException, servletRequest, webRequest);
    }
}
