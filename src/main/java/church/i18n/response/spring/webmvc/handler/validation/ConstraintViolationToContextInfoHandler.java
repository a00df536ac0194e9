package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextInfoBuilder;
import church.i18n.processing.message.ValueType;

import jakarta.validation.ConstraintViolation;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * Converts a {@link ConstraintViolation} of the supported constraint types to {@link ContextInfo}s.
 */
public interface ConstraintViolationToContextInfoHandler {

    /**
     * @return the constraint annotation types this handler converts.
     */
    Set<Class<?>> supportedCodes();

    /**
     * Converts a violation of a supported constraint.
     *
     * @param constraintViolation constraint violation
     * @return context infos
     */
    List<ContextInfo> process(ConstraintViolation<?> constraintViolation);

    /**
     * @param constraintViolation constraint violation
     * @return whether the violated constraint is one of {@link #supportedCodes()}.
     */
    default boolean canHandle(ConstraintViolation<?> constraintViolation) {
        // This is an exact match on the annotation class, so each handler answers only for the
        // types it lists.
        return supportedCodes().contains(getAnnotationType(constraintViolation));
    }

    /**
     * @param constraintViolation constraint violation
     * @return the property path as text.
     */
    default String getPath(ConstraintViolation<?> constraintViolation) {
        // For a bean property validated on its own, this is the bare name, such as "age".
        return constraintViolation.getPropertyPath().toString();
    }

    /**
     * @param constraintViolation constraint violation
     * @return the annotation type of the violated constraint.
     */
    default Class<? extends Annotation> getAnnotationType(ConstraintViolation<?> constraintViolation) {
        return constraintViolation.getConstraintDescriptor().getAnnotation().annotationType();
    }

    /**
     * @param name attribute name, such as {@code min}
     * @param constraintViolation constraint violation
     * @return the attribute of the violated constraint.
     */
    default Object getAttribute(String name, ConstraintViolation<?> constraintViolation) {
        // The result is null for a name the annotation does not declare, and the value is boxed as
        // declared, such as a Long for a long attribute.
        return constraintViolation.getConstraintDescriptor().getAttributes().get(name);
    }

    /**
     * @param constraintViolation constraint violation
     * @return the invalid value as text.
     */
    default String getInvalidValue(ConstraintViolation<?> constraintViolation) {
        // A null invalid value becomes the text "null" rather than null.
        return String.valueOf(constraintViolation.getInvalidValue());
    }

    /**
     * The code while the constraint keeps its default message; a message set on the annotation is used
     * in its place.
     *
     * @param constraintViolation constraint violation
     * @param code the handler's message code
     * @return message code.
     */
    default String getMessageCode(ConstraintViolation<?> constraintViolation, String code) {
        // For @NotNull the default template is "{jakarta.validation.constraints.NotNull.message}".
        // Any other template makes the interpolated message the code, so message = "id-required"
        // yields "id-required".
        var defaultTemplate = "{" + getAnnotationType(constraintViolation).getName() + ".message}";
        return defaultTemplate.equals(constraintViolation.getMessageTemplate()) ? code : constraintViolation.getMessage();
    }

    /**
     * A builder named after the path, with the invalid value as its context and the code as its message.
     *
     * @param code message code
     * @param constraintViolation constraint violation
     * @return context info builder.
     */
    default ContextInfoBuilder getContextInfoBuilder(String code, ConstraintViolation<?> constraintViolation) {
        // The context is always typed STRING, even for a number or a list, which becomes text such
        // as "17" or "[]".
        return ContextInfo.of(getPath(constraintViolation))
            .withContext(getInvalidValue(constraintViolation), ValueType.STRING)
            .withMessage(code);
    }
}
