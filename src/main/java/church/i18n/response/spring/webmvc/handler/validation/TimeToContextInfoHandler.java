/*
 * Turns a Future, FutureOrPresent, Past or PastOrPresent violation into one ContextInfo whose help
 * is a time range between the current moment and a fixed bound for the invalid value's type.
 * process derives the message code from the annotation class and formats the invalid value for the
 * message. getRange then looks up the TimePoint for the value's exact class in TIME_BOUNDS_MAP and
 * calls its now function with the injected clock. The bounds are strings computed once when the
 * class loads; only now is computed per violation, so a fixed Clock makes the output repeatable.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.constraints.Future;
import jakarta.validation.constraints.FutureOrPresent;
import jakarta.validation.constraints.Past;
import jakarta.validation.constraints.PastOrPresent;
import jakarta.validation.metadata.ConstraintDescriptor;

import java.lang.annotation.Annotation;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.MonthDay;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.chrono.HijrahDate;
import java.time.chrono.JapaneseDate;
import java.time.chrono.MinguoDate;
import java.time.chrono.ThaiBuddhistDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Time to context info.
 */
public class TimeToContextInfoHandler implements ConstraintViolationToContextInfoHandler {
    /**
     * Keyed by concrete class and read with getClass, so only exact matches count: a subclass such
     * as java.sql.Timestamp does not find the Date entry. Each entry holds the earliest and latest
     * value of its type as text, plus a function that renders the current time in that type's own
     * toString format, so both ends of a range share one format. Calendar and GregorianCalendar
     * use Instant text, which matches how process formats a Calendar invalid value.
     */
    private static final Map<Class<?>, TimePoint> TIME_BOUNDS_MAP = Map.ofEntries(
        Map.entry(
            Calendar.class,
            new TimePoint(
                Instant.MIN.toString(),
                Instant.MAX.toString(),
                systemClock -> Instant.now(systemClock).toString()
            )
        ),
        Map.entry(
            GregorianCalendar.class,
            new TimePoint(
                Instant.MIN.toString(),
                Instant.MAX.toString(),
                systemClock -> Instant.now(systemClock).toString()
            )
        ),
        Map.entry(
            Date.class,
            new TimePoint(
                new Date(Long.MIN_VALUE).toString(),
                new Date(Long.MAX_VALUE).toString(),
                systemClock -> Date.from(Instant.now(systemClock)).toString()
            )
        ),
        Map.entry(
            HijrahDate.class,
            new TimePoint(
                HijrahDate.of(1300, 1, 1).toString(),
                HijrahDate.of(1600, 12, 30).toString(),
                systemClock -> HijrahDate.now(systemClock).toString()
            )
        ),
        Map.entry(
            Instant.class,
            new TimePoint(
                Instant.MIN.toString(),
                Instant.MAX.toString(),
                systemClock -> Instant.now(systemClock).toString()
            )
        ),
        Map.entry(
            JapaneseDate.class,
            new TimePoint(
                JapaneseDate.from(LocalDate.of(1873, 1, 1)).toString(),
                JapaneseDate.from(LocalDate.MAX).toString(),
                systemClock -> JapaneseDate.now(systemClock).toString()
            )
        ),
        Map.entry(
            LocalDate.class,
            new TimePoint(
                LocalDate.MIN.toString(),
                LocalDate.MAX.toString(),
                systemClock -> LocalDate.now(systemClock).toString()
            )
        ),
        Map.entry(
            LocalDateTime.class,
            new TimePoint(
                LocalDateTime.MIN.toString(),
                LocalDateTime.MAX.toString(),
                systemClock -> LocalDateTime.now(systemClock).toString()
            )
        ),
        Map.entry(
            LocalTime.class,
            new TimePoint(
                LocalTime.MIN.toString(),
                LocalTime.MAX.toString(),
                systemClock -> LocalTime.now(systemClock).toString()
            )
        ),
        Map.entry(
            MinguoDate.class,
            new TimePoint(
                MinguoDate.from(LocalDate.MIN).toString(),
                MinguoDate.from(LocalDate.MAX).toString(),
                systemClock -> MinguoDate.now(systemClock).toString()
            )
        ),
        Map.entry(
            MonthDay.class,
            new TimePoint(
                MonthDay.of(Month.JANUARY, 1).toString(),
                MonthDay.of(Month.DECEMBER, 31).toString(),
                systemClock -> MonthDay.now(systemClock).toString()
            )
        ),
        Map.entry(
            OffsetDateTime.class,
            new TimePoint(
                OffsetDateTime.MIN.toString(),
                OffsetDateTime.MAX.toString(),
                systemClock -> OffsetDateTime.now(systemClock).toString()
            )
        ),
        Map.entry(
            OffsetTime.class,
            new TimePoint(
                OffsetTime.MIN.toString(),
                OffsetTime.MAX.toString(),
                systemClock -> OffsetTime.now(systemClock).toString()
            )
        ),
        Map.entry(
            ThaiBuddhistDate.class,
            new TimePoint(
                ThaiBuddhistDate.from(LocalDate.MIN).toString(),
                ThaiBuddhistDate.from(LocalDate.MAX).toString(),
                systemClock -> ThaiBuddhistDate.now(systemClock).toString()
            )
        ),
        Map.entry(
            Year.class,
            new TimePoint(
                String.valueOf(Year.MIN_VALUE),
                String.valueOf(Year.MAX_VALUE),
                systemClock -> Year.now(systemClock).toString()
            )
        ),
        Map.entry(
            YearMonth.class,
            new TimePoint(
                YearMonth.of(Year.MIN_VALUE, Month.JANUARY).toString(),
                YearMonth.of(Year.MAX_VALUE, Month.DECEMBER).toString(),
                systemClock -> YearMonth.now(systemClock).toString()
            )
        ),
        Map.entry(
            ZonedDateTime.class,
            new TimePoint(
                ZonedDateTime.of(LocalDateTime.MIN, ZoneOffset.MIN).toString(),
                ZonedDateTime.of(LocalDateTime.MAX, ZoneOffset.MAX).toString(),
                systemClock -> ZonedDateTime.now(systemClock).toString()
            )
        )
    );
    /**
     * The annotation classes routed to this handler; getCode and getRange each handle exactly
     * these four.
     */
    private static final Set<Class<?>> SUPPORTED_CODES = Set.of(
        Future.class, FutureOrPresent.class, Past.class, PastOrPresent.class
    );

    /**
     * Supplied by the caller. Its instant and zone decide the text of now, and for zone-dependent
     * types such as LocalTime or LocalDate the zone changes the result.
     */
    private final Clock clock;

    /**
     * Constructor
     *
     * @param clock clock
     */
    public TimeToContextInfoHandler(Clock clock) {
        this.clock = clock;
    }

    @Override
    public Set<Class<?>> supportedCodes() {
        return SUPPORTED_CODES;
    }

    @Override
    public List<ContextInfo> process(ConstraintViolation<?> constraintViolation) {
        var path = getPath(constraintViolation);
        var invalidValue = constraintViolation.getInvalidValue();
        var annotationType = getAnnotationType(constraintViolation);
        var code = getCode(annotationType);
        // Calendar's own toString is a field dump rather than a timestamp, so a Calendar is shown
        // as its instant, matching the Instant-based bounds used for Calendar. Any other value
        // goes through String.valueOf, which gives "null" for null.
        var invalidValueText = invalidValue instanceof Calendar calendar
            ? calendar.toInstant().toString()
            : String.valueOf(invalidValue);
        // Needs a non-null value, because getTimePoint calls getClass on it. An unmapped value
        // type throws UnknownConstraintValueTypeException here, after getCode has already accepted
        // the annotation.
        var range = getRange(constraintViolation.getConstraintDescriptor(), invalidValue);
        var builder = getContextInfoBuilder(code, constraintViolation)
            .withHelp(range)
            .withMessage(getMessageCode(constraintViolation, code), path, invalidValueText);

        return List.of(
            builder.build()
        );
    }

    /**
     * Get code
     *
     * @param annotationType annotation type
     * @return code
     */
    private String getCode(Class<? extends Annotation> annotationType) {
        // Each branch is an equality check on the annotation class. An unsupported type throws
        // before any range is built.
        if (annotationType.equals(Future.class)) {
            return "validation-constraint-future";
        } else if (annotationType.equals(FutureOrPresent.class)) {
            return "validation-constraint-future-or-present";
        } else if (annotationType.equals(Past.class)) {
            return "validation-constraint-past";
        } else if (annotationType.equals(PastOrPresent.class)) {
            return "validation-constraint-past-or-present";
        } else {
            throw new UnknownConstraintException(annotationType);
        }
    }

    /**
     * Get range.
     *
     * @param descriptor constraint descriptor
     * @param invalidValue invalid value
     * @return range
     */
    private ContextValue getRange(@NotNull ConstraintDescriptor<?> descriptor, @NotNull Object invalidValue) {
        // now is rendered in the same format as the bounds. For example, a LocalTime value with
        // the clock at noon gives now "12:00" and max "23:59:59.999999999".
        var timePoint = getTimePoint(invalidValue);
        // apply runs on every call, so violations processed at different moments get different now
        // values.
        var now = timePoint.now().apply(clock);

        // A pattern switch on the annotation instance. Future keeps now out by using a
        // right-closed range, and Past does the same with a left-closed range; the OrPresent forms
        // use closed ranges that include now.
        return switch (descriptor.getAnnotation()) {
        case Future future -> ContextValue.rangeRightClosed(now, timePoint.max);
        case FutureOrPresent futureOrPresent -> ContextValue.rangeClosed(now, timePoint.max);
        case Past past -> ContextValue.rangeLeftClosed(timePoint.min, now);
        case PastOrPresent pastOrPresent -> ContextValue.rangeClosed(timePoint.min, now);
        // Reached only if the descriptor's annotation is none of the four. getCode, which runs
        // earlier in process, normally rejects such a type first.
        default -> throw new UnknownConstraintException(descriptor.getAnnotation().annotationType());
        };
    }

    /**
     * Get time point.
     *
     * @param object object
     * @return time point.
     */
    @NotNull
    private static TimePoint getTimePoint(@NotNull Object object) {
        // An exact-class lookup. A missing entry becomes UnknownConstraintValueTypeException
        // naming the value's class.
        var bounds = TIME_BOUNDS_MAP.get(object.getClass());

        if (null == bounds) {
            throw new UnknownConstraintValueTypeException(object.getClass());
        }

        return bounds;
    }

    /**
     * Time point.
     *
     * @param min minimum
     * @param max maximum
     * @param now now
     */
    static private record TimePoint(String min, String max, Function<Clock, String> now) {}
}
