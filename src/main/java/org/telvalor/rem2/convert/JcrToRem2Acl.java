/*
 * Copies a Jackrabbit access control list into a REM2 Acl, one entry per access control entry in
 * list order, with the principal name, the privilege names and a deny flag where it applies. A
 * repository failure makes the method log it and return null, never a partly filled Acl.
 */
package org.telvalor.rem2.convert;

import javax.jcr.RepositoryException;
import javax.jcr.security.AccessControlEntry;
import javax.jcr.security.Privilege;

import org.apache.jackrabbit.api.security.JackrabbitAccessControlEntry;
import org.apache.jackrabbit.api.security.JackrabbitAccessControlList;
import org.apache.log4j.Logger;
import org.springframework.core.convert.converter.Converter;
import org.telvalor.rem2.schema.Acl;
import org.telvalor.rem2.schema.AclEntry;

public class JcrToRem2Acl implements Converter<JackrabbitAccessControlList, Acl> {

    private static Logger log = Logger.getLogger(JcrToRem2Acl.class);

    @Override
    public Acl convert(JackrabbitAccessControlList source) {
        Acl target = new Acl();
        try {
            // Entry order is kept, which matters because later entries in a list can override
            // earlier ones.
            for (AccessControlEntry entry : source.getAccessControlEntries()) {
                AclEntry ae = new AclEntry();
                ae.setPrincipal(entry.getPrincipal().getName());

                // Allow is left at its default; only deny entries are set explicitly
                if (entry instanceof JackrabbitAccessControlEntry) {
                    JackrabbitAccessControlEntry jace = (JackrabbitAccessControlEntry)entry;
                    if (!jace.isAllow()) {
                        ae.setAllow(jace.isAllow());
                    }
                }

                // Privileges are copied by name only, so aggregate privileges are not expanded
                // into their parts.
                for (Privilege priv : entry.getPrivileges()) {
                    AclEntry.Privilege p = new AclEntry.Privilege();
                    p.setName(priv.getName());
                    ae.getPrivileges().add(p);
                }
                target.getAclEntries().add(ae);
            }
        } catch (RepositoryException e) {
            log.error(e);
            target = null;
        }
        return target;
    }


}
