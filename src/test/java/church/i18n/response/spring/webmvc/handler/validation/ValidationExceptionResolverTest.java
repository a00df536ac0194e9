/*
 * Sends requests with MockMvc to a small controller and checks the ProcessingException that a
 * ValidationExceptionResolver implementation receives for each kind of validation failure. Api is
 * the controller, Squares adds method validation on a service bean, and Advice is the resolver,
 * which keeps the exception it was given. Each test performs one request and checks the status
 * Advice answered with. It then reads the kept message through message() and codes() to check its
 * security level and context entries.
 */
package church.i18n.response.spring.webmvc.handler.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import church.i18n.processing.exception.ProcessingException;
import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;
import church.i18n.processing.message.ProcessingMessage;
import church.i18n.processing.message.ValueType;
import church.i18n.processing.security.policy.SecurityLevel;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Positive;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

/**
 * ContextConfiguration limits the context to the three nested classes, so Squares must be listed
 * for Api's autowired field to be filled.
 */
@WebMvcTest
@ContextConfiguration(classes = {ValidationExceptionResolverTest.Api.class, ValidationExceptionResolverTest.Squares.class,
    ValidationExceptionResolverTest.Advice.class})
class ValidationExceptionResolverTest {

    // The body sent in invalidBodyGivesSortedEntries (name empty, email x, age 0) breaks all three
    // constraints, one per field.
    record Person(@NotBlank String name, @Email String email, @Positive Integer age) {}

    // Class-level @Validated makes Spring check square's argument before the call and its result
    // after it; 200 passes @Positive but squares to 40000, over 10000, so it gives a return-value
    // violation.
    @Service
    @Validated
    static class Squares {
        public @Max(10_000) int square(@Positive int number) {
            return number * number;
        }
    }

    @RestController
    static class Api {
        @Autowired
        Squares squares;

        /**
         * X-Client is required, so a request without it is rejected even with name Ann and age 30;
         * a blank name together with age 5 gives two violations, reported in parameter order.
         */
        @GetMapping("/greeting")
        String greeting(@RequestHeader("X-Client") String client, @RequestParam @NotBlank String name,
                        @RequestParam @Min(18) int age) {
            return name;
        }

        @PostMapping("/people")
        Person create(@Valid @RequestBody Person person) {
            return person;
        }

        /**
         * A non-numeric age fails conversion to Integer while binding, which is the failure the
         * last test sends.
         */
        @GetMapping("/people")
        Person find(@Valid @ModelAttribute Person person) {
            return person;
        }

        @GetMapping("/squares/{number}")
        int square(@PathVariable int number) {
            return squares.square(number);
        }
    }

    /** Keeps the exception that the resolver hands to error. */
    @RestControllerAdvice
    static class Advice implements ValidationExceptionResolver<Void> {
        /**
         * Replaced by each call of error and read by the tests after each request.
         */
        ProcessingException received;

        @Override
        public ResponseEntity<Void> error(ProcessingException exception, HttpServletRequest servletRequest, WebRequest webRequest) {
            received = exception;
            // Answers with the status set on the exception, so each status check in the tests
            // verifies the resolver's choice.
            return ResponseEntity.status(exception.getStatus().code()).build();
        }
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    Advice advice;

    // Throws NullPointerException if no exception was kept since received was last set to null.
    private ProcessingMessage message() {
        return advice.received.getProcessingMessage();
    }

    private List<String> codes() {
        // Keeps the entries' list order, so assertions on this list also check the order.
        return message().contextInfos().stream().map(ContextInfo::messageCode).toList();
    }

    @Test
    void missingHeaderIsUnauthorizedAndInternal() throws Exception {
        mvc.perform(get("/greeting").param("name", "Ann").param("age", "30")).andExpect(status().isUnauthorized());

        assertEquals(SecurityLevel.SYSTEM_INTERNAL, message().securityLevel());
        var entry = message().contextInfos().getFirst();
        assertEquals("header", entry.name());
        assertEquals(new ContextValue("X-Client", ValueType.STRING), entry.context());
    }

    @Test
    void violatedControllerParametersGiveOneEntryEach() throws Exception {
        mvc.perform(get("/greeting").header("X-Client", "test").param("name", " ").param("age", "5"))
            .andExpect(status().isBadRequest());

        assertEquals(SecurityLevel.SYSTEM_EXTERNAL, message().securityLevel());
        assertEquals(List.of("validation-constraint-not-blank", "validation-constraint-min"), codes());
    }

    @Test
    void violatedBeanParameterIsBadRequestAndReturnValueIsInternal() throws Exception {
        mvc.perform(get("/squares/-1")).andExpect(status().isBadRequest());
        assertEquals(SecurityLevel.SYSTEM_EXTERNAL, message().securityLevel());
        assertEquals(List.of("validation-constraint-positive"), codes());

        mvc.perform(get("/squares/200")).andExpect(status().isInternalServerError());
        assertEquals(SecurityLevel.SYSTEM_INTERNAL, message().securityLevel());
        assertEquals(List.of("validation-constraint-max"), codes());
        // The entry is internal as well as the whole message.
        assertEquals(SecurityLevel.SYSTEM_INTERNAL, message().contextInfos().getFirst().securityLevel());
    }

    @Test
    void invalidBodyGivesSortedEntries() throws Exception {
        mvc.perform(post("/people").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"\",\"email\":\"x\",\"age\":0}"))
            .andExpect(status().isBadRequest());

        assertEquals(SecurityLevel.SYSTEM_EXTERNAL, message().securityLevel());
        // Alphabetical, not the record's declaration order name, email, age.
        assertEquals(List.of("age", "email", "name"), message().contextInfos().stream().map(ContextInfo::name).toList());
    }

    @Test
    void bindingFailureHasNoConstraintViolationAndIsLeftOut() throws Exception {
        // Cleared so that an exception kept from an earlier test cannot pass the checks below; if
        // error is never called, message() throws instead.
        advice.received = null;
        mvc.perform(get("/people").param("name", "Ann").param("age", "abc")).andExpect(status().isBadRequest());

        assertEquals(SecurityLevel.SYSTEM_EXTERNAL, message().securityLevel());
        // The conversion error adds no entry, though the message is still external.
        assertEquals(List.of(), codes());
    }
}
