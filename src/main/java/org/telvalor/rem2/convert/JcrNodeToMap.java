/*
 * Flattens a JCR node into a HashMap that maps property names to String or String[] values and
 * child names to nested maps built by recursion. It first collects named property definitions from
 * the primary and mixin types, then overwrites them with the definitions of the properties
 * actually present. Only names that exist on the node and give a readable value make it into the
 * map. Any repository error becomes an unchecked exception.
 */
package org.telvalor.rem2.convert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;

import org.apache.log4j.Logger;
import org.springframework.core.convert.converter.Converter;

/**
 * Converts a Node to a HashMap instance.
 * 
 * Properties and child nodes are included in the map.  Children are
 * converted using recursion.
 * 
 *
 */
public class JcrNodeToMap implements Converter<Node,Map<String,Object>> {

    private static Logger log = Logger.getLogger(JcrNodeToMap.class);

 
    // The property definitions are combined from the primary and mixin types,
    // then completed with the definitions of the properties actually present.
    // A "*" is used as the name of residual definitions, which are skipped.
    
    @Override
    public Map<String,Object> convert(Node source) {
        Map<String,Object> target = new HashMap<String,Object>();
        List<NodeType> types = new ArrayList<NodeType>();
        try {
            types.add(source.getPrimaryNodeType());
            types.addAll(Arrays.asList(source.getMixinNodeTypes()));
            Map<String,PropertyDefinition> propsMap = new HashMap<String,PropertyDefinition>();
            for (NodeType type : types) {
                log.debug("type: " + type.getName());
                for (PropertyDefinition def : type.getPropertyDefinitions()) {
                    if (!def.getName().equals("*")) {
                        propsMap.put(def.getName(), def);
                    }
                }
            }
            // now we have the definitions by property name, let's look through the actual properties
            PropertyIterator pi = source.getProperties();
            while (pi.hasNext()) {
                Property prop = pi.nextProperty();
                // Properties covered only by residual definitions enter the map here, because
                // their real names become keys.
                propsMap.put(prop.getName(), prop.getDefinition());
            }
            
            // we have the definitions to use, let's convert the values
            for (String propName : propsMap.keySet()) {
                log.debug("property name: " + propName);
                Object value = null;
                // Names defined by a type but not set on the node are checked first and skipped,
                // not read.
                if (source.hasProperty(propName)) {
                    value = getPropertyValue(source.getProperty(propName));
                }
                // Values that are missing or unreadable are left out, never stored as null.
                if (value != null) {
                     target.put(propName, value);
                }
            }
            
            NodeIterator ni = source.getNodes();
            while (ni.hasNext()) {
                Node child = ni.nextNode();
                // Children share the map with properties, so a child named like a property, or a
                // later same-name sibling, replaces the earlier entry.
                target.put(child.getName(), convert(child));
            }
            
            return target;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
       
    }

    private Object getPropertyValue(Property prop)  {
        Object value = null;
        try {
            // A multi-valued property gives a String[] in value order, and a single value gives a
            // plain String; an empty multi-value gives an empty array.
            if (prop.isMultiple()) {
                List<String> stringValues = new ArrayList<String>();
                for (Value val : prop.getValues()) {
                    stringValues.add(val.getString()); //TODO: handle non-strings
                }
                value = stringValues.toArray(new String[0]);
            } else {
                value = prop.getValue().getString();  //TODO: handle non-string values
            }
        } catch (Exception e) {
            // the value couldn't be read as a string; it is logged and skipped
            log.error(e);
        }

        return value;
    }
}
