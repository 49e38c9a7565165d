/*
 * Vault command that runs the get-version script, with an optional end date.
 */
package com.torrotix.vcsdriver3.vault;

import java.util.Date;
import java.util.Set;

public class VaultGetVersionCommand
        extends VaultCommand {

    private static final long serialVersionUID = -8911660791009560611L;

    /**
     * Null unless set by the caller.
     */
    private Date endDate;

    public VaultGetVersionCommand(Set<String> secureValues) {
        super(secureValues, GET_VERSION_META_DATA);
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

}
