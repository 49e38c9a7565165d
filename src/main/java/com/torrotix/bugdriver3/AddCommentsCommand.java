/*
 * Adds a comment body to the contract for a single-bug operation.
 */
package com.torrotix.bugdriver3;

public interface AddCommentsCommand extends SingleBugOperation
{
	public String getCommentBody();
	public void setCommentBody( String commentBody );
}
