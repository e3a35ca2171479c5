/*
 * Streams the binary content of default and file expanders into the response body.
 */
package org.telvalor.rem2.expand;

import java.io.IOException;

import javax.jcr.Binary;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;
import org.springframework.util.FileCopyUtils;

@Component("defaultNodeHttpMessageConverter")
public class DefaultNodeHttpMessageConverter extends AbstractNodeHttpMessageConverter<DefaultNodeExpander> {

    public DefaultNodeHttpMessageConverter() {
        super(DefaultNodeExpander.class);
    }

    @Override
    protected void writeInternal(DefaultNodeExpander expander, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        Binary binary = null;
        try {
            binary = expander.getContentAsBinary();
            // The whole binary is copied straight to the response stream, and any failure is
            // rethrown unchecked.
            FileCopyUtils.copy(binary.getStream(), outputMessage.getBody());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (binary != null) {
                // Dispose runs in finally, so the binary's resources are released even when the
                // copy fails.
                binary.dispose();
            }
        }
    }

}
