package com.torrotix.vcsdriver3;

import java.text.ParseException;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX parser handler to parse a change log XML.
 */
public class ChangeLogSaxHandler
	extends DefaultHandler
	implements ChangeLogXmlConstants {

	private Locator locator;
	private ChangeLog changeLog;
	/**
	 * Parse stack. It holds the data objects for open elements, a StringBuffer on top while a leaf
	 * element's text is collected, and a property name String between the name and value elements.
	 */
	private Stack stack;
	/**
	 * True only inside leaf elements. It is cleared on every start and end tag, so whitespace
	 * between elements is not collected.
	 */
	private boolean readyForText;

	/**
	 * Constructor.
	 */
	public ChangeLogSaxHandler() {
		this.locator = null;
		this.changeLog = null;
		this.stack = new Stack();
		this.readyForText = false;
	}// Constructor()


	/**
	 * Get the current history object.
	 * @return The current history object or null if parsing has not been completed.
	 */
	public ChangeLog getChangeLog() {
		return this.changeLog;
	}// getChangeLog()


	/**
	 * Set the current history object.
	 * @param aChangeLog The current history object or null if parsing has not been completed.
	 */
	protected void setChangeLog(ChangeLog aChangeLog) {
		this.changeLog = aChangeLog;
	}// setChangeLog()


	/**
	 * Get the document locator for debugging purposes.
	 * @return The document locator or null if not provided.
	 */
	public Locator getDocumentLocator() {
		return this.locator;
	}// getDocumentLocator()


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDocumentLocator(Locator aLocator) {
		this.locator = aLocator;
	}// setDocumentLocator()


	/**
	 * Get the flag which when set forces the capture of text data.
	 * @return True if text data will be captured.
	 */
	protected boolean isReadyForText() {
		return this.readyForText;
	}// isReadyForText()


	/**
	 * Set the flag which when set forces the capture of text data.
	 * @param flag A boolean flag.
	 */
	protected void setReadyForText(boolean flag) {
		this.readyForText = flag;
	}// setReadyForText()


	/**
	 * Get the stack of data objects used during parsing.
	 * @return The stack of objects.
	 */
	protected Stack getStack() {
		return this.stack;
	}// getStack()


	/**
	 * Set the stack of data objects used during parsing.
	 * @param stack The stack of objects.
	 */
	protected void setStack(Stack stack) {
		this.stack = stack;
	}// setStack()


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attribs) {
		// Turn off all text handling until we decide we want any.
		this.setReadyForText(false);

		// Tags are matched on qName, so they must appear without a namespace prefix. Unknown tags
		// are passed over and push nothing.
		if (qName.equals(TAG_CHANGE_LOG)) {
			ChangeLog data = new ChangeLog();
			this.getStack().push(data);
		} else if (qName.equals(TAG_LOG_INFO)) {
			ChangeLogInfo data = new ChangeLogInfo();
			this.getStack().push(data);
		} else if (qName.equals(TAG_CHANGE_SET)) {
			ChangeSet data = new ChangeSet();
			this.getStack().push(data);
		} else if (qName.equals(TAG_FILE_SET)) {
			// Ignored tag
		} else if (qName.equals(TAG_FILE)) {
			// The Change stays under its path buffer until the file element ends.
			Change data = new Change();
			this.getStack().push(data);

			// Get the file attributes.
			String changeType = this.findAttribute(attribs, uri, ATTRIB_CHANGE_TYPE);

			// A missing attribute gives null, which is stored as is.
			String revisionNumber = this.findAttribute(attribs, uri, ATTRIB_REVISION_NUM);

			// Set the model object's fields.
			data.setType(changeType);
			data.setRevNum(revisionNumber);

			this.getStack().push(new StringBuffer());
			this.setReadyForText(true);
		} else if ((qName.equals(TAG_LOG_INFO_REPO_TYPE))
				|| (qName.equals(TAG_LOG_INFO_REPO_ID))
				|| (qName.equals(TAG_LOG_INFO_START_DATE))
				|| (qName.equals(TAG_LOG_INFO_END_DATE))
				|| (qName.equals(TAG_CHANGE_SET_ID))
				|| (qName.equals(TAG_CHANGE_SET_USER))
				|| (qName.equals(TAG_CHANGE_SET_DATE))
				|| (qName.equals(TAG_CHANGE_SET_COMMENT))
				|| (qName.equals(TAG_CHANGE_SET_MODULE))
				|| (qName.equals(TAG_CHANGE_SET_BRANCH))
				|| (qName.equals(TAG_PROPERTY_NAME))
				|| (qName.equals(TAG_PROPERTY_VALUE))) {
			this.getStack().push(new StringBuffer());
			this.setReadyForText(true);
		}
	} // startElement()

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		// Turn off all text handling when we're not looking at a leaf node.
		this.setReadyForText(false);

		if (qName.equals(TAG_CHANGE_LOG)) {
			// The root closes last. The stack is then empty, and getChangeLog returns the finished
			// log.
			this.setChangeLog((ChangeLog) this.getStack().pop());

		} else if (qName.equals(TAG_LOG_INFO)) {
			// The ChangeLog beneath stays on the stack to receive the change sets that follow.
			ChangeLogInfo logInfo = (ChangeLogInfo) this.getStack().pop();

			// Peek at the history data object.
			ChangeLog changeLog = (ChangeLog) this.getStack().peek();

			// Set the history data object's log info.
			changeLog.setHeader(logInfo);

		} else if (qName.equals(TAG_CHANGE_SET)) {
			ChangeSet changeSet = (ChangeSet) this.getStack().pop();

			// Peek at the history data object.
			ChangeLog changeLog = (ChangeLog) this.getStack().peek();

			// Add the change set to the history data object.
			changeLog.addChangeSet(changeSet);

		} else if (qName.equals(TAG_FILE_SET)) {
			// Ignored tag

		} else if (qName.equals(TAG_FILE)) {
			// Get the file path (the change StringBuffer should always be non-null)
			StringBuffer sb = (StringBuffer) this.getStack().pop();
			// Pops in the reverse of the push order in startElement: the path buffer came off
			// above, and the Change sits under it.
			Change change = (Change) this.getStack().pop();
			change.setPath(sb.toString());

			// Peek at the Change set data object and add this change
			// object which we populated with the file elements data.
			ChangeSet changeSet = (ChangeSet) this.getStack().peek();
			changeSet.addChange(change);

		} else if (qName.equals(TAG_LOG_INFO_REPO_TYPE)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeLogInfo logInfo = (ChangeLogInfo) this.getStack().peek();
			logInfo.setRepositoryType(sb.toString());

		} else if (qName.equals(TAG_LOG_INFO_REPO_ID)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeLogInfo logInfo = (ChangeLogInfo) this.getStack().peek();
			logInfo.setRepositoryId(sb.toString());

		} else if (qName.equals(TAG_LOG_INFO_START_DATE)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeLogInfo logInfo = (ChangeLogInfo) this.getStack().peek();
			try {
				// Start, end and change-set dates are all parsed with ChangeLogInfo.DATE_FORMAT.
				Date date = ChangeLogInfo.parseDate(sb.toString());
				logInfo.setStartDate(date);
			} catch (ParseException e) {
				throw new SAXException("Unable to parse log start date: "
						+ sb.toString() + ", line: "
						+ this.locator.getLineNumber());
			}

		} else if (qName.equals(TAG_LOG_INFO_END_DATE)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeLogInfo logInfo = (ChangeLogInfo) this.getStack().peek();
			try {
				Date date = ChangeLogInfo.parseDate(sb.toString());
				logInfo.setEndDate(date);
			} catch (ParseException e) {
				throw new SAXException("Unable to parse log end date: "
						+ sb.toString() + ", line: "
						+ this.locator.getLineNumber());
			}

		} else if (qName.equals(TAG_CHANGE_SET_ID)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeSet changeSet = (ChangeSet) this.getStack().peek();
			changeSet.setId(sb.toString());

		} else if (qName.equals(TAG_CHANGE_SET_USER)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeSet changeSet = (ChangeSet) this.getStack().peek();
			changeSet.setUser(sb.toString());

		} else if (qName.equals(TAG_CHANGE_SET_MODULE)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeSet changeSet = (ChangeSet) this.getStack().peek();
			changeSet.setModule(sb.toString());

		} else if (qName.equals(TAG_CHANGE_SET_BRANCH)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeSet changeSet = (ChangeSet) this.getStack().peek();
			changeSet.setBranch(sb.toString());

		} else if (qName.equals(TAG_CHANGE_SET_DATE)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			ChangeSet changeSet = (ChangeSet) this.getStack().peek();
			try {
				Date date = ChangeLogInfo.parseDate(sb.toString());
				changeSet.setDate(date);
			} catch (ParseException e) {
				throw new SAXException("Unable to parse change date: "
						+ sb.toString() + ", line: "
						+ this.locator.getLineNumber());
			}

		} else if (qName.equals(TAG_CHANGE_SET_COMMENT)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			// Split the comment into lines and add it to the change set.
			ChangeSet changeSet = (ChangeSet) this.getStack().peek();
			// Splits on CR, LF and form feed, trims each line and drops blank ones. For example,
			// "fix\r\n\r\n  tests " gives two lines, "fix" and "tests".
			StringTokenizer tokenizer = new StringTokenizer(sb.toString(), "\r\n\f");
			while (tokenizer.hasMoreTokens()) {
				String string = tokenizer.nextToken();
				string = string.trim();
				if (string.length() > 0) {
					changeSet.addCommentLine(string);
				}
			}

		} else if (qName.equals(TAG_PROPERTY_NAME)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			String name = sb.toString();

			// Pop the change set object which we populated with the change set data.
			ChangeSet changeSet = (ChangeSet) this.getStack().pop();
			// The name is stored at once with an empty value, so a property that has no value
			// element still appears.
			changeSet.setProperty(name, "");

			// Push the change set back and add the name
			this.getStack().push(changeSet);
			// The name String sits above the ChangeSet until the value or property element closes.
			this.getStack().push(name);

		} else if (qName.equals(TAG_PROPERTY_VALUE)) {
			StringBuffer sb = (StringBuffer) this.getStack().pop();

			// Expects the name that was pushed at the name end tag directly below the text buffer.
			String name = (String) this.getStack().pop();
			String value = sb.toString();

			// Pop the change set object which we populated with the change set data.
			ChangeSet changeSet = (ChangeSet) this.getStack().pop();
			changeSet.setProperty(name, value);

			// Push the change set back
			this.getStack().push(changeSet);

		} else if (qName.equals(TAG_PROPERTY)) {

			// Remove a property name left without a value
			Object obj = this.getStack().pop();

			// The top is the ChangeSet when a value element consumed the name. Otherwise it is a
			// leftover name, which is dropped.
			if (obj instanceof ChangeSet) {
				// Push the change set back
				this.getStack().push(obj);
			}

		}
	} // endElement()


	/**
	 * Find an attribute.
	 * @param attribs An attributes object.
	 * @param uri A namespace URI.
	 * @param name An attribute name.
	 * @return The attribute's value or null if the attribute doesn't exist.
	 */
	protected String findAttribute(Attributes attribs, String uri, String name) {
		// Returns null when attribs is null or neither lookup finds the name.
		String value = null;

		if (attribs != null) {
			// Look up by qualified name first.
			value = attribs.getValue(name);

			if (value == null) {
				// Fall back to the namespace lookup.
				value = attribs.getValue(uri, name);
			}
		}

		return value;
	}// findAttribute()


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void characters(char[] data, int start, int length) {
		// The parser may deliver one text node across several calls, so each chunk is appended to
		// the buffer on top.
		if (this.isReadyForText()) {
			StringBuffer sb = (StringBuffer) this.getStack().peek();
			sb.append(data, start, length);
		}
	}// characters()

}
