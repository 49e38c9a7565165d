/*
 * Scripted shell command that carries bug-server connection settings, a server address, user name
 * and password as VString values, and passes the secure values and script metadata to
 * ScriptedShellCommand.
 */
package com.torrotix.bugdriver3;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;

import java.util.Set;

public abstract class ScriptedBugServerCommand extends ScriptedShellCommand implements BugServerCommand
{
    private static final long serialVersionUID = -1785782763522268555L;

	protected VString serverUrl;

    protected VString userName;
    protected VString password;

    public ScriptedBugServerCommand( Set<String> secureValues, ScriptMetaData scriptMetaData )
	{
		super( secureValues, scriptMetaData );
	}
    
    public VString getServerUrl()
	{
		return serverUrl;
	}
    
    public String getResolvedServerUrl()
    {
    	// Returns null when no server address is set, otherwise the VString's resolved text.
    	String result = null;
    	if( getServerUrl() != null )
    	{
    		result = getServerUrl().getResolvedStr();
    	}
    	return result;
    }

	public void setServerUrl( VString serverUrl )
	{
		this.serverUrl = serverUrl;
	}
	
	public void setServerUrl( String serverUrl )
	{
		// A null string leaves the current address in place rather than clearing it, while passing
		// null to the VString overload does clear it.
		if( serverUrl != null )
		{
			this.serverUrl = new VString( serverUrl );
		}
	}
	
	public VString getUserName()
	{
		return userName;
	}

	public void setUserName( VString userName )
	{
		this.userName = userName;
	}

	public VString getPassword()
	{
		return password;
	}

	public void setPassword( VString password )
	{
		this.password = password;
	}
}
