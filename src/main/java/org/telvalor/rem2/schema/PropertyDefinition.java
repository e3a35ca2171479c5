/*
 * Extends the shared item attributes with the settings of one property: three string lists written
 * as queryOperator, defaultValue and valueConstraint elements in that order, a required type
 * attribute and three flags. The lists are created on demand and returned live, so callers fill
 * them by adding. Absent flags read as false, except isQueryOrderable, which reads as true.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Definition of a property that may exist in this node type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertyDefinition", propOrder = {
    "queryOperators",
    "defaultValues",
    "valueConstraints"
})
public class PropertyDefinition
    extends ItemDef {

    @XmlElement(name = "queryOperator")
    protected List<String> queryOperators;
    @XmlElement(name = "defaultValue")
    protected List<String> defaultValues;
    // Each list holds plain strings, and this class never parses them or checks them against
    // requiredType.
    @XmlElement(name = "valueConstraint")
    protected List<String> valueConstraints;
    @XmlAttribute(name = "requiredType", required = true)
    protected String requiredType;
    @XmlAttribute(name = "multiple")
    protected Boolean multiple;
    @XmlAttribute(name = "isQueryOrderable")
    protected Boolean isQueryOrderable;
    @XmlAttribute(name = "isFullTextSearchable")
    protected Boolean isFullTextSearchable;

    public List<String> getQueryOperators() {
        if (queryOperators == null) {
            queryOperators = new ArrayList<String>();
        }
        return this.queryOperators;
    }

    public List<String> getDefaultValues() {
        if (defaultValues == null) {
            defaultValues = new ArrayList<String>();
        }
        return this.defaultValues;
    }

    public List<String> getValueConstraints() {
        if (valueConstraints == null) {
            valueConstraints = new ArrayList<String>();
        }
        return this.valueConstraints;
    }

    public String getRequiredType() {
        return requiredType;
    }

    public void setRequiredType(String value) {
        this.requiredType = value;
    }

    // An absent multiple attribute reads as false, so a property is single-valued unless the
    // attribute says true.
    public boolean isMultiple() {
        if (multiple == null) {
            return false;
        } else {
            return multiple;
        }
    }

    public void setMultiple(Boolean value) {
        this.multiple = value;
    }

    // This is the one flag here that defaults to true when absent, so only an explicit false
    // attribute turns query ordering off.
    public boolean isIsQueryOrderable() {
        if (isQueryOrderable == null) {
            return true;
        } else {
            return isQueryOrderable;
        }
    }

    public void setIsQueryOrderable(Boolean value) {
        this.isQueryOrderable = value;
    }

    public boolean isIsFullTextSearchable() {
        if (isFullTextSearchable == null) {
            return false;
        } else {
            return isFullTextSearchable;
        }
    }

    // Setting null drops the attribute, and the getter then returns false again.
    public void setIsFullTextSearchable(Boolean value) {
        this.isFullTextSearchable = value;
    }

}
