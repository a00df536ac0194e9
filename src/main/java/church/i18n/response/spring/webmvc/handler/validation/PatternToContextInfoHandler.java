/*
 * Turns a Pattern or Email violation into one ContextInfo that carries the expected format as
 * help. process reads the regexp and flags attributes, then passes the same pair to
 * getContextValue, getCode and patternToString, so all three agree on whether a default Email
 * check is meant. An Email with regexp ".*" and no flags (the annotation's defaults) gets the
 * plain email code and a link to the RFC 5322 address syntax as help. Any other Email, and every
 * Pattern, gets its flag-prefixed pattern both as help and as the last message argument.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;
import church.i18n.processing.message.ValueType;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Pattern.Flag;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * {@link Pattern} and {@link Email} to {@link ContextInfo}.
 */
public class PatternToContextInfoHandler implements ConstraintViolationToContextInfoHandler {

    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(
        Pattern.class, Email.class
    );

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var regexp = getAttribute("regexp", constraintViolation).toString();
        // The cast is needed because getAttribute returns Object. On both annotations, the flags
        // attribute is an array of Pattern.Flag.
        var flags = (Flag[]) getAttribute("flags", constraintViolation);
        var invalidValue = getInvalidValue(constraintViolation);
        var helpContext = getContextValue(regexp, flags);
        var code = getCode(regexp, flags, constraintViolation);
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withHelp(helpContext)
            .withMessage(getMessageCode(constraintViolation, code),
                path, invalidValue, patternToString(regexp, flags));

        return List.of(
            builder.build()
        );
    }

    /**
     * Get code.
     *
     * @param regexp regexp
     * @param flags flags
     * @param constraintViolation constraint violation
     * @return code.
     */
    @NotNull
    private String getCode(String regexp,
                           Flag[] flags,
                           ConstraintViolation<?> constraintViolation) {
        var annotationType = getAnnotationType(constraintViolation);
        String code;

        if (annotationType.equals(Pattern.class)) {
            code = "validation-constraint-pattern";
        } else if (annotationType.equals(Email.class)) {
            // Uses the same default test as getContextValue. A custom regexp, or any flag at all,
            // makes this an email-pattern violation so that the message can show the pattern.
            if (regexp.equals(".*") && (flags == null || flags.length == 0)) {
                code = "validation-constraint-email";
            } else {
                code = "validation-constraint-email-pattern";
            }
        } else {
            throw new IllegalArgumentException("Unsupported validator: " + annotationType.getName());
        }

        return code;
    }

    /**
     * Get context value.
     *
     * @param regexp regexp
     * @param flags flags
     * @return context value.
     */
    @NotNull
    private ContextValue getContextValue(String regexp, Flag[] flags) {
        ContextValue helpContext;

        // Null and empty flags both count as "no flags", just as they do in patternToString.
        if (regexp.equals(".*") && (flags == null || flags.length == 0)) {
            helpContext = new ContextValue("https://tools.ietf.org/html/rfc5322", ValueType.URL);
        } else {
            helpContext = new ContextValue(patternToString(regexp, flags), ValueType.REGEXP);
        }

        return helpContext;
    }

    /**
     * Pattern to string.
     *
     * @param pattern pattern
     * @param flags flags
     * @return string
     */
    private String patternToString(String pattern, Flag[] flags) {

        // With no flags, the pattern is returned unchanged; for example, "a+" stays "a+".
        if (flags == null || flags.length == 0) {
            return pattern;
        }

        // Builds an inline flag group in Java regex syntax, with the letters in the order of the
        // array. For example, flags [CASE_INSENSITIVE, MULTILINE] with pattern "a+" give
        // "(?im)a+".
        var sb = new StringBuilder();
        sb.append("(?");
        // The switch names every Flag constant, so it needs no default branch.
        Arrays.stream(flags)
            .map(flag -> switch (flag) {
                case CANON_EQ         -> "c";
                case UNIX_LINES       -> "d";
                case CASE_INSENSITIVE -> "i";
                case MULTILINE        -> "m";
                case DOTALL           -> "s";
                case UNICODE_CASE     -> "u";
                case COMMENTS         -> "x";
            })
            .forEach(sb::append);
        sb.append(")");
        sb.append(pattern);

        return sb.toString();
    }
}
