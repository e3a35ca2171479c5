/*
 * Builds a JCR NodeTypeTemplate from a REM2 schema NodeType. It copies the top-level flags, then
 * adds one property definition template for each schema property definition and one node
 * definition template for each child node definition. All templates come from the workspace
 * NodeTypeManager of the session supplied by the injected factory. Attributes shared by both kinds
 * of definition are copied through Utils.copyItemDefAttributes, and default value strings become
 * JCR Values through Utils.convert. Any failure is logged and rethrown unchecked.
 */
package org.telvalor.rem2.convert;

import javax.jcr.PropertyType;
import javax.jcr.nodetype.NodeDefinitionTemplate;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.nodetype.NodeTypeTemplate;
import javax.jcr.nodetype.PropertyDefinitionTemplate;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.telvalor.rem2.schema.NodeDefinition;
import org.telvalor.rem2.schema.NodeType;
import org.telvalor.rem2.schema.PropertyDefinition;
import org.telvalor.rem2.security.JcrSessionFactory;

/**
 * 
 * A converter that converts the internal REM2 node type schema representation to a 
 * JCR node type template, which is then used to register the node type
 * 
 */
public class Rem2NodeTypeToJcrNodeTypeTemplate implements Converter<NodeType, NodeTypeTemplate> {
    
    @Autowired
    JcrSessionFactory sessionFactory;
	
	private static Logger log = Logger.getLogger(Rem2NodeTypeToJcrNodeTypeTemplate.class);

	@Override
	public NodeTypeTemplate convert(NodeType source) {

		try {

			// Templates are created through this session's node type manager, so sessionFactory
			// must have been injected before convert is called.
			NodeTypeManager ntm = sessionFactory.getSession().getWorkspace().getNodeTypeManager();
			NodeTypeTemplate target = ntm.createNodeTypeTemplate();

			target.setAbstract(source.isIsAbstract());
			// Declared supertypes are set only when the list exists and has entries; otherwise the
			// template is left without declared supertype names from this source.
			if (source.getSupertypes() != null && source.getSupertypes().getSupertypes().size() > 0) {
				target.setDeclaredSuperTypeNames(source.getSupertypes().getSupertypes().toArray(new String[0]));
			}
			target.setMixin(source.isIsMixin());
			target.setName(source.getName());
			target.setOrderableChildNodes(source.isHasOrderableChildNodes());
			target.setPrimaryItemName(source.getPrimaryItemName());
			target.setQueryable(source.isIsQueryable());

			for (PropertyDefinition pdef : source.getPropertyDefinitions()) {
				PropertyDefinitionTemplate pdt = ntm.createPropertyDefinitionTemplate();
				Utils.copyItemDefAttributes(pdef, pdt);
				pdt.setAvailableQueryOperators(pdef.getQueryOperators().toArray(new String[0]));
				// valueFromName maps a type name to its PropertyType constant and throws
				// IllegalArgumentException for an unknown name, which the catch below wraps. The
				// default values that follow are converted with a null encoding, so they are never
				// Base64-decoded; each string is parsed as the required type.
				pdt.setRequiredType(PropertyType.valueFromName(pdef.getRequiredType()));
				// Note: need required type, so this has to be done after it is set
				pdt.setDefaultValues(Utils.convert(pdef.getDefaultValues(), pdt.getRequiredType(),null,sessionFactory));
				pdt.setFullTextSearchable(pdef.isIsFullTextSearchable());
				pdt.setMultiple(pdef.isMultiple());
				pdt.setQueryOrderable(pdef.isIsQueryOrderable());
				pdt.setValueConstraints(pdef.getValueConstraints().toArray(new String[0]));
				target.getPropertyDefinitionTemplates().add(pdt);
			}

			for (NodeDefinition nd : source.getChildNodes()) {
				NodeDefinitionTemplate ndt = ntm.createNodeDefinitionTemplate();
				Utils.copyItemDefAttributes(nd, ndt);
				ndt.setDefaultPrimaryTypeName(nd.getDefaultPrimaryType());
				ndt.setRequiredPrimaryTypeNames(nd.getRequiredPrimaryTypes().toArray(new String[0]));
				ndt.setSameNameSiblings(nd.isAllowSameNameSiblings());
				target.getNodeDefinitionTemplates().add(ndt);
			}

			return target;
		}
		catch(Exception e) {
			// The error is logged and then wrapped, so callers of convert only see an unchecked
			// exception that carries the original cause.
			log.error(e);
			throw new RuntimeException(e);
		}
	}
}
