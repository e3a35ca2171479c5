package org.telvalor.rem2.convert;

import org.telvalor.rem2.schema.Node;

/**
 * A special type of node that does not return any content - the content of the node 
 * (if any) is dropped.  Use for cases where the content is not of interest 
 * (e.g. a binary node with huge amounts of data).
 * 
 *
 */
public class NoContentNode extends Node {

}
