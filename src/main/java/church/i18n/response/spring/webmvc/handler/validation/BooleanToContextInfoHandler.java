/*
 * Turns an @AssertTrue or @AssertFalse violation into one ContextInfo named after the property
 * path, with the invalid value as its context and no help range. canHandle matches the violated
 * annotation against supportedCodes, and process then picks the message code from the annotation
 * type.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.AssertFalse;
import jakarta.validation.constraints.AssertTrue;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * {@link AssertTrue} and {@link AssertFalse} to {@link ContextInfo} handler.
 */
public class BooleanToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(AssertTrue.class, AssertFalse.class);

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var code = getCode(getAnnotationType(constraintViolation));
        // getMessageCode keeps the handler's code unless the annotation sets its own message. The
        // params are the path and the raw invalid value, such as "accepted" and false.
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withMessage(getMessageCode(constraintViolation, code),
                path, constraintViolation.getInvalidValue());

        return List.of(
            builder.build()
        );
    }

    /**
     * The throw covers any annotation outside SUPPORTED_CODES, such as when process is called
     * without checking canHandle first.
     */
    private String getCode(Class<? extends Annotation> annotationType) {
        if (annotationType.equals(AssertTrue.class)) {
            return "validation-constraint-assert-true";
        } else if (annotationType.equals(AssertFalse.class)) {
            return "validation-constraint-assert-false";
        } else {
            throw new UnknownConstraintException(annotationType);
        }
    }
}
