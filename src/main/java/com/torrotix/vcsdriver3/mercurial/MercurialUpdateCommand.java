/*
 * Update command that adds one optional revision, null by default, to the shared Mercurial
 * settings; it runs the update script through UPDATE_META_DATA.
 */
package com.torrotix.vcsdriver3.mercurial;

import java.util.Set;

public class MercurialUpdateCommand extends MercurialCommand {
    private static final long serialVersionUID = 4041984844793488201L;
    
    private String revision = null;
    
    public MercurialUpdateCommand(Set<String> secureValues) {
        super(secureValues, MercurialCommand.UPDATE_META_DATA);
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }
}
