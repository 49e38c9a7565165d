/*
 * Contract for operations on several bugs, whose ids are added one at a time.
 */
package com.torrotix.bugdriver3;

public interface MultipleBugOperation
{
	public String[] getBugIdArray();
	
	public void addBugId(String bugId);
}
