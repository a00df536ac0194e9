/*
 * Turns a Size violation into one ContextInfo whose help is the closed range from the annotation's
 * min to its max; for example, min 2 and max 5 give "2" to "5". The message receives the path, the
 * measured size of the invalid value, min and max. getCode and invalidValueSize both branch on the
 * runtime type of the invalid value.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.Size;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link Size} to {@link ContextInfo}.
 */
public class SizeToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(Size.class);

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var min = getAttribute("min", constraintViolation);
        var max = getAttribute("max", constraintViolation);
        var invalidValueSize = invalidValueSize(constraintViolation.getInvalidValue());
        var code = getCode(constraintViolation.getInvalidValue());
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withHelp(ContextValue.rangeClosed(min.toString(), max.toString()))
            .withMessage(getMessageCode(constraintViolation, code),
                path, invalidValueSize, min, max);

        return List.of(
            builder.build()
        );
    }

    /**
     * Get code.
     *
     * @param invalidValue invalid value
     * @return code.
     */
    private String getCode(Object invalidValue) {

        // Strings and other character sequences get the length code. Maps, collections, arrays and
        // null all get the size code.
        if (invalidValue instanceof CharSequence) {
            return "validation-constraint-length";
        } else {
            return "validation-constraint-size";
        }
    }

    /**
     * Get invalid value size.
     *
     * @param invalidValue invalid value
     * @return invalid value size.
     */
    private int invalidValueSize(Object invalidValue) {

        // A pattern switch. The null case stops a null value from throwing and reports 0, while
        // "abc" gives 3. Primitive arrays such as int[] are not Object[], so they fall through to
        // the default branch, which throws.
        return switch (invalidValue) {
        case null -> 0;
        case CharSequence s -> s.length();
        case Map<?, ?> map -> map.size();
        case Collection<?> collection -> collection.size();
        case Object[] array -> array.length;
        default -> throw new UnknownConstraintValueTypeException(invalidValue.getClass());
        };
    }
}
