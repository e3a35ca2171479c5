/*
 * Manages JCR node type definitions in the current workspace: it reads, lists, registers and
 * unregisters them, and on startup it creates the four rem node types. Each public method takes
 * the session from sessionFactory and uses its NodeTypeManager. The injected ConversionService
 * maps JCR types to schema NodeType objects for reads, and maps schema objects to NodeTypeTemplate
 * for writes. init uses the system session and registers each missing type by building a schema
 * NodeType from createDef property definitions. It then passes that type to createNodeType. The
 * mixin types are registered before the primary types that list them as supertypes.
 */
package org.telvalor.rem2.service;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.AccessDeniedException;
import javax.jcr.Workspace;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.NodeTypeIterator;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.nodetype.NodeTypeTemplate;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;
import org.telvalor.rem2.JcrUtils;
import org.telvalor.rem2.schema.NodeType;
import org.telvalor.rem2.schema.ObjectFactory;
import org.telvalor.rem2.schema.PropertyDefinition;
import org.telvalor.rem2.schema.Supertypes;
import org.telvalor.rem2.security.JcrSessionFactory;

/**
 * Spring creates the bean named namespaceService before this one.
 */
@Service
@DependsOn("namespaceService")
public class NodeTypeServiceImpl implements NodeTypeService {

    private static Logger log = Logger.getLogger(NodeTypeServiceImpl.class);

    /**
     * Supplies the session for every call; init switches it to the system session and logs it out
     * when done.
     */
    @Autowired
    JcrSessionFactory sessionFactory;

    /**
     * Converts in both directions between schema NodeType and the JCR NodeType and
     * NodeTypeTemplate.
     */
    @Autowired
    ConversionService converter;

    @Autowired
    JcrUtils jcrUtils;

    /*
     * (non-Javadoc)
     * @see
     * org.telvalor.rem2.service.NodeTypeService#deleteNodeType(java.lang
     * .String)
     */
    @Override
    public boolean deleteNodeType(String typeName) throws AccessDeniedException {
        try {
            Workspace work = sessionFactory.getSession().getWorkspace();
            NodeTypeManager ntm = work.getNodeTypeManager();
            // Unregistering a name that does not exist raises NoSuchNodeTypeException, so the
            // method returns false instead of failing.
            ntm.unregisterNodeType(typeName);
            return true;
        } catch (NoSuchNodeTypeException e) {
            log.error(e.getMessage());
            return false;
        } catch (javax.jcr.AccessDeniedException adex) {
            // Rethrown as is so callers can tell a permission failure apart; otherwise the final
            // Exception handler would wrap it in a RuntimeException.
            throw adex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.telvalor.rem2.service.NodeTypeService#getNodeType(java.lang.String
     * )
     */
    @Override
    public NodeType getNodeType(String typeName) throws AccessDeniedException {
        try {
            Workspace work = sessionFactory.getSession().getWorkspace();
            NodeTypeManager ntm = work.getNodeTypeManager();
            javax.jcr.nodetype.NodeType nt = ntm.getNodeType(typeName);
            return converter.convert(nt, NodeType.class);
        } catch (NoSuchNodeTypeException e) {
            log.info("Node type not found: " + typeName);
            // A missing type gives null, not an exception; init relies on this null to decide what
            // to create.
            return null;
        } catch (javax.jcr.AccessDeniedException adex) {
            throw adex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.telvalor.rem2.service.NodeTypeService#getAllNodeTypes()
     */
    @Override
    public List<NodeType> getAllNodeTypes() throws AccessDeniedException {
        List<NodeType> nodeTypes = new ArrayList<NodeType>();
        try {
            // The iterator covers every type registered in the repository, built-in ones included,
            // and each is converted on its own.
            NodeTypeIterator nti = sessionFactory.getSession().getWorkspace()
                    .getNodeTypeManager().getAllNodeTypes();
            while (nti.hasNext()) {
                nodeTypes.add(converter.convert(nti.nextNodeType(),
                        NodeType.class));
            }
            return nodeTypes;
        } catch (javax.jcr.AccessDeniedException adex) {
            throw adex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.telvalor.rem2.service.NodeTypeService#createNodeType(org.telvalor
     * .rem2.schema.NodeType)
     */
    @Override
    public void createNodeType(NodeType def) throws AccessDeniedException {
        try {
            sessionFactory
                    .getSession()
                    .getWorkspace()
                    .getNodeTypeManager()
                    .registerNodeType(
                            converter.convert(def, NodeTypeTemplate.class),
                            true);
        } catch (javax.jcr.AccessDeniedException adex) {
            throw adex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Create rem:marketplace and rem:caas node types. Ignore if exists.
     */
    public void init() throws AccessDeniedException {
        try {
            // Registration needs system rights; the finally block logs this session out even when
            // a step fails.
            sessionFactory.setSystemSession();

            // The order matters: each primary type names its mixin as a supertype, so the mixin
            // must be registered first.
            if (getNodeType(RemProperties.MARKETPLACE_MIX_NODE_TYPE) == null) {
                addMarketplaceMixType();
            }
            if (getNodeType(RemProperties.MARKETPLACE_NODE_TYPE) == null) {
                addMarketplaceType();
            }
            if (getNodeType(RemProperties.CAAS_MIX_NODE_TYPE) == null) {
                addCaasMixType();
            }
            if (getNodeType(RemProperties.CAAS_NODE_TYPE) == null) {
                addCaasType();
            }
        } catch (javax.jcr.AccessDeniedException adex) {
            throw adex;
        } catch (Exception e) {
            // Failures other than access denial are only logged, so startup goes on, but the types
            // after the failing step are not created.
            log.error(e);
        } finally {
            sessionFactory.logout();
        }
    }

    /**
     * Builds the queryable marketplace mixin: fourteen String properties, one Decimal popularity
     * and multi-valued tags. Only description, synopsis and the contact note go through the
     * boolean overload that sets full-text search.
     */
    private void addMarketplaceMixType() throws AccessDeniedException {
        log.info("Creating node type "
            + RemProperties.MARKETPLACE_MIX_NODE_TYPE);

        ObjectFactory factory = new ObjectFactory();
        NodeType nodeType = factory.createNodeType();
        nodeType.setName(RemProperties.MARKETPLACE_MIX_NODE_TYPE);
        nodeType.setIsMixin(true);
        nodeType.setIsQueryable(true);

        nodeType.getPropertyDefinitions()
                .add(createDef(RemProperties.NAME));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.DESCRIPTION, true));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.SECURITY));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.SYNOPSIS, true));
        nodeType.getPropertyDefinitions()
                .add(createDef(RemProperties.TYPE));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.BEHAVIOR));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.IMAGE_URI));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.POC_FIRST));
        nodeType.getPropertyDefinitions()
                .add(createDef(RemProperties.POC_LAST));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.POC_TITLE));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.POC_PHONE));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.POC_EMAIL));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.POC_NOTE, true));
        // Popularity is the only property here given a non-String type, so it can be compared as a
        // number.
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.POPULARITY, "Decimal"));
        PropertyDefinition tagsDef = createDef(RemProperties.TAGS);
        // Tags allow several values per node; every other definition here is single-valued.
        tagsDef.setMultiple(true);
        nodeType.getPropertyDefinitions().add(tagsDef);

        createNodeType(nodeType);

    }

    /**
     * The primary marketplace type declares no properties of its own; it gets them from its two
     * supertypes, the marketplace mixin and the standard JCR file type.
     */
    private void addMarketplaceType() throws AccessDeniedException {
        log.info("Creating node type " + RemProperties.MARKETPLACE_NODE_TYPE);
        ObjectFactory factory = new ObjectFactory();
        NodeType nodeType = factory.createNodeType();
        nodeType.setName(RemProperties.MARKETPLACE_NODE_TYPE);
        nodeType.setSupertypes(new Supertypes());
        nodeType.getSupertypes().getSupertypes()
                .add(RemProperties.MARKETPLACE_MIX_NODE_TYPE);
        // The file type is given in expanded form and passed through jcrUtils.qualifiedForm before
        // it is added.
        nodeType.getSupertypes()
                .getSupertypes()
                .add(jcrUtils
                        .qualifiedForm("{http://www.jcp.org/jcr/nt/1.0}file"));

        createNodeType(nodeType);
    }

    /**
     * Builds the queryable caas mixin with four String properties; the uid and description are
     * marked full-text searchable.
     */
    private void addCaasMixType() throws AccessDeniedException {
        log.info("Creating node type " + RemProperties.CAAS_MIX_NODE_TYPE);

        ObjectFactory factory = new ObjectFactory();
        NodeType nodeType = factory.createNodeType();
        nodeType.setName(RemProperties.CAAS_MIX_NODE_TYPE);
        nodeType.setIsMixin(true);
        nodeType.setIsQueryable(true);

        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.CAAS_UID, true));
        nodeType.getPropertyDefinitions().add(
                createDef(RemProperties.DESCRIPTION, true));
        nodeType.getPropertyDefinitions()
                .add(createDef(RemProperties.TYPE));
        nodeType.getPropertyDefinitions()
                .add(createDef(RemProperties.NAME));

        createNodeType(nodeType);

    }

    /**
     * Same pattern as addMarketplaceType: no own properties, with the caas mixin and the file type
     * as supertypes.
     */
    private void addCaasType() throws AccessDeniedException {
        log.info("Creating node type " + RemProperties.CAAS_NODE_TYPE);
        ObjectFactory factory = new ObjectFactory();
        NodeType nodeType = factory.createNodeType();
        nodeType.setName(RemProperties.CAAS_NODE_TYPE);
        nodeType.setSupertypes(new Supertypes());
        nodeType.getSupertypes().getSupertypes()
                .add(RemProperties.CAAS_MIX_NODE_TYPE);
        nodeType.getSupertypes()
                .getSupertypes()
                .add(jcrUtils
                        .qualifiedForm("{http://www.jcp.org/jcr/nt/1.0}file"));

        createNodeType(nodeType);
    }

    private PropertyDefinition createDef(String name) {
        // The default required type is String.
        return createDef(name, "String");
    }

    private PropertyDefinition createDef(String name, boolean isSearchable) {
        PropertyDefinition def = createDef(name);
        // Only this overload sets the full-text flag; the other two leave it as PropertyDefinition
        // has it by default.
        def.setIsFullTextSearchable(isSearchable);
        return def;
    }

    /**
     * Every definition gets the same seven JCR query operators. For example, createDef(TAGS)
     * yields name rem:tags, type String and all seven operators, and its multiple flag is set
     * afterwards.
     */
    private PropertyDefinition createDef(String name, String type) {
        PropertyDefinition def = new PropertyDefinition();
        def.setName(name);
        def.setRequiredType(type);
        def.getQueryOperators().add("jcr.operator.equal.to");
        def.getQueryOperators().add("jcr.operator.not.equal.to");
        def.getQueryOperators().add("jcr.operator.greater.than");
        def.getQueryOperators().add("jcr.operator.greater.than.or.equal.to");
        def.getQueryOperators().add("jcr.operator.less.than");
        def.getQueryOperators().add("jcr.operator.less.than.or.equal.to");
        def.getQueryOperators().add("jcr.operator.like");

        return def;
    }
}
