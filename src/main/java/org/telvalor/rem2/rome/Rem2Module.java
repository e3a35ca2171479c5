/*
 * Declares the bean contract and element names for a feed extension holding an image, a note, a
 * repository behavior and URL, a point of contact, a decimal popularity, a type and a MIME type.
 * Rem2ModuleImpl holds the values, and Rem2ModuleGenerator writes each non-null one as an element
 * named by these constants.
 */
package org.telvalor.rem2.rome;

import com.sun.syndication.feed.module.Module;

import java.math.BigDecimal;

/**
 * This class represents the module for C*2 elements.
 * 
 */
public interface Rem2Module extends Module {
    
    /**
     * The implementation, generator and parser register under this URI so that the library matches
     * them together.
     */
    public static final String URI = "http://telvalor.org/rem2/rss-ext/";
        
    public final String IMAGE_ELEMENT = "image";    
    public final String NOTE_ELEMENT = "note";    
    public final String REPOSITORY_BEHAVIOR_ELEMENT = "repository-behavior"; 
    public final String REPOSITORY_URL_ELEMENT = "repository-url"; 
    /**
     * The point of contact is written as a nested element with its own child fields rather than as
     * a single text value.
     */
    public final String POC_ELEMENT = "poc";    
    /**
     * Popularity is a BigDecimal and is written as plain decimal text.
     */
    public final String POPULARITY_ELEMENT = "popularity";    
    public final String TYPE_ELEMENT = "type";
    public final String MIME_TYPE_ELEMENT = "mime-type";
            
    public String getImage();
    
    public void setImage(String image);
    
    public String getNote();
    
    public void setNote(String note);
    
    public String getRepositoryBehavior();
    
    public void setRepositoryBehavior(String repositoryBehavior);
    
    public String getRepositoryUrl();
    
    public void setRepositoryUrl(String repositoryUrl);
    
    public PointOfContact getPoc();
    
    public void setPoc(PointOfContact poc);

    public BigDecimal getPopularity();
    
    public void setPopularity(BigDecimal popularity);    
    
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
