package com.torrotix.vcsdriver3.tfs;

import com.torrotix.command.var.VString;

import java.util.Set;

public class TfsDeleteWorkspaceCommand extends TfsCommand {
    
	private static final long serialVersionUID = 1L;
	private VString workspaceName;//tfs property
    
	/**
	 * Runs the delete-workspace script. The workspace name is the only property added to those of
	 * TfsCommand.
	 */
	public TfsDeleteWorkspaceCommand(Set<String> secureValues) {
		super(secureValues, DELETE_WORKSPACE_META_DATA);
	}
	
	/** 
	 * @return the workspaceName
	 */
	public VString getWorkspaceName() {
		return workspaceName;
	}
	
	/** 
	 * @return the resolved workspaceName
	 */
	public String getResolvedWorkspaceName() {
		return resolve(getWorkspaceName());
	}
	
	/**
	 * @param workspaceName the workspaceName to set
	 */
	public void setWorkspaceName(VString workspaceName) {
		this.workspaceName = workspaceName;
	}
	
	/**
	 * @param workspaceName the workspaceName to set
	 */
	public void setWorkspaceName(String workspaceName) {
		// Wraps the plain string in a new VString on every call.
		setWorkspaceName(new VString(workspaceName));
	}
	
}
