/*
 * Turns a @Min or @Max violation into one ContextInfo whose help is a closed range. The range runs
 * between the limit and the far end of the invalid value's integral type. When the value is null
 * or of another type, the far end is an infinity text. The params are the path, the invalid value
 * and the limit as text.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * {@link Min} and {@link Max} to {@link ContextInfo} handler.
 */
public class MinMaxToContextInfoHandler extends AbstractMinMaxToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(Min.class, Max.class);

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var annotationType = getAnnotationType(constraintViolation);
        var code = getCode(annotationType);
        // The value attribute is a long in both annotations, so toString gives plain digits such
        // as "18".
        var value = getAttribute("value", constraintViolation).toString();
        // Both bounds are inclusive; the open end comes from the invalid value's type.
        var contextValue = annotationType.equals(Min.class)
            ? ContextValue.rangeClosed(value, getMax(constraintViolation.getInvalidValue(), "∞"))
            : ContextValue.rangeClosed(getMin(constraintViolation.getInvalidValue(), "−∞"), value);
        // The help range is added to the builder from getContextInfoBuilder. For example, Integer
        // 17 under @Min(18) gets help [18, 2147483647] and params path, 17 and "18".
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withHelp(contextValue)
            .withMessage(getMessageCode(constraintViolation, code),
                path, constraintViolation.getInvalidValue(), value);

        return List.of(
            builder.build()
        );
    }

    private String getCode(Class<? extends Annotation> annotationType) {
        if (annotationType.equals(Min.class)) {
            return "validation-constraint-min";
        } else if (annotationType.equals(Max.class)) {
            return "validation-constraint-max";
        } else {
            throw new UnknownConstraintException(annotationType);
        }
    }
}
