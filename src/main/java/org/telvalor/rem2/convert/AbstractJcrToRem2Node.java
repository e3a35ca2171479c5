/*
 * Converts a JCR node and its whole subtree into a REM2 node, with name, path, primary type name,
 * every property as strings, and every child converted recursively by this same converter.
 * Subclasses choose the concrete node class through newInstance and can override convertContent,
 * which is called only for the jcr:data property. The injected JcrUtils resolves the expanded
 * jcr:data name to its session prefix. Any failure is logged and rethrown unchecked, so one bad
 * property fails the whole conversion.
 */
package org.telvalor.rem2.convert;

import javax.jcr.NodeIterator;
import javax.jcr.PropertyIterator;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.http.MediaType;
import org.telvalor.rem2.JcrUtils;
import org.telvalor.rem2.schema.Node;
import org.telvalor.rem2.schema.Property;
import org.telvalor.rem2.schema.Values;
import org.telvalor.rem2.security.JcrSessionFactory;

/**
 * 
 * @param <T> The class of the destination node object.
 */
public abstract class AbstractJcrToRem2Node<T extends Node> implements Converter<javax.jcr.Node, T> {

    public static Logger log = Logger.getLogger(JcrToRem2Node.class);

    @Autowired
    JcrSessionFactory sessionFactory;

    @Autowired
    JcrUtils jcrUtils;

    @Override
    public T convert(javax.jcr.Node source) {

        // A null source gives null instead of an exception.
        if (source == null) {
            return null;
        }

        try {
            // The subclass creates the target here, and the recursive calls below use the same
            // subclass, so every descendant has the same concrete type.
            T target = newInstance();

            target.setName(source.getName());
            target.setPath(source.getPath());
            target.setType(source.getPrimaryNodeType().getName());

            PropertyIterator pi = source.getProperties();
            while (pi.hasNext()) {
                target.getProperties().add(convertProperty(pi.nextProperty(), source));
            }

            NodeIterator ni = source.getNodes();
            while (ni.hasNext()) {
                javax.jcr.Node child = ni.nextNode();
                log.debug("Converting child node");
                log.debug("Child node path: " + child.getPath());
                log.debug("Child node type: " + child.getPrimaryNodeType().getName());
                // Recursion has no depth limit, so converting a high node loads its entire subtree
                // into memory.
                target.getNodes().add(convert(child));
            }

            return target;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    protected abstract T newInstance();

    /**
     * Converts a JCR Property object to a REM2 Property object.  Relies on helper class
     * to set the value.
     * @param source
     * @return
     */
    protected Property convertProperty(javax.jcr.Property source, javax.jcr.Node sourceNode) {
        try {
            Property target = new Property();
            log.debug("Converting property " + source.getName());
            target.setName(source.getName());
            // Multi-valued properties always go into a Values list through stringValuesOf, never
            // through convertContent.
            if (source.isMultiple()) {
                target.setValues(new Values());
                target.getValues().getValues().addAll(JcrUtils.stringValuesOf(source.getValues()));
            } else {
                // TODO this should handle binary types
                String jcrDataName = jcrUtils.qualifiedForm("{http://www.jcp.org/jcr/1.0}data");
                if (source.getName().equals(jcrDataName)) {
                    convertContent(source, sourceNode, target);
                }
                // When convertContent left the value unset, as it does for non-image data, the
                // plain string form is used instead, and it is still capped by the binary size
                // limit.
                if (target.getValue() == null) {
                    target.setValue(JcrUtils.stringValueOf(source.getValue()));
                }
            }
            return target;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    // TODO: Use an Enum instead of the string.
    protected void convertContent(javax.jcr.Property source, javax.jcr.Node sourceNode, Property target) throws Exception {
        // The mime type is read from the same node that holds the data property; if that property
        // is missing, the exception ends the whole conversion.
        String mimeType = sourceNode.getProperty("{http://www.jcp.org/jcr/1.0}mimeType").getString();
        log.debug("Converting content with mime type: " + mimeType);
        MediaType media = MediaType.parseMediaType(mimeType);
        if (media.getType().equals("image") || media.equals(MediaType.APPLICATION_OCTET_STREAM)) {
            log.debug("Using base64 encoding");
            target.setValue(JcrUtils.base64ValueOf(source));
            target.setEncoding(Encoding.BASE64.getName());
        }
    }
}
