/*
 * Converts a Response from one epona package to the other, keeping the bundle on success and
 * turning any failure into an error response.
 */
package prinodor.convert;

import com.heytap.epona.Response;

public class ResponseConverter implements Converter<Response, com.oplus.epona.Response> {
    @Override // prinodor.convert.Converter
    public com.oplus.epona.Response convert(Response response) {
        if (response.isSuccessful()) {
            return com.oplus.epona.Response.newResponse(response.getBundle());
        }
        // If checkThrowable throws, the caught exception becomes the error. If it returns
        // normally, the error carries getMessage() instead.
        try {
            response.checkThrowable(Exception.class);
        } catch (Exception e) {
            return com.oplus.epona.Response.errorResponse(e);
        }
        return com.oplus.epona.Response.errorResponse(response.getMessage());
    }
}
