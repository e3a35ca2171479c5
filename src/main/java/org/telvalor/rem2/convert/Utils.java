/*
 * Holds shared helpers for schema conversion. copyItemDefAttributes copies the five attributes
 * common to property and node definitions, in either direction between REM2 ItemDef and JCR item
 * definitions, translating on-parent-version between names and constants. The convert pair turns
 * strings into JCR Values through the session's ValueFactory and decodes Base64 into binary values
 * when asked.
 */
package org.telvalor.rem2.convert;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Binary;
import javax.jcr.PropertyType;
import javax.jcr.Value;
import javax.jcr.nodetype.ConstraintViolationException;
import javax.jcr.nodetype.ItemDefinition;
import javax.jcr.nodetype.NodeDefinitionTemplate;
import javax.jcr.nodetype.PropertyDefinitionTemplate;
import javax.jcr.version.OnParentVersionAction;

import org.apache.commons.codec.binary.Base64;
import org.telvalor.rem2.schema.ItemDef;
import org.telvalor.rem2.security.JcrSessionFactory;

public class Utils {

    /**
     * Only the two template types have setters, so any other ItemDefinition passed here is left
     * unchanged without an error.
     */
    static void copyItemDefAttributes(ItemDef source, ItemDefinition target) {
        try {
            // The two branches differ only in the cast, because each template interface declares
            // its own setters and ItemDefinition has none.
            if (target instanceof PropertyDefinitionTemplate) {
                ((PropertyDefinitionTemplate) target).setAutoCreated(source.isAutoCreated());
                ((PropertyDefinitionTemplate) target).setMandatory(source.isMandatory());
                ((PropertyDefinitionTemplate) target).setName(source.getName());
                ((PropertyDefinitionTemplate) target).setProtected(source.isProtected());
                ((PropertyDefinitionTemplate) target).setOnParentVersion(OnParentVersionAction.valueFromName(source.getOnParentVersion()));
            } else if (target instanceof NodeDefinitionTemplate) {
                ((NodeDefinitionTemplate) target).setAutoCreated(source.isAutoCreated());
                ((NodeDefinitionTemplate) target).setMandatory(source.isMandatory());
                ((NodeDefinitionTemplate) target).setName(source.getName());
                ((NodeDefinitionTemplate) target).setProtected(source.isProtected());
                ((NodeDefinitionTemplate) target).setOnParentVersion(OnParentVersionAction.valueFromName(source.getOnParentVersion()));
            }
        } catch (ConstraintViolationException e) {
            // Should not occur
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverse direction, reading from any JCR ItemDefinition; nameFromValue turns the version
     * action constant back into its name, for example OnParentVersionAction.COPY becomes "COPY".
     */
    static void copyItemDefAttributes(ItemDefinition source, ItemDef target) {
        target.setAutoCreated(source.isAutoCreated());
        target.setMandatory(source.isMandatory());
        target.setName(source.getName());
        target.setProtected(source.isProtected());
        target.setOnParentVersion(OnParentVersionAction.nameFromValue(source.getOnParentVersion()));
    }
    
    
    /**
     * A generic method to convert a list of string values. Uses the single
     * value version.
     * 
     * @param strings the values to convert
     * @param type the JCR property type
     * @param encoding the encoding of the values, or null
     * @param sessionFactory the factory providing the session's value factory
     * @return the converted values
     * @throws Exception if a value cannot be converted
     */
    public static Value[] convert(List<String> strings, int type, Encoding encoding, JcrSessionFactory sessionFactory) throws Exception {
        // Output order matches input order, and an empty list gives an empty array. The first
        // value that fails to convert ends the call with its exception, so no partial array is
        // returned.
        List<Value> values = new ArrayList<Value>();
        for (String value : strings) {
            values.add(Utils.convert(value, type, encoding, sessionFactory));
        }
        return values.toArray(new Value[0]);
    }

    public static Value convert(String val, int type, Encoding encoding, JcrSessionFactory sessionFactory) throws Exception {
        if (encoding != null && encoding == Encoding.BASE64) {
            // The type check runs before decoding, so Base64 input aimed at a non-binary type
            // fails without touching the session.
            if (type != PropertyType.BINARY) {
                throw new RuntimeException("Base64 encoding must be converted to a binary property value");
            }
            // The decoded bytes are wrapped in a stream because createBinary reads from an
            // InputStream; the Binary is then wrapped as a Value.
            InputStream in = new ByteArrayInputStream(Base64.decodeBase64(val));
            Binary b = sessionFactory.getSession().getValueFactory().createBinary(in);
            return sessionFactory.getSession().getValueFactory().createValue(b);
        } else {
            // Without Base64, createValue parses the string as the requested type and throws
            // ValueFormatException when it cannot; for example, "12" with PropertyType.LONG gives
            // a LONG value of 12.
            return sessionFactory.getSession().getValueFactory().createValue(val, type);
        }

    }    
}
