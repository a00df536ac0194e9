/*
 * Turns a @DecimalMin or @DecimalMax violation into one ContextInfo whose help is the allowed
 * range. One end of the range is the constraint's value. The other end is the limit of the invalid
 * value's integral type, taken from AbstractMinMaxToContextInfoHandler, or an infinity text for
 * any other type. The message params are the path, the invalid value and the bound as text.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * {@link DecimalMin} and {@link DecimalMax} to {@link ContextInfo} handler.
 */
public class DecimalToContextInfoHandler extends AbstractMinMaxToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(DecimalMin.class, DecimalMax.class);

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var annotationType = getAnnotationType(constraintViolation);
        var code = getCode(annotationType);
        var value = getAttribute("value", constraintViolation).toString();
        // Both annotations declare inclusive with a default of true, so the cast and the later
        // unboxing get a Boolean.
        var inclusive = (Boolean) getAttribute("inclusive", constraintViolation);
        ContextValue contextValue;

        // The value end of the range is closed only when the constraint is inclusive; the other end
        // comes from the invalid value's type.
        if (annotationType.equals(DecimalMin.class)) {
            // A BigDecimal has no type limit, so it gets the fallback: min 0.5, not inclusive,
            // gives (0.5, ∞].
            var max = getMax(constraintViolation.getInvalidValue(), "∞");
            contextValue = inclusive
            ? ContextValue.rangeClosed(value, max)
            : ContextValue.rangeRightClosed(value, max);
        } else {
            // An Integer 11 against an inclusive max of 10 gives [-2147483648, 10], the lower end
            // being Integer.MIN_VALUE.
            var min = getMin(constraintViolation.getInvalidValue(), "−∞");
            contextValue = inclusive
            ? ContextValue.rangeClosed(min, value)
            : ContextValue.rangeLeftClosed(min, value);
        }

        var builder = getContextInfoBuilder(code, constraintViolation)
            .withHelp(contextValue)
            .withMessage(getMessageCode(constraintViolation, code),
                path, constraintViolation.getInvalidValue(), value);

        return List.of(
            builder.build()
        );
    }

    private String getCode(Class<? extends Annotation> annotationType) {
        if (annotationType.equals(DecimalMin.class)) {
            return "validation-constraint-decimal-min";
        } else if (annotationType.equals(DecimalMax.class)) {
            return "validation-constraint-decimal-max";
        } else {
            throw new UnknownConstraintException(annotationType);
        }
    }
}
