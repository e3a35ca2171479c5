/*
 * Wraps a list of supertype name elements and serves as the element NodeType holds for its
 * supertypes.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Supertypes", propOrder = {
    "supertypes"
})
public class Supertypes {

    @XmlElement(name = "supertype")
    protected List<String> supertypes;

    // Creates the list on the first call and returns it live for callers to append to.
    public List<String> getSupertypes() {
        if (supertypes == null) {
            supertypes = new ArrayList<String>();
        }
        return this.supertypes;
    }

}
