/*
 * Property and type names for the rem namespace, and the suffix for exported metadata entries.
 * Property names are built from PREFIX, so NAME is rem:name.
 */
package org.telvalor.rem2.service;

public interface RemProperties {

	public static final String PREFIX = "rem:";
	public static final String NAME = PREFIX + "name";
	public static final String DESCRIPTION = PREFIX + "description";
    public static final String IMAGE = PREFIX + "image";
    public static final String IMAGE_URI = PREFIX + "imageUri";
    public static final String BEHAVIOR = PREFIX + "behavior";
    public static final String SECURITY = PREFIX + "security";
	public static final String SYNOPSIS = PREFIX + "synopsis";
	public static final String POPULARITY = PREFIX + "popularity";
	public static final String TYPE = PREFIX + "type";
	public static final String TAGS = PREFIX + "tags";
	public static final String POC_FIRST = PREFIX + "poc.firstName";
	public static final String POC_LAST = PREFIX + "poc.lastName";
	public static final String POC_TITLE = PREFIX + "poc.title";
	public static final String POC_EMAIL = PREFIX + "poc.email";
	public static final String POC_PHONE = PREFIX + "poc.phoneNumber";
	public static final String POC_NOTE = PREFIX + "poc.note";
	/**
	 * The type names are written out in full but use the same rem: prefix; each -mix type is the
	 * mixin and a supertype of its primary type.
	 */
	public static final String MARKETPLACE_MIX_NODE_TYPE = "rem:marketplace-mix";
	public static final String MARKETPLACE_NODE_TYPE = "rem:marketplace";
    public static final String CAAS_MIX_NODE_TYPE = "rem:caas-mix";
    public static final String CAAS_NODE_TYPE = "rem:caas";
    /**
     * Full-text searchable in the caas mixin.
     */
    public static final String CAAS_UID = "rem:caas.uid";
    
    /**
     * Appended to a node's path to name its metadata entry in a zip export, for example
     * docs/a.txt.node.xml.
     */
    public static final String EXPORT_SUFFIX = ".node.xml";
}
