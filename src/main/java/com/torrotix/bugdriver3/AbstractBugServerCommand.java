/*
 * Base command that holds bug-server connection settings, a server address, user name and password
 * each as a VString, behind plain getters and setters that fulfil BugServerCommand; the secure
 * value set is handed straight to Command.
 */
package com.torrotix.bugdriver3;

import com.torrotix.command.Command;
import com.torrotix.command.var.VString;

import java.util.Set;

public abstract class AbstractBugServerCommand extends Command implements BugServerCommand
{
    private static final long serialVersionUID = -1643691032523439257L;

    /**
     * These settings start null and change only through the setters below; nothing here checks
     * that they are set.
     */
    protected VString serverUrl;

    protected VString userName;
    protected VString password;

    public AbstractBugServerCommand( Set<String> secureValues )
    {
        super( secureValues );
    }

	public VString getServerUrl()
	{
		return serverUrl;
	}

	public void setServerUrl( VString serverUrl )
	{
		this.serverUrl = serverUrl;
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
