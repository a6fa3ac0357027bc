/*
 * Rebuilds a Request of one epona package as the other package's Request, carrying over the
 * component name, action name and bundle.
 */
package prinodor.convert;

import com.oplus.epona.Request;

public class RequestConverter implements Converter<Request, com.heytap.epona.Request> {
    @Override // prinodor.convert.Converter
    public com.heytap.epona.Request convert(Request request) {
        // Component and action names go through the builder chain. The bundle is attached with
        // putBundle only after the build.
        com.heytap.epona.Request converted = new com.heytap.epona.Request.a_2().c(request.getComponentName()).b(request.getActionName()).a();
        converted.putBundle(request.getBundle());
        return converted;
    }
}
