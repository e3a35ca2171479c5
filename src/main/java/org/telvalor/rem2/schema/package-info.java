/**
 * Places the elements of all this package's classes in one qualified XML namespace.
 */
@XmlSchema(namespace = "http://www.telvalor.org/rem2/schema", elementFormDefault = XmlNsForm.QUALIFIED)
package org.telvalor.rem2.schema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
