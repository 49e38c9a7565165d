/*
 * Holds the settings for the Synergy get-users script: a start and end date via DateRanged, a
 * project spec, and a ChangeLogSummary for the results. The project spec is handed out in
 * four-part form.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.var.VString;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class SynergyGetUsersCommand
        extends SynergyCommand
        implements DateRanged
{
    private static final long serialVersionUID = -8968206661451352735L;

    /**
     * Stored as the references given; nothing here checks that the start comes before the end.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Only held here; this class never fills it.
     */
    private ChangeLogSummary summary;

    private VString projectSpec;

    public SynergyGetUsersCommand(Set<String> secureValues)
    {
        super(secureValues, GET_USERS_META_DATA);
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public VString getProjectSpec()
    {
        return projectSpec;
    }

    public String getResolvedProjectSpec()
    {
        String resolved = null;
        if (projectSpec != null)
        {
            resolved = projectSpec.getResolvedStr();
        }
        // Goes through getFourPartProjectSpec, so an unset spec yields null and a spec without
        // ':project:' gets ':project:1' appended.
        return getFourPartProjectSpec(resolved);
    }

    public void setProjectSpec(VString projectSpec)
    {
        this.projectSpec = projectSpec;
    }

    public ChangeLogSummary getSummary()
    {
        return summary;
    }

    public void setSummary(ChangeLogSummary summary)
    {
        this.summary = summary;
    }
}
