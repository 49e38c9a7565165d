package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.var.VString;

import java.util.Set;

/**
 * Settings for starting a Synergy session. Most values are VStrings resolved on request, and each
 * getResolved method returns null when its value is unset.
 */
public class SynergyStartSessionCommand extends SynergyCommand {
    /** version for serialization */
    private static final long serialVersionUID = 8242768314366879393L;

    /** Synergy user name */
    private VString username;

    /** Synergy password */
    private String password;

    /** Synergy database path */
    private VString databasePath;

    /** Synergy engine host */
    private VString engineHost;

    /** synergy engineering role */
    private VString role;

    /** location of the synergy home dir */
    private VString homeDir;

    /** location of the synergy database info dir */
    private VString databaseInfoDir;

    /** true if the remote client should be used. false otherwise. */ 
    private boolean useRemoteClient;
    
    /**
     * CTOR
     */
    public SynergyStartSessionCommand(Set<String> secureValues) {
        super(secureValues, SynergyCommand.START_SESSION_META_DATA);
    }

    /**
     * @return the synergy user name
     */
    public VString getUsername() {
        return username;
    }

    /**
     * @return a String containing the synergy user name
     */
    public String getResolvedUsername() {
        // The resolving methods read through the getters rather than the fields, so a subclass
        // that overrides a getter also changes the resolved value.
        String resolved = null;
        if (getUsername() != null) {
            resolved = getUsername().getResolvedStr();
        }
        return resolved;
    }

    /**
     * @param username the synergy user name to set
     */
    public void setUsername(VString username) {
        this.username = username;
    }

    /**
     * @return a string containing the synergy database password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password a string containing the synergy database password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the synergy database path
     */
    public VString getDatabasePath() {
        return databasePath;
    }

    /**
     * @return a string containing the synergy database path
     */
    public String getResolvedDatabasePath() {
        String resolved = null;
        if (getDatabasePath() != null) {
            resolved = getDatabasePath().getResolvedStr();
        }
        return resolved;
    }

    /**
     * @param databasePath the synergy database path to set
     */
    public void setDatabasePath(VString databasePath) {
        this.databasePath = databasePath;
    }

    /**
     * @return the engine host
     */
    public VString getEngineHost() {
        return engineHost;
    }

    /**
     * @return a string containing the engine host
     */
    public String getResolvedEngineHost() {
        String resolved = null;
        if (getEngineHost() != null) {
            resolved = getEngineHost().getResolvedStr();
        }
        return resolved;
    }

    /**
     * @param engineHost the engine host to set
     */
    public void setEngineHost(VString engineHost) {
        this.engineHost = engineHost;
    }

    /**
     * @return the synergy role
     */
    public VString getRole() {
        return role;
    }

    /**
     * @return a string containing the synergy role
     */
    public String getResolvedRole() {
        String resolved = null;
        if (getRole() != null) {
            resolved = getRole().getResolvedStr();
        }
        return resolved;
    }

    /**
     * @param role the synergy role to set
     */
    public void setRole(VString role) {
        this.role = role;
    }

    /**
     * Gets the home dir of the Synergy installation.
     * 
     * @return the home dir
     */
    public VString getHomeDir() {
        return this.homeDir;
    }

    /**
     * @return the resolved home dir string
     */
    public String getResolvedHomeDir() {
        String result = null;
        if (getHomeDir() != null) {
            result = getHomeDir().getResolvedStr();
        }
        return result;
    }

    /**
     * Sets the home dir of the Synergy installation.
     * 
     * @param homeDir the home dir
     */
    public void setHomeDir(VString homeDir) {
        this.homeDir = homeDir;
    }

    /**
     * Gets the location of the Synergy Database Info Dir.
     * 
     * @return the database info dir
     */
    public VString getDatabaseInfoDir() {
        return this.databaseInfoDir;
    }

    /**
     * @return the resolved database info dir
     */
    public String getResolvedDatabaseInfoDir() {
        String result = null;
        if (getDatabaseInfoDir() != null) {
            result = getDatabaseInfoDir().getResolvedStr();
        }
        return result;
    }

    /**
     * Sets the location of the Synergy Database Info Dir.
     * 
     * @param databaseInfoDir the database info dir
     */
    public void setDatabaseInfoDir(VString databaseInfoDir) {
        this.databaseInfoDir = databaseInfoDir;
    }

    /**
     * @return true if the remote client should be used. false otherwise.
     */
    public boolean isUseRemoteClient() {
        return useRemoteClient;
    }

    /**
     * @param useRemoteClient true if the remote client should be used
     */
    public void setUseRemoteClient(boolean useRemoteClient) {
        this.useRemoteClient = useRemoteClient;
    }
}
