package com.torrotix.vcsdriver3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ChangeLog holds all the changes from a repository that were done in a specific time frame. The
 * log is composed of a header section and a list of individual change sets.
 */
public class ChangeLog {

	/**
	 * The header for this change log.
	 */
	private ChangeLogInfo header = null;
	/**
	 * Stores all the changes as a list of ChangeSet objects.
	 */
	private List<ChangeSet> changeSetList = new ArrayList<ChangeSet>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		// Requires an exact class match, so an instance never equals an instance of a subclass.
		if ((obj != null) && (obj.getClass() == this.getClass())) {
			ChangeLog rhs = (ChangeLog) obj;

			// Headers are compared with ChangeLogInfo.equals, which ignores dates. Change sets
			// must match in the same order.
			result = ((this.header != null ? this.header.equals(rhs.header) : (rhs.header == null)))
					&& this.changeSetList.equals(rhs.changeSetList);
		}

		return result;
	}// equals()


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Built from the same fields as equals. Integer overflow simply wraps.
		int result = 8892919;

		result = 1993 * result + (this.header != null ? this.header.hashCode() : 0);
		result = 1993 * result + this.changeSetList.hashCode();

		return result;
	}// hashCode()


	/**
	 * Get the header object.
	 *
	 * @return the header object
	 */
	public ChangeLogInfo getHeader() {
		return this.header;
	}// getHeader()


	/**
	 * Set the header object.
	 *
	 * @param aHeader
	 *            header object
	 */
	protected void setHeader(ChangeLogInfo aHeader) {
		this.header = aHeader;
	}// setHeader()


	/**
	 * Get the list of changes as an array of ChangeSet objects.
	 *
	 * @return list of changes as an array of ChangeSet objects
	 */
	public ChangeSet[] getChangeSetArray() {
		// Returns a fresh array on each call, but the ChangeSet objects in it are shared, not
		// copied.
		ChangeSet[] result = new ChangeSet[this.changeSetList.size()];
		this.changeSetList.toArray(result);
		return result;
	}// getChangeSetArray()


	/**
	 * Get an unmodifiable list of ChangeSet objects which represents changes from VCS.
	 *
	 * @return list of ChangeSet objects which represent changes
	 */
	public List<ChangeSet> getChangeSetList() {
		// A read-only view: it reflects change sets added later, but the list cannot be changed
		// through it.
		return Collections.unmodifiableList(this.changeSetList);
	}// getChangeSetList()


	/**
	 * Add a change set to this object.
	 *
	 * @param changeSet
	 *            a change set
	 */
	protected void addChangeSet(ChangeSet changeSet) {
		this.changeSetList.add(changeSet);
	}// addChangeSet()


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuffer resultBuffer = new StringBuffer();

		// Open the data object.
		resultBuffer.append(this.getClass().getName());
		resultBuffer.append(" {");

		// Close the data object.
		resultBuffer.append("\n}");

		return resultBuffer.toString();
	}// toString()

}
