/*
 * Runs a Spring MVC slice holding one controller and one advice, and sends requests through
 * MockMvc. Each test then checks the ProcessingException that SpringWebMvcRequestExceptionResolver
 * handed to error: its status, message code, security levels and context entries. The advice keeps
 * the last exception in a field, and each test reads that field only after its request has
 * completed.
 */
package church.i18n.response.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import church.i18n.processing.exception.ProcessingException;
import church.i18n.processing.message.ContextInfo;
import church.i18n.processing.message.ContextValue;
import church.i18n.processing.message.ProcessingMessage;
import church.i18n.processing.security.policy.SecurityLevel;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.validation.BindException;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

/**
 * With static resource mappings off, an unmapped GET has no resource handler to fall back on, so
 * the not-found case reaches the resolver.
 */
@WebMvcTest(properties = "spring.web.resources.add-mappings=false")
@ContextConfiguration(classes = {SpringWebMvcRequestExceptionResolverTest.Api.class, SpringWebMvcRequestExceptionResolverTest.Advice.class})
class SpringWebMvcRequestExceptionResolverTest {

    record Form(@NotBlank String name) {}

    @RestController
    static class Api {
        @InitBinder("form")
        void rejectEveryForm(WebDataBinder binder) {
            binder.addValidators(Validator.forInstanceOf(Form.class, (form, errors) -> errors.reject("form-rejected", "Rejected.")));
        }

        @PostMapping("/forms")
        void submit(@Valid @RequestBody Form form) {}

        @GetMapping("/bind")
        void bind() throws BindException {
            // The BindException carries no errors; the test expects it to give a bad request with
            // an internal message.
            throw new BindException(new Form(""), "form");
        }
    }

    /** Keeps the exception that the resolver hands to error. */
    @RestControllerAdvice
    static class Advice implements SpringWebMvcRequestExceptionResolver<Void> {
        /**
         * The advice is one shared bean, so each request that reaches error overwrites this field
         * and nothing resets it between tests.
         */
        ProcessingException received;

        @Override
        public ResponseEntity<Void> error(ProcessingException exception, HttpServletRequest servletRequest, WebRequest webRequest) {
            received = exception;
            // Builds only the status the resolver chose, with an empty body.
            return ResponseEntity.status(exception.getStatus().code()).build();
        }
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    Advice advice;

    // Fails with NullPointerException if no request has reached error yet.
    private ProcessingMessage message() {
        return advice.received.getProcessingMessage();
    }

    @Test
    void bindExceptionIsBadRequestAndInternal() throws Exception {
        mvc.perform(get("/bind")).andExpect(status().isBadRequest());

        assertEquals("err-wr-1", message().code());
        assertEquals(SecurityLevel.SYSTEM_INTERNAL, message().securityLevel());
    }

    @Test
    void globalAndFieldErrorsAreEachListedOnce() throws Exception {
        // The empty name fails both the custom validator and @NotBlank.
        mvc.perform(post("/forms").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"\"}"))
            .andExpect(status().isBadRequest());

        assertEquals(SecurityLevel.SYSTEM_EXTERNAL, message().securityLevel());
        // The global error comes first, under the object name and marked internal. The field error
        // follows under its field name, marked external, and neither is repeated.
        assertEquals(List.of("form", "name"), message().contextInfos().stream().map(ContextInfo::name).toList());
        assertEquals(List.of(SecurityLevel.SYSTEM_INTERNAL, SecurityLevel.SYSTEM_EXTERNAL),
            message().contextInfos().stream().map(ContextInfo::securityLevel).toList());
    }

    @Test
    void unknownUrlIsNotFoundWithMethodAndUrl() throws Exception {
        mvc.perform(get("/nowhere")).andExpect(status().isNotFound());

        assertEquals(List.of("method", "url"), message().contextInfos().stream().map(ContextInfo::name).toList());
        // The two entries carry the request's method and path as their context values, in that
        // order.
        assertEquals(List.of("GET", "/nowhere"),
            message().contextInfos().stream().map(ContextInfo::context).map(ContextValue::value).toList());
    }
}
