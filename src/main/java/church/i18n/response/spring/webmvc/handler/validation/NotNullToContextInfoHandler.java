/*
 * Turns a NotNull or Null constraint violation into a single ContextInfo whose code tells which of
 * the two failed. The path is the only message argument, and no help value is attached. The caller
 * uses supportedCodes to send only these two annotation types here, and getCode throws
 * UnknownConstraintException for any other type.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Null;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * {@link NotNull} and {@link Null} to {@link ContextInfo} handler.
 */
public class NotNullToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(NotNull.class, Null.class);

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var annotationType = getAnnotationType(constraintViolation);
        var code = getCode(annotationType);
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withMessage(getMessageCode(constraintViolation, code), path);

        return List.of(
            builder.build()
        );
    }

    /**
     * Matches on exact annotation class equality. A type outside SUPPORTED_CODES that reaches
     * process fails here, before any builder is created.
     */
    private String getCode(Class<? extends Annotation> annotationType) {
        if (annotationType.equals(NotNull.class)) {
            return "validation-constraint-not-null";
        }else if (annotationType.equals(Null.class)) {
            return "validation-constraint-null";
        } else {
            throw new UnknownConstraintException(annotationType);
        }
    }

}
