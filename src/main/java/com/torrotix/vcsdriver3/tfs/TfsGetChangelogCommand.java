package com.torrotix.vcsdriver3.tfs;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

/**
 * DateRanged is met through the startDate and endDate getters and setters.
 */
public class TfsGetChangelogCommand extends TfsCommand implements DateRanged {
	
	private static final long serialVersionUID = 1L;
	private ChangeLogSummary summary;//uc3 property
	private String label;//tfs property
	/**
	 * Holds 0 until setChangeset is called.
	 */
	private int changeset;//tfs property
	/**
	 * The dates are stored and returned by reference, unlike the exclude arrays, so a caller that
	 * mutates a Date changes this command's range.
	 */
	private Date startDate;//tfs property
    private Date endDate;//tfs property
    private Path changelogXmlFilePath;//tfs property
    /**
     * Both exclude arrays are copied on set and on get, so callers never share the stored array. A
     * null array stays null.
     */
    private String[] userExcludeArray;//tfs property
    private String[] fileExcludeArray;//tfs property
    
	public TfsGetChangelogCommand(Set<String> secureValues) {
		super(secureValues, GET_CHANGELOG_META_DATA);
		
		/**
         * The change log dates carry a literal 'Z' suffix and are in UTC.
         */
        dateFormat = new SimpleDateFormat(CRAZY_UTC_DATE_FORMAT);        
        // The base constructor set UTC on the formatter that was just replaced. Without this line
        // the literal 'Z' would label local-zone times.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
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
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the changeset
	 */
	public int getChangeset() {
		return changeset;
	}

	/**
	 * @param changeset the changeset to set
	 */
	public void setChangeset(int changeset) {
		this.changeset = changeset;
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

	/**
	 * @return the changelogXmlFilePath
	 */
	public Path getChangelogXmlFilePath() {
		return changelogXmlFilePath;
	}

	/**
	 * @param changelogXmlFilePath the changelogXmlFilePath to set
	 */
	public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
		this.changelogXmlFilePath = changelogXmlFilePath;
	}

	/**
	 * @return the exclude user array
	 */
    public String[] getUserExcludeArray() {
        // Returns a copy, so editing the result leaves the stored exclusions unchanged.
        return (userExcludeArray == null) ? null : userExcludeArray.clone(); 
    }

    /**
     * @param userExcludeArray
     */
    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = (userExcludeArray == null) ? null : userExcludeArray.clone();
    }

    /**
     * @return the exclude file array
     */
    public String[] getFileExcludeArray() {
        return (fileExcludeArray == null) ? null : fileExcludeArray.clone(); 
    }

    /**
     * @param fileExcludeArray
     */
    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = (fileExcludeArray == null) ? null : fileExcludeArray.clone();
    }
}
