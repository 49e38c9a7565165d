/*
 * Base for Git operations that run as scripted shell commands. Each subclass hands one of the
 * protected ScriptMetaData constants to the constructor, and that constant binds the command to
 * one Groovy script under scripts/git. Every script path is built as directory + '/' + command +
 * '.' + extension; for example, PULL_COMMAND gives "scripts/git/pull.groovy". An instance also
 * carries the repository URL and a command path as VString values, resolved on demand, and an
 * optional working directory. Subclasses only add the settings their own script needs.
 */
package com.torrotix.vcsdriver3.git;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

abstract public class GitCommand extends ScriptedShellCommand {
    private static final long serialVersionUID = 1L;
    
    /**
     * Resource directory shared by every script path below, so all scripts must sit side by side
     * in it.
     */
    private static final String SCRIPT_DIR = "scripts/git";
    private static final String SCRIPT_EXT = "groovy";
    /**
     * Equal to SCRIPT_EXT but used differently: this value goes to ScriptMetaData as the script
     * type, while SCRIPT_EXT only forms the file name.
     */
    private static final String SCRIPT_TYPE = "groovy";

    /**
     * Each command name is used twice: as the script's base file name and as the name given to
     * ScriptMetaData. Renaming one therefore renames the expected script file too.
     */
    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String CLONE_COMMAND = "clone-repo";
    private static final String CHECKOUT_COMMAND = "checkout";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_REVISION_COMMAND = "get-revision";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String PULL_COMMAND = "pull";
    private static final String PUSH_COMMAND = "push";

    private static final String TAG_COMMAND = "tag";


    /**
     * String + char concatenation works here because the left operand is already a String; the
     * result is "scripts/git/cleanup.groovy".
     */
    private static final String CLEANUP_SCRIPT = 
        SCRIPT_DIR + '/' + CLEANUP_COMMAND + '.' + SCRIPT_EXT;
    
    private static final String CLONE_SCRIPT = 
        SCRIPT_DIR + '/' + CLONE_COMMAND + '.' + SCRIPT_EXT;

    private static final String CHECKOUT_SCRIPT = 
        SCRIPT_DIR + '/' + CHECKOUT_COMMAND + '.' + SCRIPT_EXT;

    private static final String GET_CHANGELOG_SCRIPT = 
        SCRIPT_DIR + '/' + GET_CHANGELOG_COMMAND + '.' + SCRIPT_EXT;

    private static final String GET_REVISION_SCRIPT = 
        SCRIPT_DIR + '/' + GET_REVISION_COMMAND + '.' + SCRIPT_EXT;
    
    private static final String GET_USERS_SCRIPT = 
        SCRIPT_DIR + '/' + GET_USERS_COMMAND + '.' + SCRIPT_EXT;
    
    private static final String PULL_SCRIPT = 
        SCRIPT_DIR + '/' + PULL_COMMAND + '.' + SCRIPT_EXT;
    
    private static final String PUSH_SCRIPT = 
        SCRIPT_DIR + '/' + PUSH_COMMAND + '.' + SCRIPT_EXT;

    private static final String TAG_SCRIPT = 
        SCRIPT_DIR + '/' + TAG_COMMAND + '.' + SCRIPT_EXT;

    
    
    /**
     * Static, so each script source is created once at class initialisation and shared by all
     * commands of every subclass.
     */
    private static final ScriptSource CLEANUP_SOURCE = 
        new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);

    private static final ScriptSource CLONE_SOURCE = 
        new ScriptSourceImplClassLoader(CLONE_SCRIPT);

    private static final ScriptSource CHECKOUT_SOURCE = 
        new ScriptSourceImplClassLoader(CHECKOUT_SCRIPT);
    
    private static final ScriptSource GET_CHANGELOG_SOURCE = 
        new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    
    private static final ScriptSource GET_REVISION_SOURCE = 
        new ScriptSourceImplClassLoader(GET_REVISION_SCRIPT);
    
    private static final ScriptSource GET_USERS_SOURCE = 
        new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    
    private static final ScriptSource PULL_SOURCE = 
        new ScriptSourceImplClassLoader(PULL_SCRIPT);
    
    private static final ScriptSource PUSH_SOURCE = 
        new ScriptSourceImplClassLoader(PUSH_SCRIPT);

    private static final ScriptSource TAG_SOURCE = 
        new ScriptSourceImplClassLoader(TAG_SCRIPT);

    
    
    /**
     * Protected so subclasses can pick their script in the super call; each bundles name, path,
     * type and source for one command.
     */
    protected static final ScriptMetaData CLEANUP_META_DATA = 
        new ScriptMetaData(
            CLEANUP_COMMAND, CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);
    
    protected static final ScriptMetaData CLONE_META_DATA = 
        new ScriptMetaData(
            CLONE_COMMAND, CLONE_SCRIPT, SCRIPT_TYPE, CLONE_SOURCE);

    protected static final ScriptMetaData CHECKOUT_META_DATA = 
        new ScriptMetaData(
            CHECKOUT_COMMAND, CHECKOUT_SCRIPT, SCRIPT_TYPE, CHECKOUT_SOURCE);

    protected static final ScriptMetaData GET_CHANGELOG_META_DATA = 
        new ScriptMetaData(
            GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, 
              GET_CHANGELOG_SOURCE);
  
    protected static final ScriptMetaData GET_REVISION_META_DATA = 
        new ScriptMetaData(
            GET_REVISION_COMMAND, GET_REVISION_SCRIPT, SCRIPT_TYPE, 
              GET_REVISION_SOURCE);
    
    protected static final ScriptMetaData GET_USERS_META_DATA = 
        new ScriptMetaData(
            GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, 
            GET_USERS_SOURCE);
    
    protected static final ScriptMetaData PULL_META_DATA = 
        new ScriptMetaData(
            PULL_COMMAND, PULL_SCRIPT, SCRIPT_TYPE, 
            PULL_SOURCE);
    
    protected static final ScriptMetaData PUSH_META_DATA = 
        new ScriptMetaData(
            PUSH_COMMAND, PUSH_SCRIPT, SCRIPT_TYPE, 
            PUSH_SOURCE);
    
    protected static final ScriptMetaData TAG_META_DATA = 
        new ScriptMetaData(
            TAG_COMMAND, TAG_SCRIPT, SCRIPT_TYPE, 
            TAG_SOURCE);
    

    /**
     * Kept unresolved; getResolvedRepoUrl resolves it on each call rather than caching the result.
     */
    private VString repoUrl;
    private VString commandPath;
    /**
     * Null until setWorkDir is called; nothing in this class supplies a default directory.
     */
    private Path workDir = null;

    /**
     * The metadata fixes which script this instance runs; the secure values go unchanged to the
     * superclass.
     */
    public GitCommand(Set<String> secureValues, 
            ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    public VString getRepoUrl() {
        return repoUrl;
    }

    /**
     * Returns null when no URL has been set; otherwise returns the VString's resolved text.
     */
    public String getResolvedRepoUrl() {
        String result = null;

        if (getRepoUrl() != null) {
            result = getRepoUrl().getResolvedStr();
        }

        return result;
    }

    public void setRepoUrl(VString repoUrl) {
        this.repoUrl = repoUrl;
    }

    /**
     * Wraps the plain string in a new VString, so it resolves the same way as one set through the
     * other overload.
     */
    public void setRepoUrl(String repoUrl) {
        this.repoUrl = new VString(repoUrl);
    }

    public VString getCommandPath() {
        return commandPath;
    }

    /**
     * Same null-or-resolved rule as getResolvedRepoUrl, applied to the command path.
     */
    public String getResolvedCommandPath() {
        String resolved = null;
        if (getCommandPath() != null) {
            resolved = getCommandPath().getResolvedStr();
        }
        return resolved;
    }

    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }

    public void setCommandPath(String commandPath) {
        this.commandPath = new VString(commandPath);
    }

    public Path getWorkDir() {
        return workDir;
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }
}
