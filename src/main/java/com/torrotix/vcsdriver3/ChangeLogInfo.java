package com.torrotix.vcsdriver3;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ChangeLogInfo represents a header for a ChangeLog object.
 *
 */
public class ChangeLogInfo {

	/**
	 * The format used to format Dates for this log header.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

	/**
	 * Reusable date format to format and parse Dates.
	 */
	private static final SimpleDateFormat DATE = new SimpleDateFormat(DATE_FORMAT);

	/**
	 * Formats a Date into a String.
	 * @param date The Date to format.
	 * @return The String representation of the Date.
	 */
	static synchronized String formatDate(Date date) {
		// SimpleDateFormat is not thread-safe, so the shared instance is used only under the class
		// lock. The Z in the pattern writes and reads a numeric offset such as +0100.
		return DATE.format(date);
	}// formatDate()

	/**
	 * Parses a Date from a String
	 * @param date The String to parse.
	 * @return The Date.
	 * @throws ParseException If the Date was improperly formatted.
	 */
	static synchronized Date parseDate(String date)
	throws ParseException {
		// Throws ParseException when the text does not match DATE_FORMAT.
		return DATE.parse(date);
	} // parseDate()

	private String repositoryType;
	private String repositoryId;
	/**
	 * The Date objects are stored and returned as given, so changing one from outside also changes
	 * this header.
	 */
	private Date startDate;
	private Date endDate;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if ((obj != null) && (obj.getClass() == this.getClass())) {
			ChangeLogInfo rhs = (ChangeLogInfo) obj;

			// Only the repository type and ID are compared, so two headers with different dates
			// are equal.
			result = ((this.repositoryType != null ? this.repositoryType.equals(rhs.repositoryType)
					: (rhs.repositoryType == null))
					&& (this.repositoryId != null ? this.repositoryId.equals(rhs.repositoryId)
							: (rhs.repositoryId == null)));
		}

		return result;
	}// equals()


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal headers hash alike.
		int result = 923911131;

		result = 9977 * result + (this.repositoryType != null ? this.repositoryType.hashCode() : 0);
		result = 9977 * result + (this.repositoryId != null ? this.repositoryId.hashCode() : 0);

		return result;
	}// hashCode()


	/**
	 * Get the repository type
	 *
	 * @return The repository type
	 */
	public String getRepositoryType() {
		return this.repositoryType;
	}// getRepositoryType()


	/**
	 * Set the repository type.
	 *
	 * @param repositoryType
	 *            The repository type
	 */
	public void setRepositoryType(String repositoryType) {
		this.repositoryType = repositoryType;
	}// setRepositoryType()


	/**
	 * Get the repository ID.
	 *
	 * @return The repository ID
	 */
	public String getRepositoryId() {
		return this.repositoryId;
	}// getRepositoryId()


	/**
	 * Set the repository ID.
	 *
	 * @param repositoryId
	 *            The repository ID
	 */
	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}// setRepositoryId()


	/**
	 * Get the start date
	 *
	 * @return The start date
	 */
	public Date getStartDate() {
		return this.startDate;
	}// getStartDate()


	/**
	 * Set the start date
	 *
	 * @param startDate
	 *            The start date
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}// setStartDate()


	/**
	 * Get the end date
	 *
	 * @return The end date
	 */
	public Date getEndDate() {
		return this.endDate;
	}// getEndDate()


	/**
	 * Set the end date
	 *
	 * @param endDate
	 *            The end date
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}// setEndDate()


	/**
	 * Get a String representation of this object.
	 */
	@Override
	public String toString() {

		// Setup a date formatter.
		DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

		// The formatter above is local, so toString never takes the lock used by formatDate.
		StringBuffer resultBuffer = new StringBuffer();

		// Open the data object.
		resultBuffer.append(this.getClass().getName());
		resultBuffer.append(" {");

		// Output the repository type.
		resultBuffer.append("\n  repositoryType: ");
		resultBuffer.append(this.repositoryType);

		// Output the repository ID.
		resultBuffer.append("\n  repositoryId:   ");
		resultBuffer.append(this.repositoryId);

		// Output the start date
		resultBuffer.append("\n  startDate       ");
		// Null dates print as "null" rather than being passed to format.
		if (this.startDate != null) {
			resultBuffer.append(formatter.format(this.startDate));
		} else {
			resultBuffer.append("null");
		}

		// Output the end date
		resultBuffer.append("\n  endDate:        ");
		if (this.endDate != null) {
			resultBuffer.append(formatter.format(this.endDate));
		} else {
			resultBuffer.append("null");
		}

		// Close the data object.
		resultBuffer.append("\n}");

		return resultBuffer.toString();
	} // toString()

}
