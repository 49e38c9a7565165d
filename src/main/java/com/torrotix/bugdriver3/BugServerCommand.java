/*
 * Contract for reading and replacing the server address, user name and password a bug-server
 * command uses, each held as a VString.
 */
package com.torrotix.bugdriver3;

import com.torrotix.command.var.VString;

public interface BugServerCommand
{

	public abstract VString getServerUrl();

	public abstract void setServerUrl( VString serverUrl );

	public abstract VString getUserName();

	public abstract void setUserName( VString userName );

	public abstract VString getPassword();

	public abstract void setPassword( VString password );

}
