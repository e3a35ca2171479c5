/*
 * Declares the bean contract and element names for a feed extension that carries a uid, a type and
 * a MIME type for each item. The generator reads these getters and writes each non-null value as
 * an element in this namespace.
 */
package org.telvalor.rem2.rome;

import com.sun.syndication.feed.module.Module;

/**
 * This class represents the module for C*2 elements.
 * 
 */
public interface CaasModule extends Module {
    
    /**
     * The implementation, generator and parser all register under this URI so that the library
     * pairs them up.
     */
    public static final String URI = "http://telvalor.org/rem2-caas/rss-ext/";
        
    public final String UID_ELEMENT = "uid";    
    public final String TYPE_ELEMENT = "type";
    public final String MIME_TYPE_ELEMENT = "mime-type";
            
    public String getUid();
    
    public void setUid(String uid);
    
    /**
     * Returns the type of the feed item.
     * 
     * @return  type
     */    
    public String getType(); 
    
    public void setType(String type);  
    
    public String getMimeType();   
    
    public void setMimeType(String type);
}
