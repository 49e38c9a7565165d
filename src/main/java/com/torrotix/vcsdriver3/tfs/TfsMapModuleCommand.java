package com.torrotix.vcsdriver3.tfs;

import com.torrotix.command.var.VString;

import java.util.Set;

/**
 * Command used to map the TFS Module
 *
 */
public class TfsMapModuleCommand extends TfsCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Both fields start as null. The getResolved methods pass null to resolve until the matching
	 * setter is called.
	 */
	private VString moduleMappingDir = null;
	private VString workspaceName = null;//tfs property
    
	public TfsMapModuleCommand(Set<String> secureValues) {
		// This is the only TFS command built on the groovy-typed metadata rather than the
		// beanshell default.
		super(secureValues, MAP_MODULE_META_DATA);
	}

	/**
	 * @return the moduleMappingDir
	 */
	public VString getModuleMappingDir() {
		return moduleMappingDir;
	}

	/**
	 * @return the moduleMappingDir
	 */
	public String getResolvedModuleMappingDir() {
		return resolve(moduleMappingDir);
	}
	
	/**
	 * @param moduleMappingDir the moduleMappingDir to set
	 */
	public void setModuleMappingDir(VString moduleMappingDir) {
		this.moduleMappingDir = moduleMappingDir;
	}
	
	/**
	 * @param moduleMappingDir the moduleMappingDir to set
	 */
	public void setModuleMappingDir(String moduleMappingDir) {
		// Wraps the plain string in a new VString on every call.
		setModuleMappingDir(new VString(moduleMappingDir));
	}
	
	/**
	 * @return the workspaceName
	 */
	public VString getWorkspaceName() {
		return workspaceName;
	}
	
	/**
	 * @return the workspaceName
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
		setWorkspaceName(new VString(workspaceName));
	}
}
