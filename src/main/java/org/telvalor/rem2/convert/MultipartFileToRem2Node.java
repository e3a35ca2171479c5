/*
 * Wraps an uploaded file as a REM2 nt:file node holding one jcr:content child of type nt:resource.
 * That child carries the upload's bytes as a Base64 jcr:data property and the client's content
 * type as jcr:mimeType. The file node gets a type but no name, so the caller must name it.
 */
package org.telvalor.rem2.convert;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Base64;
import org.springframework.core.convert.converter.Converter;
import org.springframework.web.multipart.MultipartFile;
import org.telvalor.rem2.schema.Node;
import org.telvalor.rem2.schema.Property;

public class MultipartFileToRem2Node implements Converter<MultipartFile, Node> {

    @Override
    public Node convert(MultipartFile source) {
        Node fileNode = new Node();
        // No name is set on the file node; only the child content node is named.
        fileNode.setType("{http://www.jcp.org/jcr/nt/1.0}file");
        Node content = new Node();
        content.setName("{http://www.jcp.org/jcr/1.0}content");
        content.setType("{http://www.jcp.org/jcr/nt/1.0}resource");
        Property data = new Property();
        data.setName("{http://www.jcp.org/jcr/1.0}data");
        data.setEncoding(Encoding.BASE64.getName());
        try {
            // getBytes loads the whole upload into memory, and Base64 text is about four thirds of
            // the byte size.
            data.setValue(new Base64().encodeToString(source.getBytes()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Property mimeType = new Property();
        mimeType.setName("{http://www.jcp.org/jcr/1.0}mimeType");
        // The value is the content type the client declared, which may be null; the
        // AbstractJcrToRem2Node converter later parses the stored mime type.
        mimeType.setValue(source.getContentType());
        
        content.getProperties().add(data);
        content.getProperties().add(mimeType);
        fileNode.getNodes().add(content);
        
        return fileNode;
        
    }
    
    private Node convertZipFile(MultipartFile source) {
        try {
            ZipInputStream zip = new ZipInputStream(source.getInputStream());
            ZipEntry entry = null;
            while ((entry = zip.getNextEntry()) != null) {
                
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }
}
