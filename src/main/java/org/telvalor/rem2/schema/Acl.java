/*
 * Maps an acl XML element to a list of aclEntry children, which JAXB reads and writes directly
 * through the field.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ACL", propOrder = {"aclEntries"})
@XmlRootElement(name = "acl")
public class Acl {

    @XmlElement(name = "aclEntry")
    protected List<AclEntry> aclEntries;

    // Creates the list on first use and returns it live, so callers add entries to it; there is no
    // setter.
    public List<AclEntry> getAclEntries() {
        if (aclEntries == null) {
            aclEntries = new ArrayList<AclEntry>();
        }
        return this.aclEntries;
    }

}
