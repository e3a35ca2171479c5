/*
 * Holds Rem2Module values as a plain mutable bean, registered with ROME under the module interface
 * and its URI. The ModuleImpl base drives its bean-based clone, equals and toString from the class
 * passed to its constructor. copyFrom fills this instance from any Rem2Module, and the generator
 * reads the same getters when it writes the feed.
 */
package org.telvalor.rem2.rome;

import com.sun.syndication.feed.module.ModuleImpl;

import java.math.BigDecimal;

/**
 * C*2 Module implementation, a bean.
 *
 */
public class Rem2ModuleImpl extends ModuleImpl implements Rem2Module  {

    /**
     * Every field starts as null, and null means absent, so the generator writes nothing for that
     * property.
     */
    private String note;
    private String image;
    private String repositoryBehavior;
    private String repositoryUrl;
    /**
     * Kept as a BigDecimal so the exact decimal value survives until it is written as plain text.
     */
    private BigDecimal popularity;
    private String type;
    private PointOfContact poc;
    private String mimeType;
    

    public Rem2ModuleImpl() {
        // Passes the interface rather than this class, so the base bean behavior covers only the
        // Rem2Module properties.
        super(Rem2Module.class, Rem2Module.URI);
    }

    /**
     * Returns the image of the C*2 Module.
     *
     * @return the image of the C*2 Module, or null if none.
     *
     */
    public String getImage() {
        return image;
    }

    /**
     * Sets the image of the C*2 Module.
     * <p/>
     *
     * @param image the image of the C*2 Module.
     *
     */
    public void setImage(String image) {
        this.image = image;
    }
    
    /**
     * Returns the repository behavior of the C*2 Module.
     *
     * @return the repository behavior of the C*2 Module, or null if none.
     *
     */
    public String getRepositoryBehavior() {
        return repositoryBehavior;
    }
    
    /**
     * Sets the repository behavior of the C*2 Module.
     * <p/>
     *
     * @param repositoryBehavior  the repository behavior of the C*2 Module.
     *
     */
    public void setRepositoryBehavior(String repositoryBehavior) {
        this.repositoryBehavior = repositoryBehavior;
    }
    
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public PointOfContact getPoc() {
        return poc;
    }
    
    public void setPoc(PointOfContact poc) {
        this.poc = poc;
    }

    public BigDecimal getPopularity() {
        return popularity;
    }
    
    public void setPopularity(BigDecimal popularity) {
        this.popularity = popularity;
    }

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String url) {
        this.repositoryUrl = url;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getMimeType() {
        return mimeType;
    }
    
    public void setMimeType(String type) {
        this.mimeType = type;
    }

    /**
     * Names the interface whose properties copyFrom handles. It must stay in step with the class
     * given to the constructor.
     */
    public Class getInterface() {
        return Rem2Module.class;
    }

    public void copyFrom(Object obj) {
        // Throws ClassCastException if obj is not a Rem2Module.
        Rem2Module source = (Rem2Module) obj;
        setImage(source.getImage());
        setNote(source.getNote());
        setRepositoryBehavior(source.getRepositoryBehavior());
        // The PointOfContact reference is shared, not copied, so later changes to that object show
        // in both modules.
        setPoc(source.getPoc());
        setRepositoryUrl(source.getRepositoryUrl());      
        setMimeType(source.getMimeType());                
        setPopularity(source.getPopularity());
        // Every field is overwritten, including with nulls, so copyFrom replaces the current
        // values rather than merging with them.
        setType(source.getType());
    }


}
