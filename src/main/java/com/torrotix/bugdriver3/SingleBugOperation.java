/*
 * Contract for operations that act on one bug, identified by a string id.
 */
package com.torrotix.bugdriver3;

public interface SingleBugOperation
{
	public String getBugId();

	public void setBugId(String bugId);
}
