// Stand-in for the maker's response library, which is not fetched: only the members this library uses.
package church.i18n.response.status;

/**
 * The HTTP statuses the resolvers answer with.
 */
public enum HttpStatusCode {
    BAD_REQUEST_400(400),
    UNAUTHORIZED_401(401),
    NOT_FOUND_404(404),
    INTERNAL_SERVER_ERROR_500(500);

    private final int code;

    HttpStatusCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
