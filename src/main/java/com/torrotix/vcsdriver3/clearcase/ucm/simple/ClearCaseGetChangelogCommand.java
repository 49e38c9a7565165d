/*
 * Holds the parameters for the get-changelog script. ClearCaseChangelogXmlFormatter reads the
 * branch, view path and date from it when writing the change-log header. Every field is a plain
 * property set by the caller without validation.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.simple;

import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.io.File;
import java.util.Date;
import java.util.Set;

public class ClearCaseGetChangelogCommand extends ClearCaseCommand {
	
    private static final long serialVersionUID = 1455137201384327929L;

    private String branch;
	
	/**
	 * Written as the start date of the change-log info.
	 */
	private Date date;
	
	/**
	 * Becomes the repository id, prefixed with "View: ".
	 */
	private String viewPath;
	
	private File changelogXmlFile;
	
	private ChangeLogSummary summary;

    /**
     * Both exclude arrays stay null until set.
     */
    private String[] userExcludeArray = null;

    private String[] fileExcludeArray = null;
	
	public ClearCaseGetChangelogCommand(Set<String> secureValues) {
		super(secureValues, GET_CHANGELOG_META_DATA);
	}
	

    public String getBranch() {
		return branch;
	}


	public void setBranch(String branch) {
		this.branch = branch;
	}


	public Date getDate() {
		return date;
	}


	public void setDate(Date date) {
		this.date = date;
	}


    public String getViewPath() {
		return viewPath;
	}


	public void setViewPath(String viewPath) {
		this.viewPath = viewPath;
	}


	public File getChangelogXmlFile() {
		return changelogXmlFile;
	}


	public void setChangelogXmlFile(File changelogXmlFile) {
		this.changelogXmlFile = changelogXmlFile;
	}


	public ChangeLogSummary getSummary() {
		return summary;
	}


	public void setSummary(ChangeLogSummary summary) {
		this.summary = summary;
	}

    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }

    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }

    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }

    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
    }
}
