package com.example;

import church.i18n.processing.exception.ProcessingException;
import church.i18n.processing.message.ContextValue;
import church.i18n.processing.security.policy.SecurityLevel;
import church.i18n.response.spring.webmvc.handler.validation.ValidationExceptionResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

/**
 * Answers with the status the resolver chose and, unless the message is internal, its text and its
 * external context entries, read from the resolver's bundle in the request's locale.
 */
@RestControllerAdvice
public class ErrorAdvice implements ValidationExceptionResolver<ErrorAdvice.ErrorBody> {

    public record ErrorBody(String message, List<Entry> context) {}

    public record Entry(String name, ContextValue context, ContextValue help, String message) {}

    @Override
    public ResponseEntity<ErrorBody> error(ProcessingException exception, HttpServletRequest servletRequest,
                                           WebRequest webRequest) {
        var response = ResponseEntity.status(exception.getStatus().code());
        var message = exception.getProcessingMessage();
        // An internal message gets its status and nothing else, so neither its text nor any of its
        // context entries leave the server.
        if (message.securityLevel() == SecurityLevel.SYSTEM_INTERNAL) {
            return response.build();
        }
        var locale = servletRequest.getLocale();
        var bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, locale);
        // Internal entries are dropped even from an external message. Each remaining entry's
        // message code is looked up in the same bundle and locale as the main code.
        var entries = message.contextInfos().stream()
            .filter(info -> info.securityLevel() != SecurityLevel.SYSTEM_INTERNAL)
            .map(info -> new Entry(info.name(), info.context(), info.help(),
                text(bundle, locale, info.messageCode(), info.messageParams())))
            .toList();
        return response.body(new ErrorBody(text(bundle, locale, message.code(), message.params()), entries));
    }

    /**
     * The bundle's text for the code, formatted with the params; a code that is not a key stays as it is.
     */
    private static String text(ResourceBundle bundle, Locale locale, String code, Object[] params) {
        // A code missing from the bundle is returned as is, where getString would throw
        // MissingResourceException. Params are formatted in the request locale, so a number param
        // may gain grouping separators.
        return bundle.containsKey(code) ? new MessageFormat(bundle.getString(code), locale).format(params) : code;
    }
}
