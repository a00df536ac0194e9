/*
 * Validates single properties of a Sample bean with a real Jakarta validator and converts each
 * violation through the resolver's default handlers. Each test checks the name, message code, help
 * and params of the one ContextInfo that results, and that the code exists in the resolver's
 * bundle. The anonymous resolver swaps the default time handler for one bound to a fixed clock, so
 * the @Past range does not depend on when the test runs.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import church.i18n.processing.exception.ProcessingException;
import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;
import church.i18n.processing.message.ValueType;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Digits;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Null;
import jakarta.validation.constraints.Past;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.time.Clock;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.WebRequest;

/**
 * Each constraint family through {@link ValidationExceptionResolver#process}, with real violations.
 */
class ConstraintViolationToContextInfoHandlerTest {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
    private static final Clock CLOCK = Clock.fixed(Instant.parse("2026-12-12T12:00:00Z"), ZoneOffset.UTC);
    private static final ValidationExceptionResolver<Void> RESOLVER = new ValidationExceptionResolver<>() {
        @Override
        public ResponseEntity<Void> error(ProcessingException exception, HttpServletRequest servletRequest, WebRequest webRequest) {
            // Only process is used here, so error is never reached.
            return null;
        }

        @Override
        public List<ConstraintViolationToContextInfoHandler> getHandlers() {
            // Keeps the default handlers in order without the time handler, then appends one built
            // with CLOCK, so the replacement sits last.
            return Stream.concat(ValidationExceptionResolver.super.getHandlers().stream()
                    .filter(handler -> !(handler instanceof TimeToContextInfoHandler)),
                Stream.of(new TimeToContextInfoHandler(CLOCK))).toList();
        }
    };

    /**
     * Each field carries one constraint and starts out breaking it, so validating a fresh instance
     * by property gives a single violation. accepted defaults to false, and id and ref to null.
     */
    static class Sample {
        @AssertTrue boolean accepted;
        @DecimalMin(value = "0.5", inclusive = false) BigDecimal ratio = new BigDecimal("0.5");
        @DecimalMax("10") Integer count = 11;
        @Digits(integer = 2, fraction = 1) BigDecimal price = new BigDecimal("123.45");
        @Min(18) Integer age = 17;
        @NotBlank String name = " ";
        @NotEmpty List<String> tags = List.of();
        @NotNull String id;
        @Null String nickname = "x";
        @NotNull(message = "id-required") String ref;
        @Positive Integer score = 0;
        @Email String mail = "nope";
        @Email(regexp = "[a-z]+@example\\.com", flags = Pattern.Flag.CASE_INSENSITIVE) String workMail = "a@b.org";
        @Pattern(regexp = "[0-9]+") String digitsOnly = "abc";
        @Size(min = 2, max = 3) String code = "a";
        @Size(max = 1) List<Integer> items = List.of(1, 2);
        @Size(max = 1) int[] numbers = {1, 2};
        @Past YearMonth since = YearMonth.of(3000, 1);
        /**
         * The trailing braces make an anonymous subclass, so the value's runtime class is not
         * GregorianCalendar itself; the past-range test expects this value to be rejected.
         */
        @Past GregorianCalendar due = new GregorianCalendar(3000, 0, 1) {};
    }

    /**
     * validateProperty checks one property only. flatMap joins the entries of all its violations,
     * and the size check fails if a handler returned none or several.
     */
    private static ContextInfo entry(String property) {
        var entries = VALIDATOR.validateProperty(new Sample(), property).stream()
            .flatMap(violation -> RESOLVER.process(violation).stream()).toList();
        assertEquals(1, entries.size());
        return entries.getFirst();
    }

    /**
     * assertArrayEquals compares the params by position and equals, so both their order and their
     * boxed types must match, such as Integer 17 against "18" as text. The bundle lookup uses the
     * default locale.
     */
    private static void assertEntry(String property, String code, ContextValue help, Object... params) {
        var entry = entry(property);
        assertEquals(property, entry.name());
        assertEquals(code, entry.messageCode());
        assertTrue(ResourceBundle.getBundle(ValidationExceptionResolver.RESOURCE_BUNDLE_NAME).containsKey(code));
        assertEquals(help, entry.help());
        assertArrayEquals(params, entry.messageParams());
    }

    /**
     * assertEquals compares this value with the handler's help through equals, so the text and the
     * RANGE type must both match.
     */
    private static ContextValue range(String range) {
        return new ContextValue(range, ValueType.RANGE);
    }

    @Test
    void booleanConstraint() {
        assertEntry("accepted", "validation-constraint-assert-true", null, "accepted", false);
    }

    @Test
    void decimalRangesCloseTheValueEndOnlyWhenInclusive() {
        // ratio is a BigDecimal, so the open end is ∞ and exclusive min leaves 0.5 open. count is
        // an Integer, so the lower end is Integer.MIN_VALUE and the inclusive default closes the
        // 10 end.
        assertEntry("ratio", "validation-constraint-decimal-min", range("(0.5, ∞]"), "ratio", new BigDecimal("0.5"), "0.5");
        assertEntry("count", "validation-constraint-decimal-max", range("[-2147483648, 10]"), "count", 11, "10");
    }

    @Test
    void digitsConstraint() {
        assertEntry("price", "validation-constraint-digits", null, "price", new BigDecimal("123.45"), 2, 1);
    }

    @Test
    void minRangeEndsAtTheTypeMaximum() {
        assertEntry("age", "validation-constraint-min", range("[18, 2147483647]"), "age", 17, "18");
    }

    @Test
    void blankEmptyAndNullConstraints() {
        assertEntry("name", "validation-constraint-not-blank", null, "name");
        assertEntry("tags", "validation-constraint-not-empty", null, "tags");
        // id has no initializer, so null fails @NotNull, and "x" fails @Null.
        assertEntry("id", "validation-constraint-not-null", null, "id");
        assertEntry("nickname", "validation-constraint-null", null, "nickname");
    }

    @Test
    void messageSetOnTheAnnotationReplacesTheCode() {
        // ref sets its own message, which differs from the default template, so getMessageCode
        // returns the interpolated message in place of the handler code.
        assertEquals("id-required", entry("ref").messageCode());
    }

    @Test
    void positiveRangeExcludesZero() {
        // 0 fails @Positive. The range is open at 0, and the params hold no bound.
        assertEntry("score", "validation-constraint-positive", range("(0, 2147483647]"), "score", 0);
    }

    @Test
    void patternAndEmailHelpIsTheStandardOrTheRegexpWithFlags() {
        // Without a regexp, the help is a URL value and the pattern param is ".*". With a regexp,
        // the CASE_INSENSITIVE flag shows as a (?i) prefix on both the help and the param.
        assertEntry("mail", "validation-constraint-email", new ContextValue("https://tools.ietf.org/html/rfc5322", ValueType.URL),
            "mail", "nope", ".*");
        assertEntry("workMail", "validation-constraint-email-pattern", new ContextValue("(?i)[a-z]+@example\\.com", ValueType.REGEXP),
            "workMail", "a@b.org", "(?i)[a-z]+@example\\.com");
        assertEntry("digitsOnly", "validation-constraint-pattern", new ContextValue("[0-9]+", ValueType.REGEXP),
            "digitsOnly", "abc", "[0-9]+");
    }

    @Test
    void sizeOfTextIsALengthAndOfACollectionASize() {
        // For text, the second param is the length, 1 for "a"; for the list, it is the size, 2.
        // Each is followed by min and max. For int[], UnknownConstraintValueTypeException is
        // expected.
        assertEntry("code", "validation-constraint-length", range("[2, 3]"), "code", 1, 2, 3);
        assertEntry("items", "validation-constraint-size", range("[0, 1]"), "items", 2, 0, 1);
        assertThrows(UnknownConstraintValueTypeException.class, () -> entry("numbers"));
    }

    @Test
    void pastRangeEndsBeforeNowOfTheFixedClock() {
        // The range runs from the smallest YearMonth to the fixed clock's month, open at the right
        // end. The invalid value is passed as text.
        assertEntry("since", "validation-constraint-past", range("[-999999999-01, 2026-12)"), "since", "3000-01");
        assertThrows(UnknownConstraintValueTypeException.class, () -> entry("due"));
    }
}
