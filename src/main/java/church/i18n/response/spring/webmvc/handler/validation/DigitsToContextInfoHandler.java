/*
 * Turns a @Digits violation into one ContextInfo with the invalid value as its context and no help
 * range. The allowed digit counts travel only as message params.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.Digits;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * {@link Digits} to {@link ContextInfo} handler.
 */
public class DigitsToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    /**
     * canHandle compares the violated annotation type with this set by exact class.
     */
    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(Digits.class);

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var code = getCode(getAnnotationType(constraintViolation));
        // The params are the path, the invalid value, then the integer and fraction attributes as
        // the annotation holds them. For example, 123.45 under integer = 2 and fraction = 1 gives
        // "price", 123.45, 2 and 1.
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withMessage(getMessageCode(constraintViolation, code),
                path, constraintViolation.getInvalidValue(),
                getAttribute("integer", constraintViolation), getAttribute("fraction", constraintViolation));

        return List.of(
            builder.build()
        );
    }

    /**
     * Maps the supported annotation to its message code; any other annotation raises
     * UnknownConstraintException.
     */
    private String getCode(Class<? extends Annotation> annotationType) {
        if (annotationType.equals(Digits.class)) {
            return "validation-constraint-digits";
        } else {
            throw new UnknownConstraintException(annotationType);
        }
    }
}
