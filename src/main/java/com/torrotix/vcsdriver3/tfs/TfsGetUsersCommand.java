package com.torrotix.vcsdriver3.tfs;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

/**
 * Command that gives the summary of the users who checked in under the server path
 * between the start and end dates.
 */
public class TfsGetUsersCommand extends TfsCommand implements DateRanged {

	private static final long serialVersionUID = 1L;
	private ChangeLogSummary summary;//uc3 property
	private Date startDate;//tfs property
	private Date endDate;//tfs property

	public TfsGetUsersCommand(Set<String> secureValues) {
		super(secureValues, GET_USERS_META_DATA);
	}

	/**
	 * @return the summary
	 */
	public ChangeLogSummary getSummary() {
		return summary;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(ChangeLogSummary summary) {
		this.summary = summary;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
