/*
 * Writes a folder expander's text description as the response body.
 */
package org.telvalor.rem2.expand;

import java.io.IOException;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;

@Component("folderNodeHttpMessageConverter")
public class FolderNodeHttpMessageConverter extends AbstractNodeHttpMessageConverter<FolderNodeExpander> {

    public FolderNodeHttpMessageConverter() {
        super(FolderNodeExpander.class);
    }

    @Override
    protected void writeInternal(FolderNodeExpander expander, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        String content = expander.getContentAsString();
        // getBytes without a charset encodes with the platform default; no flush is needed here
        // because the base write method flushes afterwards.
        outputMessage.getBody().write(content.getBytes());
    }

}
