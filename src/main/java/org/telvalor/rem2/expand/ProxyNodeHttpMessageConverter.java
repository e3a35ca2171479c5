/*
 * Writes a proxy expander by fetching the URL stored in the node's content and passing the remote
 * response on through an extractor bound to the outgoing message.
 */
package org.telvalor.rem2.expand;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.telvalor.rem2.proxy.ProxyRequestCallback;
import org.telvalor.rem2.proxy.ProxyResponseExtractor;

@Component("proxyNodeHttpMessageConverter")
public class ProxyNodeHttpMessageConverter extends AbstractNodeHttpMessageConverter<ProxyNodeExpander> {
	
	private static Logger log = Logger.getLogger(ProxyNodeHttpMessageConverter.class);
		
	public ProxyNodeHttpMessageConverter()  {
		super(ProxyNodeExpander.class);
	}

	@Override
	protected void writeInternal(ProxyNodeExpander expander, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        // The node's content holds the target URL.
        String url = expander.getContentAsString();
        
        RestTemplate rt = new RestTemplate();
        // An upstream error status is no error here: the extractor passes it and its body on.
        rt.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
        ProxyResponseExtractor extractor = new ProxyResponseExtractor(outputMessage);
        ProxyRequestCallback callback = new ProxyRequestCallback(expander.getRequest());

        // Request parameters fill URL template variables by name, so a stored URL ending in
        // ?id={id} with request parameter id=5 is fetched with id=5; the returned value is only
        // logged.
        String result = rt.execute(url, HttpMethod.GET, callback, extractor, expander.getParams());
        log.debug(result);
	}

}
