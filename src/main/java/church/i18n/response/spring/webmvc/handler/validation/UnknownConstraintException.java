/*
 * Signals that a handler received a constraint annotation type it has no code for, and keeps that
 * type for callers that catch the exception.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import java.lang.annotation.Annotation;

/**
 * Unknown constraint exception.
 */
public class UnknownConstraintException extends IllegalArgumentException {

    /** serialVersionUID */
    private static final long serialVersionUID = 9090100822359586361L;
    private final Class<? extends Annotation> annotationType;

    /**
     * Constructor.
     *
     * @param annotationType annotation type
     */
    public UnknownConstraintException(Class<? extends Annotation> annotationType) {
        // The message uses the simple name, for example "Unknown constraint: Size. ".
        super("Unknown constraint: " + annotationType.getSimpleName() + ". ");
        this.annotationType = annotationType;
    }

    /**
     * Get annotation type.
     *
     * @return annotation type
     */
    public Class<? extends Annotation> getAnnotationType() {
        return annotationType;
    }
}
