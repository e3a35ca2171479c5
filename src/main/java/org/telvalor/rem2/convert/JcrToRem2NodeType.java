/*
 * Copies a JCR node type definition into the REM2 schema form, covering the type flags, the
 * declared supertypes, and the child node and property definitions. Only declared items are
 * copied, not inherited ones. Each child node and property definition first passes through
 * Utils.copyItemDefAttributes and then gets its own fields. Default values, constraints and query
 * operators are added only when the API returns arrays, since null means none.
 */
package org.telvalor.rem2.convert;

import java.util.Arrays;

import javax.jcr.PropertyType;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;

import org.springframework.core.convert.converter.Converter;
import org.telvalor.rem2.JcrUtils;
import org.telvalor.rem2.schema.Supertypes;

public class JcrToRem2NodeType implements Converter<NodeType, org.telvalor.rem2.schema.NodeType> {

    @Override
    public org.telvalor.rem2.schema.NodeType convert(NodeType source) {
        org.telvalor.rem2.schema.NodeType target = new org.telvalor.rem2.schema.NodeType();
        target.setName(source.getName());
        target.setSupertypes(new Supertypes());
        // Only declared supertype names are copied, so inherited ancestors further up are not
        // listed.
        target.getSupertypes().getSupertypes().addAll(Arrays.asList(source.getDeclaredSupertypeNames()));
        target.setIsAbstract(source.isAbstract());
        target.setIsMixin(source.isMixin());
        target.setHasOrderableChildNodes(source.hasOrderableChildNodes());
        target.setPrimaryItemName(source.getPrimaryItemName());
        target.setIsQueryable(source.isQueryable());
        // Declared definitions only, so a type's inherited child nodes and properties appear only
        // under the types that declare them.
        for (NodeDefinition nd : source.getDeclaredChildNodeDefinitions()) {
            org.telvalor.rem2.schema.NodeDefinition ndef = new org.telvalor.rem2.schema.NodeDefinition();
            Utils.copyItemDefAttributes(nd, ndef);
            ndef.setAllowSameNameSiblings(nd.allowsSameNameSiblings());
            ndef.setDefaultPrimaryType(nd.getDefaultPrimaryTypeName());
            ndef.getRequiredPrimaryTypes().addAll(Arrays.asList(nd.getRequiredPrimaryTypeNames()));
            target.getChildNodes().add(ndef);
        }
        for (PropertyDefinition pd : source.getDeclaredPropertyDefinitions()) {
            org.telvalor.rem2.schema.PropertyDefinition pdef = new org.telvalor.rem2.schema.PropertyDefinition();
            Utils.copyItemDefAttributes(pd, pdef);
            pdef.setIsFullTextSearchable(pd.isFullTextSearchable());
            pdef.setMultiple(pd.isMultiple());
            pdef.setIsQueryOrderable(pd.isQueryOrderable());
            // PropertyType.nameFromValue() maps the required type code to its name
            pdef.setRequiredType(PropertyType.nameFromValue(pd.getRequiredType()));
            target.getPropertyDefinitions().add(pdef);
            // The JCR API returns null when a definition has no default values, so the check keeps
            // the list empty.
            Value[] values = pd.getDefaultValues();
            if (values != null) {
                // Right now this method does not handle stream values but if this was done the stream must be closed every time its used
                pdef.getDefaultValues().addAll(JcrUtils.stringValuesOf(values));   
            }
            // A null constraint array means the value is unconstrained, and the list stays empty.
            String[] constraints = pd.getValueConstraints();
            if (constraints != null) {
                pdef.getValueConstraints().addAll(Arrays.asList(constraints));
            }
            String[] ops = pd.getAvailableQueryOperators();
            if (ops != null) {
                pdef.getQueryOperators().addAll(Arrays.asList(ops));
            }
        }
        return target;
    }
}
