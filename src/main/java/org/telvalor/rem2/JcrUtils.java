/*
 * Static helpers turn JCR values and properties into strings, Base64 text and string lists, and
 * they dispose every Binary they open. Oversized binaries give a size message instead of content,
 * and read failures give "conversion error" instead of an exception. The property definition
 * lookup and qualifiedForm instead throw unchecked exceptions. qualifiedForm is the only instance
 * method, because it needs the injected session factory to reach the workspace namespace registry.
 */
package org.telvalor.rem2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.Binary;
import javax.jcr.NamespaceRegistry;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.FileCopyUtils;
import org.telvalor.rem2.security.JcrSessionFactory;

/**
 * Provides convenience methods for dealing with some oddities of the JCR API.
 * 
 * The methods handle various types of exceptions, so that callers don't have to.
 * 
 * 
 */
@Component
public class JcrUtils {

    @Autowired
    private JcrSessionFactory sessionFactory;

    /**
     * stringValueOf begins its oversize message with this text, so callers can use startsWith to
     * tell a size notice from real content.
     */
    public static String MAX_BINARY_MESSAGE_START = "Binary content size (";

    private static Logger log = Logger.getLogger(JcrUtils.class);

    //TODO: Make configurable.  For example, this could break when used with very large images.
    private static final long MAX_BINARY_SIZE = 100000;

    /**
     * Returns the size of the Binary stored in the value
     * @param val
     * @return
     */
    public static long getBinarySize(Value val) {
        // Returns -1 when the binary can't be read; the finally block disposes the Binary on both
        // the success path and the failure path.
        Binary binary = null;
        try {
            binary = val.getBinary();
            return binary.getSize();
        } catch (RepositoryException e) {
            log.error(e);
            return -1;
        } finally {
            if (binary != null) {
                binary.dispose();
            }
        }

    }

    /**
     * Extracts a string form of the supplied value.
     * 
     * Works properly if the value contains Strings, Longs, Dates, etc.
     * 
     * Caveats:
     * 
     * Works only partially for binary values.  But, doesn't throw exceptions if used
     * inappropriately with binary datatype (as does Value.getString()).
     * 
     * Does not handle multi-valued properties.
     * 
     * @param val
     * @return
     */
    public static String stringValueOf(Value val) {
        Binary binary = null;
        try {
            // The size is checked before getString, so large binaries are never turned into
            // strings. For example, 150000 bytes gives "Binary content size (150000) exceeds
            // conversion limit (100000)".
            if (val.getType() == PropertyType.BINARY) {
                log.debug("Binary value");
                binary = val.getBinary();
                long binarySize = binary.getSize();
                if (binarySize > MAX_BINARY_SIZE) {
                    return MAX_BINARY_MESSAGE_START + binarySize + ") exceeds conversion limit (" + MAX_BINARY_SIZE + ")";
                } else {
                    return val.getString();
                }
            } else {
                return val.getString();
            }
        } catch (ValueFormatException e) {
            log.error(e.getMessage());
            return "conversion error";
        } catch (Exception e) {
            log.error(e);
            return "conversion error";
        } finally {
            if (binary != null) {
                binary.dispose();
            }
        }
    }

    /**
     * Extracts a Base-64 encoded string from the supplied property.
     * 
     * Returns "conversion error" if the property can't be read as binary.
     * @param prop
     * @return
     */
    public static String base64ValueOf(Property prop) {
        // The oversize text begins with MAX_BINARY_MESSAGE_START, as in stringValueOf, so a
        // startsWith check on that prefix works for both helpers.
        Binary binary = null;
        try {
            binary = prop.getBinary();
            long binarySize = binary.getSize();
            if (binarySize > MAX_BINARY_SIZE) {
                binary.dispose();
                return MAX_BINARY_MESSAGE_START + binarySize + ") exceeds conversion limit (" + MAX_BINARY_SIZE + ")";
            } else {
                // Reads the whole stream into memory before encoding; the size check above limits
                // this to 100000 bytes.
                return new Base64().encodeToString(FileCopyUtils.copyToByteArray(binary.getStream()));
            }

        } catch (Exception e) {
            log.error(e);
            return "conversion error";
        } finally {
            if (binary != null) {
                binary.dispose();
            }
        }

    }

    /**
     * Converts a multi-value property to a List of strings, by calling stringValueOf on each entry
     * @param values
     * @return
     */
    public static List<String> stringValuesOf(Value[] values) {
        // Output order follows the input array, and an empty array gives an empty list; each entry
        // gets the same size cap and error text as stringValueOf.
        List<String> stringVals = new ArrayList();
        for (Value val : values) {
            stringVals.add(stringValueOf(val));
        }
        return stringVals;
    }

    /**
     * Retrieves the definition for the property specified by the supplied name
     * @param propName Name of the property
     * @return Definition or null if none found
     */
    public static PropertyDefinition getPropertyDefinitionForName(Node target, String propName) {

        // Primary-type definitions are added before mixin ones, and the scan returns the first
        // name match, so a primary definition wins over a mixin definition with the same name.
        List<PropertyDefinition> definitions = new ArrayList<PropertyDefinition>();
        try {
            // Create a list of all the applicable property definitions for this node
            definitions.addAll(Arrays.asList(target.getPrimaryNodeType().getPropertyDefinitions()));
            for (NodeType type : target.getMixinNodeTypes()) {
                definitions.addAll(Arrays.asList(type.getPropertyDefinitions()));
            }

            // Go through them to find the one that applies
            Iterator<PropertyDefinition> iter = definitions.iterator();
            while (iter.hasNext()) {
                PropertyDefinition def = iter.next();
                if (def.getName().equals(propName)) {
                    return def;
                }
            }
            log.warn("No property definition exists for name: " + propName);
            return null;
        } catch (RepositoryException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Converts a fully qualified name (in the form {URI}name) to a JCR qualified name (of the
     * form prefix:name)
     * @param name
     * @return
     */
    public String qualifiedForm(String name) {
        // A name that doesn't match the {URI}local form is returned unchanged.
        String qualifiedName = name;
        // The greedy first group runs to the last "}", so "{ns}data" splits into namespace "ns"
        // and local name "data".
        Pattern pattern = Pattern.compile("\\{(.*)\\}(.*)");
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            String namespace = matcher.group(1);
            String localName = matcher.group(2);
            try {
                // Each call gets a session from the factory and asks its namespace registry for
                // the prefix, so the result depends on that session's registrations.
                NamespaceRegistry registry = sessionFactory.getSession().getWorkspace().getNamespaceRegistry();
                String prefix = registry.getPrefix(namespace);
                qualifiedName = prefix + ":" + localName;
            } catch (Exception e) {
                // Any failure, including a URI with no registered prefix, comes back as an
                // unchecked exception.
                throw new RuntimeException(e);
            }
        }
        return qualifiedName;
    }
}
