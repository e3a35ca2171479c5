/*
 * Expander for file nodes that keeps the default body and length. When no mime type is stored, it
 * guesses the content type from the node's name instead. The guess uses the Java Activation
 * Framework only when its classes are present, through a nested holder class that is never touched
 * otherwise. When those classes are absent, it falls back to application/octet-stream.
 */
package org.telvalor.rem2.expand;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.jcr.Node;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

public class FileNodeExpander extends DefaultNodeExpander {
	
    /**
     * Checked once when the class loads; guarding every use of the nested factory with this flag
     * keeps the JAF classes from loading when they are missing.
     */
    private static final boolean jafPresent = ClassUtils.isPresent(
    		"javax.activation.FileTypeMap", FileNodeExpander.class.getClassLoader());

    private Logger log = org.apache.log4j.Logger.getLogger(FileNodeExpander.class);

    public FileNodeExpander(Node node) {
        super(node);
    }

    /**
     * Adds the ability (if JAF is available) to infer the content type from the file extension,
     * if the mime type node is missing.  If JAF is missing, returns
     * {@link MediaType#APPLICATION_OCTET_STREAM}.
     */
    @Override
    public MediaType getContentType() {
        MediaType mediaType = super.getContentType();  // if the node type has a mime type, use it
        // Only a null result from the superclass triggers inference, so a stored mime type always
        // wins.
        if (mediaType == null) {
            log.debug("Node mime type is null, inferring from file extension");
            if (FileNodeExpander.jafPresent) {
                mediaType = ActivationMediaTypeFactory.getMediaType(getNode());
            } else {
                // could not get media type from JAF, so set to default
                mediaType = MediaType.APPLICATION_OCTET_STREAM; 
            }
        }
        log.debug("Content type: " + mediaType.toString());
        return mediaType;
    }

    /*
     * Inner class to avoid a hard dependency on JAF.
     * References to ActivationMediaTypeFactory are protected by jafPresent.
     */
    private static class ActivationMediaTypeFactory {

        /**
         * As a static field of a nested class, the map is built on the first call to getMediaType
         * and then shared by all instances.
         */
        private static final FileTypeMap fileTypeMap = loadFileTypeMapFromContextSupportModule();

        private static FileTypeMap loadFileTypeMapFromContextSupportModule() {
            // see if we can find current JAF FileTypeMap on classpath (contributed by spring-context-support)
            Resource mappingLocation = new ClassPathResource("org/springframework/mail/javamail/mime.types");
            if (mappingLocation.exists()) {
                InputStream inputStream = null;
                try {
                    inputStream = mappingLocation.getInputStream();
                    return new MimetypesFileTypeMap(inputStream);
                }
                catch (IOException ex) {
                    // ignore
                }
                finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        }
                        catch (IOException ex) {
                            // ignore
                        }
                    }
                }
            }
            // Reached when the Spring mapping file is missing or cannot be read, so some map is
            // always returned.
            return FileTypeMap.getDefaultFileTypeMap();
        }

        public static MediaType getMediaType(Node node) {
        	String mediaType;
			try {
				// The map looks up by file extension, so a node named report.pdf is resolved
				// through its pdf entry.
				mediaType = ActivationMediaTypeFactory.fileTypeMap.getContentType(node.getName());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
            // An empty or blank result gives null rather than a parse error.
            return StringUtils.hasText(mediaType) ? MediaType.parseMediaType(mediaType) : null;
        }
    }

}
