// Stand-in for the maker's response library, which is not fetched: only the members this library uses.
package church.i18n.response.spring.mapper;

import church.i18n.processing.exception.ProcessingException;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.WebRequest;

/**
 * Turns a {@link ProcessingException} into a response; the application implements it, since it chooses
 * the body type.
 *
 * @param <R> the response body type
 */
public interface ResponseEntityExceptionMapper<R> {

    ResponseEntity<R> error(ProcessingException exception, HttpServletRequest servletRequest, WebRequest webRequest);
}
