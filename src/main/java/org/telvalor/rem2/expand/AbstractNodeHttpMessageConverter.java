/*
 * Base Spring message converter that writes a NodeExpander to an HTTP response and never reads
 * one. It is chosen by the expander's class alone. It sets status and headers from the expander,
 * then hands the body to the subclass's writeInternal.
 */
package org.telvalor.rem2.expand;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.server.ServerHttpResponse;

public abstract class AbstractNodeHttpMessageConverter<T extends NodeExpander> implements HttpMessageConverter<T> {

    /**
     * The expander class this converter accepts; each subclass passes it up from its no-argument
     * constructor.
     */
    private Class<T> type;
    
    private static Logger log = Logger.getLogger(AbstractNodeHttpMessageConverter.class);

    public AbstractNodeHttpMessageConverter(Class<T> clazz) {
        this.type = clazz;
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return false;
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // Subclass instances match too: the converter for DefaultNodeExpander also accepts
        // FileNodeExpander, because FileNodeExpander extends DefaultNodeExpander.
        return type.isAssignableFrom(clazz);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // Advertising all media types leaves the choice of converter entirely to the class test in
        // canWrite.
        return Collections.singletonList(MediaType.ALL);
    }

    @Override
    public T read(Class<? extends T> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    final public void write(T t, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {      
        // A null status keeps whatever status the response already has; the cast assumes a
        // server-side response.
        if (t.getResponseStatus() != null) {
            ((ServerHttpResponse) outputMessage).setStatusCode(t.getResponseStatus());
        }
        HttpHeaders headers = outputMessage.getHeaders();
        if (t.getContentType() != null) {
            headers.setContentType(t.getContentType());
        }
        if (t.getContentLength() != null) {
            headers.setContentLength(t.getContentLength());
        }
        // Status and headers must be set before this call, because writing the body commits the
        // response headers.
        writeInternal(t, outputMessage);
        outputMessage.getBody().flush();
    }

    protected abstract void writeInternal(T t, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException;

}
