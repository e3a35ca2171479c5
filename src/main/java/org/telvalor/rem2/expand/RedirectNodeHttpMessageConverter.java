/*
 * Turns a redirect expander into a Location header, resolving the target stored in the node
 * content against the current request.
 */
package org.telvalor.rem2.expand;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;
import org.telvalor.rem2.UriUtils;

@Component("redirectNodeHttpMessageConverter")
public class RedirectNodeHttpMessageConverter extends AbstractNodeHttpMessageConverter<RedirectNodeExpander> {
	
	public RedirectNodeHttpMessageConverter() {
		super(RedirectNodeExpander.class);
	}

	@Override
	protected void writeInternal(RedirectNodeExpander expander, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
		HttpServletRequest request = expander.getRequest();
		try {
	        // The stored target is resolved against a base URI that UriUtils builds from the
	        // request.
	        URI uri = UriUtils.resolveURI(UriUtils.createCmsUri(request), expander.getContentAsString());
	        if (!uri.isAbsolute()) {
	            // A result that is still relative is resolved against the request's scheme, host
	            // and port, so /other requested over http on port 8080 becomes an absolute http
	            // URI for the request host, port 8080 and path /other.
	            uri = new URI(request.getScheme(), null, request.getServerName(), request.getServerPort(), "", null, null).resolve(uri);
	        }
	        outputMessage.getHeaders().setLocation(uri);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
