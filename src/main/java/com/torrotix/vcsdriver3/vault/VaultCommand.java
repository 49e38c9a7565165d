/*
 * Base for the Vault shell commands: each subclass passes one of the script meta data constants
 * here to choose the beanshell script it runs. Each constant bundles a command name, the script
 * path under scripts/vault, the script type and a ScriptSource for that path. The class also holds
 * the connection settings common to the scripts: tool path, working directory, host, credentials,
 * repository, repository path and SSL flag. Each string setting is a VString with a getter for the
 * raw value and a getResolved variant for the text.
 */
package com.torrotix.vcsdriver3.vault;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class VaultCommand
        extends ScriptedShellCommand {

    private static final long serialVersionUID = -7308742374518045477L;

    /**
     * Script paths are built as directory, slash, command name, dot and extension; for example,
     * the cleanup command gives "scripts/vault/cleanup.bsh".
     */
    private static final String SCRIPT_DIR = "scripts/vault";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";

    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_VERSION_COMMAND = "get-version";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";
    private static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";

    private static final String CLEANUP_SCRIPT =
            SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT =
            SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_VERSION_SCRIPT =
            SCRIPT_DIR + "/" + GET_VERSION_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT =
            SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT =
            SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;
    private static final String POPULATE_WORKSPACE_SCRIPT =
            SCRIPT_DIR + "/" + POPULATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;

    /**
     * One ScriptSource per script, created once when the class loads and shared by every command
     * instance.
     */
    private static final ScriptSource CLEANUP_SOURCE =
            new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE =
            new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_VERSION_SOURCE =
            new ScriptSourceImplClassLoader(GET_VERSION_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE =
            new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE =
            new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource POPULATE_WORKSPACE_SOURCE =
            new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);

    /**
     * Subclasses hand one of these to the constructor; the cleanup, changelog, version and label
     * commands each use their matching constant.
     */
    public static final ScriptMetaData CLEANUP_META_DATA =
            new ScriptMetaData(
                    CLEANUP_COMMAND,
                    CLEANUP_SCRIPT,
                    SCRIPT_TYPE,
                    CLEANUP_SOURCE);
    public static final ScriptMetaData GET_CHANGELOG_META_DATA =
            new ScriptMetaData(
                    GET_CHANGELOG_COMMAND,
                    GET_CHANGELOG_SCRIPT,
                    SCRIPT_TYPE,
                    GET_CHANGELOG_SOURCE);
    public static final ScriptMetaData GET_VERSION_META_DATA =
            new ScriptMetaData(
                    GET_VERSION_COMMAND,
                    GET_VERSION_SCRIPT,
                    SCRIPT_TYPE,
                    GET_VERSION_SOURCE);
    public static final ScriptMetaData GET_USERS_META_DATA =
            new ScriptMetaData(
                    GET_USERS_COMMAND,
                    GET_USERS_SCRIPT,
                    SCRIPT_TYPE,
                    GET_USERS_SOURCE);
    public static final ScriptMetaData LABEL_VERSION_META_DATA =
            new ScriptMetaData(
                    LABEL_VERSION_COMMAND,
                    LABEL_VERSION_SCRIPT,
                    SCRIPT_TYPE,
                    LABEL_VERSION_SOURCE);
    public static final ScriptMetaData POPULATE_WORKSPACE_META_DATA =
            new ScriptMetaData(
                    POPULATE_WORKSPACE_COMMAND,
                    POPULATE_WORKSPACE_SCRIPT,
                    SCRIPT_TYPE,
                    POPULATE_WORKSPACE_SOURCE);

    /**
     * The VString settings start as null until their setters are called.
     */
    private VString commandPath;

    /**
     * Null unless set.
     */
    private Path workDir = null;

    private VString host;

    private VString username;

    private VString password;
    
    private VString repository;
    
    private VString repositoryPath;
    
    /**
     * Defaults to false.
     */
    private boolean usingSSL;

    /**
     * secureValues holds values to be scrubbed from log data, such as a resolved password.
     */
    public VaultCommand(Set<String> secureValues,
            ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    public VString getCommandPath() {
        return this.commandPath;
    }

    /**
     * Returns null when no command path was set; otherwise the VString's resolved text. The other
     * getResolved methods follow the same null rule.
     */
    public String getResolvedCommandPath() {
        String resolved = null;

        if (this.commandPath != null) {
            resolved = this.commandPath.getResolvedStr();
        }

        return resolved;
    }

    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }

    public Path getWorkDir() {
        return this.workDir;
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }

    public VString getHost() {
        return this.host;
    }

    /**
     * The changelog formatter writes this resolved host as the repository id.
     */
    public String getResolvedHost() {
        String resolved = null;

        if (this.host != null) {
            resolved = this.host.getResolvedStr();
        }

        return resolved;
    }

    public void setHost(VString host) {
        this.host = host;
    }

    public VString getPassword() {
        return this.password;
    }

    /**
     * The returned text is the plain credential, so it should go into the secure values set rather
     * than into logs.
     */
    public String getResolvedPassword() {
        String resolved = null;

        if (this.password != null) {
            resolved = this.password.getResolvedStr();
        }

        return resolved;
    }

    public void setPassword(VString password) {
        this.password = password;
    }

    public VString getRepository() {
        return this.repository;
    }

    public String getResolvedRepository() {
        String resolved = null;

        if (this.repository != null) {
            resolved = this.repository.getResolvedStr();
        }

        return resolved;
    }

    public void setRepository(VString repository) {
        this.repository = repository;
    }

    public VString getUsername() {
        return this.username;
    }

    public String getResolvedUsername() {
        String resolved = null;

        if (this.username != null) {
            resolved = this.username.getResolvedStr();
        }

        return resolved;
    }

    public void setUsername(VString username) {
        this.username = username;
    }
    
    public VString getRepositoryPath() {
        return this.repositoryPath;
    }
    
    /**
     * Null when no repository path was set.
     */
    public String getResolvedRepositoryPath() {
        String resolved = null;
        
        if (this.repositoryPath != null) {
            resolved = this.repositoryPath.getResolvedStr();
        }
        
        return resolved;
    }
    
    public void setRepositoryPath(VString repositoryPath) {
        this.repositoryPath = repositoryPath;
    }
    
    /**
     * Only stored here; the flag has no effect inside this class.
     */
    public void setUsingSSL(boolean usingSSL) {
        this.usingSSL = usingSSL;
    }
    
    public boolean isUsingSSL() {
        return this.usingSSL;
    }
}
