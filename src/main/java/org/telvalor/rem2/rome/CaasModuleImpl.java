/*
 * Holds CaasModule values as a plain mutable bean, registered with ROME under the module interface
 * and its URI, as Rem2ModuleImpl does for Rem2Module.
 */
package org.telvalor.rem2.rome;

import com.sun.syndication.feed.module.ModuleImpl;

public class CaasModuleImpl extends ModuleImpl implements CaasModule {

    private String uid;
    private String type;
    private String mimeType;

    public CaasModuleImpl() {
        super(CaasModule.class, CaasModule.URI);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public Class getInterface() {
        return CaasModule.class;
    }

    public void copyFrom(Object obj) {
        CaasModule source = (CaasModule) obj;
        setUid(source.getUid());
        setType(source.getType());
        setMimeType(source.getMimeType());
    }

}
