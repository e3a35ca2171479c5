/*
 * Provides a no-argument factory method for each class bound in this package, each returning a
 * fresh, empty instance. The XmlRegistry annotation lets JAXB find this class when a context is
 * built from the package name, and through it find the bound classes. None of the methods sets a
 * field, so every instance starts with null attributes and null lists. The getters of those
 * classes then supply the defaults and create the lists.
 */
package org.telvalor.rem2.schema;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.telvalor.rem2.schema
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AclEntry }
     * 
     */
    public AclEntry createAclEntry() {
        return new AclEntry();
    }

    /**
     * Create an instance of {@link Node }
     * 
     */
    public Node createNode() {
        return new Node();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link Acl }
     * 
     */
    public Acl createAcl() {
        return new Acl();
    }

    /**
     * Create an instance of {@link AclEntry.Privilege }
     * 
     */
    public AclEntry.Privilege createAclEntryPrivilege() {
        // Privilege is a static nested class, so it is constructed without any AclEntry instance.
        return new AclEntry.Privilege();
    }

    /**
     * Create an instance of {@link Rem2 }
     * 
     */
    public Rem2 createRem2() {
        return new Rem2();
    }

    /**
     * Create an instance of {@link Nodes }
     * 
     */
    public Nodes createNodes() {
        return new Nodes();
    }

    /**
     * Create an instance of {@link NodeType }
     * 
     */
    public NodeType createNodeType() {
        return new NodeType();
    }

    /**
     * Create an instance of {@link NodeDefinition }
     * 
     */
    public NodeDefinition createNodeDefinition() {
        // Returns a NodeDefinition whose allowSameNameSiblings is already false because it is a
        // primitive, unlike the nullable flags it inherits.
        return new NodeDefinition();
    }

    /**
     * Create an instance of {@link Supertypes }
     * 
     */
    public Supertypes createSupertypes() {
        return new Supertypes();
    }

    /**
     * Create an instance of {@link PropertyDefinition }
     * 
     */
    public PropertyDefinition createPropertyDefinition() {
        return new PropertyDefinition();
    }

    /**
     * Create an instance of {@link Namespaces }
     * 
     */
    public Namespaces createNamespaces() {
        return new Namespaces();
    }

    /**
     * Create an instance of {@link Namespace }
     * 
     */
    public Namespace createNamespace() {
        return new Namespace();
    }

    /**
     * Create an instance of {@link NodeTypes }
     * 
     */
    public NodeTypes createNodeTypes() {
        return new NodeTypes();
    }

    /**
     * Create an instance of {@link Values }
     * 
     */
    public Values createValues() {
        return new Values();
    }

    /**
     * Create an instance of {@link Value }
     * 
     */
    public Value createValue() {
        return new Value();
    }

    /**
     * Create an instance of {@link ItemDef }
     * 
     */
    public ItemDef createItemDef() {
        // ItemDef is concrete, so a bare instance can be made here, although the lists in NodeType
        // hold NodeDefinition or PropertyDefinition.
        return new ItemDef();
    }

}
