package church.i18n.response.spring.webmvc.handler.validation;

/**
 * Base of the handlers whose help range ends at the limits of the invalid value's integral type.
 */
public abstract class AbstractMinMaxToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    /**
     * Get min.
     *
     * @param invalidValue invalid value
     * @param fallback the text for any type but Byte, Short, Integer and Long, and for null
     * @return the smallest value of the invalid value's type as text.
     */
    protected String getMin(Object invalidValue, String fallback) {
        // Only the four boxed integral types have a limit. BigDecimal, BigInteger, floating types
        // and null get the fallback. An Integer gives "-2147483648".
        return switch (invalidValue) {
        case Byte value -> String.valueOf(Byte.MIN_VALUE);
        case Short value -> String.valueOf(Short.MIN_VALUE);
        case Integer value -> String.valueOf(Integer.MIN_VALUE);
        case Long value -> String.valueOf(Long.MIN_VALUE);
        case null, default -> fallback;
        };
    }

    /**
     * Get max.
     *
     * @param invalidValue invalid value
     * @param fallback the text for any type but Byte, Short, Integer and Long, and for null
     * @return the largest value of the invalid value's type as text.
     */
    protected String getMax(Object invalidValue, String fallback) {
        // Same types as getMin. A Long gives "9223372036854775807", and any other type gives the
        // fallback.
        return switch (invalidValue) {
        case Byte value -> String.valueOf(Byte.MAX_VALUE);
        case Short value -> String.valueOf(Short.MAX_VALUE);
        case Integer value -> String.valueOf(Integer.MAX_VALUE);
        case Long value -> String.valueOf(Long.MAX_VALUE);
        case null, default -> fallback;
        };
    }
}
