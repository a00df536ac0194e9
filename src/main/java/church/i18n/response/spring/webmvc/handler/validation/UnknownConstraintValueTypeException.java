package church.i18n.response.spring.webmvc.handler.validation;

/**
 * Unknown constraint value type exception.
 */
public class UnknownConstraintValueTypeException extends IllegalArgumentException {

    /** serialVersionUID */
    private static final long serialVersionUID = -1144093478819945999L;
    /**
     * The value's runtime class is kept so callers can see which type could not be measured or
     * bounded.
     */
    private final Class<?> invalidValueType;
    /**
     * Constructor.
     *
     * @param invalidValueType invalid value type
     */
    public UnknownConstraintValueTypeException(Class<?> invalidValueType) {
        // The message uses the simple class name, so an array type prints with brackets, such as
        // "int[]".
        super("Unknown constraint value type: " + invalidValueType.getSimpleName() + ". ");
        this.invalidValueType = invalidValueType;
    }

    /**
     * Get invalid value type.
     *
     * @return invalid value type
     */
    public Class<?> getInvalidValueType() {
        return invalidValueType;
    }
}
