/*
 * Turns a Negative, NegativeOrZero, Positive or PositiveOrZero violation into one ContextInfo
 * whose help is a range with "0" at one end. The other end comes from the inherited getMin or
 * getMax, which is given the invalid value and an infinity sign as a fallback. The message carries
 * the path and the invalid value. getCode picks the message code from the annotation class and
 * throws UnknownConstraintException for any other type.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.Negative;
import jakarta.validation.constraints.NegativeOrZero;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * Numeric sign(Negative, Positive, etc) to {@link ContextInfo} handler.
 * Supports: {@link Negative}, {@link NegativeOrZero}, {@link Positive}, and {@link PositiveOrZero}
 */
public class NumericSignToContextInfoHandler extends AbstractMinMaxToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(
        Negative.class, Positive.class,
        NegativeOrZero.class, PositiveOrZero.class
    );

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var annotationType = getAnnotationType(constraintViolation);
        var code = getCode(annotationType);
        // Both branches below assign this value. An unsupported annotation never gets this far,
        // because getCode on the line above has already thrown.
        ContextValue contextValue;

        // Negative side: the range runs from the lower limit up to "0". Zero is included only for
        // NegativeOrZero, which therefore gets a closed range ending at "0"; Negative gets the
        // left-closed form.
        if (annotationType.equals(Negative.class) || annotationType.equals(NegativeOrZero.class)) {
            var min = getMin(constraintViolation.getInvalidValue(), "−∞");
            contextValue = annotationType.equals(NegativeOrZero.class)
            ? ContextValue.rangeClosed(min, "0")
            : ContextValue.rangeLeftClosed(min, "0");
        } else {
            // Positive and PositiveOrZero land here; the upper end comes from the invalid value's
            // type, falling back to "∞". Positive excludes 0, so its range is right-closed.
            var max = getMax(constraintViolation.getInvalidValue(), "∞");
            contextValue = annotationType.equals(PositiveOrZero.class)
            ? ContextValue.rangeClosed("0", max)
            : ContextValue.rangeRightClosed("0", max);
        }

        var builder = getContextInfoBuilder(code, constraintViolation)
            .withHelp(contextValue)
            .withMessage(getMessageCode(constraintViolation, code),
                path, constraintViolation.getInvalidValue());

        return List.of(
            builder.build()
        );
    }

    /**
     * Each branch is a plain equality check on the annotation class. The four classes are
     * distinct, so the order of the branches has no effect on the result.
     */
    private String getCode(Class<? extends Annotation> annotationType) {
        if (annotationType.equals(Negative.class)) {
            return "validation-constraint-negative";
        }else if (annotationType.equals(Positive.class)) {
            return "validation-constraint-positive";
        }else if (annotationType.equals(NegativeOrZero.class)) {
            return "validation-constraint-negative-or-zero";
        }else if (annotationType.equals(PositiveOrZero.class)) {
            return "validation-constraint-positive-or-zero";
        }else {
            throw new UnknownConstraintException(annotationType);
        }
    }
}
