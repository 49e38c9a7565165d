/*
 * Get-revision command with an optional end date, null by default; MERCURIAL_DATE_FORMAT is a
 * seconds-precision pattern without a zone, unlike the changelog formatter's minute-and-zone
 * pattern.
 */
package com.torrotix.vcsdriver3.mercurial;

import java.util.Date;
import java.util.Set;

public class MercurialGetRevisionCommand extends MercurialCommand {
    private static final long serialVersionUID = -1491187553581694944L;
    public static final String MERCURIAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private Date endDate = null;
    
    public MercurialGetRevisionCommand(Set<String> secureValues) {
        super(secureValues, MercurialCommand.GET_REVISION_META_DATA);
    }
    
    public Date getEndDate() {
        return this.endDate;
    }
    
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
