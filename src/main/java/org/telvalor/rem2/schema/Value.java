/*
 * The value type of the schema; only the ObjectFactory creates it.
 */
package org.telvalor.rem2.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Value")
public class Value {

}
