/*
 * Maps one aclEntry element: a principal attribute, an optional allow flag and a list of privilege
 * children, each a Privilege holding only a name attribute. JAXB fills and reads the fields
 * directly, and the getters supply defaults for absent values.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ACLEntry", propOrder = {
    "privileges"
})
@XmlRootElement(name = "aclEntry")
public class AclEntry {

    @XmlElement(name = "privilege")
    protected List<Privilege> privileges;
    @XmlAttribute(name = "principal")
    @XmlSchemaType(name = "anySimpleType")
    protected String principal;
    // Kept as a nullable Boolean so an absent attribute stays distinct from an explicit false.
    @XmlAttribute(name = "allow")
    protected Boolean allow;

    // Created lazily and returned live; add privileges to this list rather than replacing it.
    public List<Privilege> getPrivileges() {
        if (privileges == null) {
            privileges = new ArrayList<Privilege>();
        }
        return this.privileges;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String value) {
        this.principal = value;
    }

    // An entry without an allow attribute counts as allowing, so null yields true.
    public boolean isAllow() {
        if (allow == null) {
            return true;
        } else {
            return allow;
        }
    }

    // Passing null removes the attribute, and isAllow then reports true again.
    public void setAllow(Boolean value) {
        this.allow = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Privilege {

        @XmlAttribute(name = "name")
        @XmlSchemaType(name = "anySimpleType")
        protected String name;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

    }

}
