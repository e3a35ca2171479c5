/*
 * Wraps the value elements of a multi-valued property.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Values", propOrder = {
    "values"
})
public class Values {

    // Each value child is read as plain text. A multi-valued property therefore lists its values
    // as repeated value elements under one values element.
    @XmlElement(name = "value")
    protected List<String> values;

    // The list is created on the first call and the live list is returned. A Values object whose
    // list stays empty still marshals as a values element with no children.
    public List<String> getValues() {
        if (values == null) {
            values = new ArrayList<String>();
        }
        return this.values;
    }

}
