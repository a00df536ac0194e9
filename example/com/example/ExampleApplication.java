/*
 * Spring Boot application whose endpoints take constrained input, so bad requests end in
 * validation failures that ErrorAdvice answers. The controller gets a Squares bean through its
 * constructor and hands /squares/{number} to it. Squares is @Validated, so Spring checks its
 * argument and its result on each call made through the bean.
 */
package com.example;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Past;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.time.YearMonth;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example application: its {@link ErrorAdvice} answers the validation failures of the endpoints below.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * A person, whose fields carry several constraint families.
     */
    public record Person(@NotBlank String name, @Email String email, @Positive Integer age,
                         @Past YearMonth memberSince, @Size(max = 3) List<String> tags) {}

    /**
     * A bean whose parameter and return value are validated on each call.
     */
    @Service
    @Validated
    public static class Squares {

        public @Max(10_000) int square(@Positive int number) {
            return number * number;
        }
    }

    @RestController
    public static class ExampleController {

        private final Squares squares;

        public ExampleController(Squares squares) {
            this.squares = squares;
        }

        @GetMapping("/greeting")
        public String greeting(@RequestHeader("X-Client") String client,
                               @RequestParam @NotBlank String name, @RequestParam @Min(18) int age) {
            return "Hello " + name + " (" + age + "), from " + client;
        }

        @PostMapping("/people")
        public Person create(@Valid @RequestBody Person person) {
            return person;
        }

        @GetMapping("/squares/{number}")
        public int square(@PathVariable int number) {
            // The call goes through the injected bean, so its parameter and return checks apply
            // here, while the path variable itself carries no constraint.
            return squares.square(number);
        }
    }
}
