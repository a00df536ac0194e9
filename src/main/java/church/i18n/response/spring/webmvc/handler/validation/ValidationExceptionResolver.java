package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.exception.ProcessingException;
import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;
import church.i18n.processing.message.ValueType;
import church.i18n.processing.security.policy.SecurityLevel;
import church.i18n.response.spring.mapper.ResponseEntityExceptionMapper;
import church.i18n.response.status.HttpStatusCode;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.ElementKind;

import java.time.Clock;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.method.ParameterValidationResult;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingRequestHeaderException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.annotation.HandlerMethodValidationException;

/**
 * Resolver for handling validation exceptions in Spring MVC.
 * <p>
 * This interface provides methods to handle various types of validation exceptions that can occur
 * during request processing in Spring MVC applications. It converts these exceptions into standardized
 * {@link ResponseEntity} objects with appropriate HTTP status codes and error information.
 * <p>
 * The interface extends {@link ResponseEntityExceptionMapper} to leverage its error handling
 * capabilities and adds specialized handling for different types of validation errors:
 * <ul>
 *   <li>Missing request headers</li>
 *   <li>Method argument validation errors</li>
 *   <li>Constraint violations</li>
 *   <li>Handler method validation exceptions</li>
 * </ul>
 * <p>
 * Constraint violations are converted by the {@link ConstraintViolationToContextInfoHandler}s
 * returned from {@link #getHandlers()} into a standardized format that can be used to generate
 * consistent error messages.
 * <p>
 * The interface is parameterized with the response entity value type, allowing it to
 * work with different response formats used in the application.
 *
 * @param <R> The type parameter for the error response value, allowing for different response formats
 */
public interface ValidationExceptionResolver<R> extends ResponseEntityExceptionMapper<R> {

    /**
     * Interface fields are implicitly public static final, so implementors share this bundle base
     * name.
     */
    @NotNull String RESOURCE_BUNDLE_NAME = "church.i18n.response.spring.webmvc.handler.validation.validation-errors-request-handler";

    /**
     * Handles the exception thrown when a required request header is missing.
     * <p>
     * This method converts {@link MissingRequestHeaderException} into a {@link ResponseEntity}
     * with appropriate error details, such as the missing header name and related information.
     * </p>
     *
     * @param exception The exception that was thrown
     * @param servletRequest The current HTTP servlet request
     * @param webRequest The current web request
     * @return A {@link ResponseEntity} containing the error details with HTTP status 401 (UNAUTHORIZED)
     */
    @ExceptionHandler(MissingRequestHeaderException.class)
    default @NotNull ResponseEntity<R> handleMissingRequestHeaderException(@NotNull MissingRequestHeaderException exception, @NotNull HttpServletRequest servletRequest, @NotNull WebRequest webRequest) {
        // The header name is used twice: as the first message argument and as a typed "header"
        // context value. The exception itself goes last in the argument array. Every missing
        // header maps to 401 regardless of which header it is, and the SYSTEM_INTERNAL level
        // applies to the whole response.
        var processingException = new ProcessingException(
            "validation-err-missing-header",
            new Object[]{exception.getHeaderName(), exception}
        ).addContextInfo(
            ContextInfo.of("header", new ContextValue(exception.getHeaderName(), ValueType.STRING))
        ).withStatus(HttpStatusCode.UNAUTHORIZED_401)
         .withSecurityLevel(SecurityLevel.SYSTEM_INTERNAL);

        return error(processingException, servletRequest, webRequest);
    }

    /**
     * Handles the exception thrown when method parameter validation fails.
     * <p>
     * This method converts {@link HandlerMethodValidationException} into a {@link ResponseEntity}
     * by extracting validation constraint information from the parameter validation results.
     * The HTTP status code is determined based on whether the validation failure is a client error (4xx)
     * or a server error (5xx), and the security level is set accordingly.
     * </p>
     *
     * @param exception The exception that was thrown
     * @param servletRequest The current HTTP servlet request
     * @param webRequest The current web request
     * @return A {@link ResponseEntity} containing the error details with appropriate HTTP status and security level
     */
    @ExceptionHandler(HandlerMethodValidationException.class)
    default @NotNull ResponseEntity<R> handleHandlerMethodValidationException(@NotNull HandlerMethodValidationException exception, @NotNull HttpServletRequest servletRequest, @NotNull WebRequest webRequest) {
        // Extract context information from all validation errors
        var contextInfos = exception.getParameterValidationResults().stream()
            .flatMap(result -> {
                // Results are flattened in the order Spring reports the parameters. An empty
                // result list produces a response with no context entries.
                return process(result).stream();
            }).toList();

        // Determine HTTP status and security level based on the exception status code
        org.springframework.http.HttpStatusCode exceptionStatusCode = exception.getStatusCode();
        // Any 4xx from Spring, not just 400, collapses to 400. Every other status becomes 500.
        HttpStatusCode resultHttpStatusCode = exceptionStatusCode.is4xxClientError() ? HttpStatusCode.BAD_REQUEST_400 : HttpStatusCode.INTERNAL_SERVER_ERROR_500;
        // This must use the same test as the status line, so that client errors are exposed
        // externally and server errors stay internal.
        SecurityLevel securityLevel = exceptionStatusCode.is4xxClientError() ? SecurityLevel.SYSTEM_EXTERNAL : SecurityLevel.SYSTEM_INTERNAL;

        // Context entries here keep parameter order and are only sorted within each violation.
        // Unlike the MethodArgumentNotValidException path, the combined list is not sorted again.
        var processingException = new ProcessingException(
                "validation-errors",
                new Object[]{exception}
        ).addContextInfo(contextInfos).withStatus(resultHttpStatusCode).withSecurityLevel(securityLevel);

        return error(processingException, servletRequest, webRequest);
    }

    /**
     * Handles the exception thrown when constraint violations occur.
     * <p>
     * This method converts {@link ConstraintViolationException} into a {@link ResponseEntity}
     * by processing each constraint violation. It determines whether the violations are related to
     * method return values (server errors) or parameters (client errors) and sets the appropriate
     * HTTP status code and security level.
     * </p>
     *
     * @param exception The exception that was thrown
     * @param servletRequest The current HTTP servlet request
     * @param webRequest The current web request
     * @return A {@link ResponseEntity} containing the error details with appropriate HTTP status and security level
     */
    @ExceptionHandler(ConstraintViolationException.class)
    default @NotNull ResponseEntity<R> handleConstraintViolationException(@NotNull ConstraintViolationException exception, @NotNull HttpServletRequest servletRequest, @NotNull WebRequest webRequest) {
        // Check if any constraint violation is related to a method return value
        boolean isReturnValue = exception.getConstraintViolations().stream()
                .flatMap(constraintViolation -> StreamSupport.stream(Spliterators.spliteratorUnknownSize(constraintViolation.getPropertyPath().iterator(), Spliterator.ORDERED), false))
                .anyMatch(node -> node.getKind() == ElementKind.RETURN_VALUE);
                
        // Process all constraint violations to extract context information
        var contextInfoStream = exception.getConstraintViolations().stream()
                .flatMap(constraintViolation -> process(constraintViolation).stream());
                
        // If violations are related to method return values, mark them as internal system errors
        var contextInfos = isReturnValue ? contextInfoStream.map(ci -> ContextInfo.builder(ci).withSecurityLevel(SecurityLevel.SYSTEM_INTERNAL).build()).toList() : contextInfoStream.toList();

        // A single RETURN_VALUE node in any violation's property path turns the whole response
        // into 500 with SYSTEM_INTERNAL, even when the other violations concern parameters. The
        // status, the response security level and the per-entry security level above must all stay
        // keyed on the same flag.
        var processingException = new ProcessingException(
                "validation-errors",
                new Object[]{exception}
        ).addContextInfo(contextInfos).withStatus(isReturnValue ? HttpStatusCode.INTERNAL_SERVER_ERROR_500 : HttpStatusCode.BAD_REQUEST_400)
         .withSecurityLevel(isReturnValue ? SecurityLevel.SYSTEM_INTERNAL : SecurityLevel.SYSTEM_EXTERNAL);

        return error(processingException, servletRequest, webRequest);
    }

    /**
     * Handles the exception thrown when Spring's method argument validation fails.
     * <p>
     * This method converts {@link MethodArgumentNotValidException} into a {@link ResponseEntity}
     * by extracting validation constraint information from the error objects backed by a constraint
     * violation. The HTTP status code is determined based on whether the validation failure is a client error (4xx) or a server error (5xx),
     * and the security level is set accordingly.
     * </p>
     *
     * @param exception The exception that was thrown
     * @param servletRequest The current HTTP servlet request
     * @param webRequest The current web request
     * @return A {@link ResponseEntity} containing the error details with appropriate HTTP status and security level
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    default @NotNull ResponseEntity<R> handleMethodArgumentNotValidException(@NotNull MethodArgumentNotValidException exception, @NotNull HttpServletRequest servletRequest, @NotNull WebRequest webRequest) {
        // Extract and sort context information from the errors that a constraint violation stands
        // behind; a binding failure or a plain Spring validator's error has none and is left out.
        var contextInfos = exception.getAllErrors().stream()
                .filter(result -> result.contains(ConstraintViolation.class))
                .flatMap(result -> process(result.unwrap(ConstraintViolation.class)).stream())
                .sorted().toList();

        // Determine HTTP status and security level based on the exception status code
        org.springframework.http.HttpStatusCode exceptionStatusCode = exception.getStatusCode();
        // Any 4xx collapses to 400 and everything else to 500. Keep this in step with the security
        // level below.
        HttpStatusCode resultHttpStatusCode = exceptionStatusCode.is4xxClientError() ? HttpStatusCode.BAD_REQUEST_400 : HttpStatusCode.INTERNAL_SERVER_ERROR_500;
        SecurityLevel securityLevel = exceptionStatusCode.is4xxClientError() ? SecurityLevel.SYSTEM_EXTERNAL : SecurityLevel.SYSTEM_INTERNAL;

        // The list was sorted across all errors above, so entries from different fields are
        // interleaved by ContextInfo ordering rather than grouped by error.
        var processingException = new ProcessingException(
                "validation-errors",
                new Object[]{exception}
        ).addContextInfo(contextInfos).withStatus(resultHttpStatusCode).withSecurityLevel(securityLevel);

        return error(processingException, servletRequest, webRequest);
    }

    /**
     * Creates a list of handlers that can process different types of constraint violations.
     * <p>
     * This method returns a list containing specialized handlers for each supported constraint type,
     * including Boolean, Decimal, Digits, MinMax, NotBlank, NotEmpty, NotNull, NumericSign, Pattern, Size,
     * and Time constraints. The TimeToContextInfoHandler is initialized with the system's default clock.
     * </p>
     *
     * @return A list of {@link ConstraintViolationToContextInfoHandler} implementations for different constraint types
     */
    default List<ConstraintViolationToContextInfoHandler> getHandlers() {

        // Override this to add or drop constraint types. The list is immutable, and its order does
        // not affect the output, because process sorts the results.
        return List.of(
                new BooleanToContextInfoHandler(),
                new DecimalToContextInfoHandler(),
                new DigitsToContextInfoHandler(),
                new MinMaxToContextInfoHandler(),
                new NotBlankToContextInfoHandler(),
                new NotEmptyToContextInfoHandler(),
                new NotNullToContextInfoHandler(),
                new NumericSignToContextInfoHandler(),
                new PatternToContextInfoHandler(),
                new SizeToContextInfoHandler(),
                new TimeToContextInfoHandler(Clock.systemDefaultZone())
        );
    }

    /**
     * Processes a Spring validation parameter validation result to extract context information.
     * <p>
     * This method extracts all resolvable validation errors from the parameter validation result,
     * unwraps them to {@link ConstraintViolation} objects, and processes each one to create
     * appropriate context information.
     * </p>
     *
     * @param validationResult The parameter validation result from Spring's method validation
     * @return A list of context information objects derived from the validation errors
     */
    default List<ContextInfo> process(ParameterValidationResult validationResult) {
        // A parameter result with no resolvable errors contributes an empty list.
        return validationResult.getResolvableErrors().stream()
                .flatMap(error -> {
                    // Each resolvable error is expected to be backed by a ConstraintViolation,
                    // since the handlers only work on that type.
                    ConstraintViolation<?> constraintViolation = validationResult.unwrap(error, ConstraintViolation.class);

                    return process(constraintViolation).stream();
                }).toList();
    }

    /**
     * Processes a constraint violation to extract context information using appropriate handlers.
     * <p>
     * This method finds all handlers that can process the given constraint violation type,
     * applies each applicable handler, collects the resulting context information,
     * and sorts the results for consistent ordering.
     * </p>
     *
     * @param constraintViolation The constraint violation to process
     * @return A sorted list of context information objects derived from the constraint violation
     */
    default List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        // The handler list is rebuilt by getHandlers() for every violation, so an override takes
        // effect at once and a TimeToContextInfoHandler gets a fresh clock each call. Every
        // handler whose canHandle matches contributes, so one violation can yield several
        // ContextInfo entries. A violation no handler accepts yields an empty list and leaves no
        // trace in the response. The sort relies on the natural ordering of ContextInfo, which
        // keeps output stable regardless of handler order.
        return getHandlers().stream()
                .filter(handler -> handler.canHandle(constraintViolation))
                .flatMap(handler -> handler.process(constraintViolation).stream())
                .sorted().toList();
    }
}
