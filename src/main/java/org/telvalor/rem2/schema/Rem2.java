/*
 * The rem2 type of the schema; only the ObjectFactory creates it.
 */
package org.telvalor.rem2.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rem2")
public class Rem2 {

}
