/*
 * Turns a @NotBlank violation into one ContextInfo that has the invalid value as text for its
 * context and no help range.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.NotBlank;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * {@link NotBlank} to {@link ContextInfo} handler.
 */
public class NotBlankToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(NotBlank.class);

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var code = getCode(getAnnotationType(constraintViolation));
        // The only message param is the path. The blank value reaches the output just as context,
        // where String.valueOf turns null into "null" and keeps " " as it is.
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withMessage(getMessageCode(constraintViolation, code), path);

        return List.of(
            builder.build()
        );
    }

    /**
     * Maps the supported annotation to its message code; any other annotation raises
     * UnknownConstraintException.
     */
    private String getCode(Class<? extends Annotation> annotationType) {
        if (annotationType.equals(NotBlank.class)) {
            return "validation-constraint-not-blank";
        } else {
            throw new UnknownConstraintException(annotationType);
        }
    }
}
