package org.telvalor.rem2.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class CloseSafeZipInputStream extends ZipInputStream {
    
    private Logger log = Logger.getLogger(CloseSafeZipInputStream.class);

    public CloseSafeZipInputStream(InputStream in) {
        super(in);
    }

    // replace close() so that it does NOT close its child stream
    @Override
    public void close() {
        log.debug("Close() called");
        // do nothing
    }
    
    // this function is called to really close. 
    public void closeStream() throws IOException {
        super.close();
    }
    
}
