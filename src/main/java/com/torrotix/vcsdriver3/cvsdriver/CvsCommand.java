/*
 * Gives every CVS script command a shared base. Once, when the class is first loaded, it builds a
 * script path, a script source and a ScriptMetaData for each of ten CVS operations. A subclass
 * picks its operation by passing one of the protected META_DATA constants to the constructor,
 * which forwards it with the secure values to ScriptedShellCommand. Callers then fill in the
 * repository root, password, command path, rsh value, working directory and options through the
 * setters. This class requires none of them, and all start as null.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public abstract class CvsCommand extends ScriptedShellCommand {
    private static final long serialVersionUID = -3625130841187448157L;
    
    /**
     * Directory prefix of every script path. It has no trailing slash because the path expressions
     * below add one.
     */
    private static final String SCRIPT_DIR = "scripts/cvsdriver";
    
    private static final String SCRIPT_EXT = "bsh";
    
    private static final String SCRIPT_TYPE = "beanshell";

    /**
     * Operation names. Each is used twice: as the name given to ScriptMetaData and as the base
     * name of its script file, so renaming one also changes the file its script path points to.
     */
    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";
    private static final String COMMIT_WORKSPACE_COMMAND = "commit-workspace";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";
    private static final String REMOTE_LABEL_COMMAND = "remote-label";
    private static final String PREPARE_FILE_FOR_EDIT_COMMAND = "prepare-file-for-edit";
    private static final String UPDATE_WORKSPACE_COMMAND = "update-workspace";
    private static final String LOGIN_COMMAND = "login";
    
    /**
     * Script paths follow DIR/name.ext, so CLEANUP_SCRIPT is "scripts/cvsdriver" + "/" + "cleanup"
     * + "." + "bsh" = "scripts/cvsdriver/cleanup.bsh". These are compile-time constants, so their
     * position among the fields does not matter.
     */
    private static final String CLEANUP_SCRIPT = SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;
    private static final String POPULATE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + POPULATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String COMMIT_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + COMMIT_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT = SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT = SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;
    private static final String REMOTE_LABEL_SCRIPT = SCRIPT_DIR + "/" + REMOTE_LABEL_COMMAND + "." + SCRIPT_EXT;
    private static final String PREPARE_FILE_FOR_EDIT_SCRIPT = SCRIPT_DIR + "/" + PREPARE_FILE_FOR_EDIT_COMMAND + "." + SCRIPT_EXT;
    private static final String UPDATE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + UPDATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String LOGIN_SCRIPT = SCRIPT_DIR + "/" + LOGIN_COMMAND + "." + SCRIPT_EXT;
    
    /**
     * One ScriptSource per script path, built once when the class is initialised and shared by
     * every instance of every subclass. Unlike the strings above, these are not compile-time
     * constants, so they must stay above the META_DATA fields that read them. If moved below,
     * those fields would be built with a null source.
     */
    private static final ScriptSource CLEANUP_SOURCE = 
        new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource POPULATE_WORKSPACE_SOURCE = 
        new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);
    private static final ScriptSource COMMIT_WORKSPACE_SOURCE = 
        new ScriptSourceImplClassLoader(COMMIT_WORKSPACE_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE = 
        new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE = 
        new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE = 
        new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource REMOTE_LABEL_SOURCE = 
        new ScriptSourceImplClassLoader(REMOTE_LABEL_SCRIPT);
    private static final ScriptSource PREPARE_FILE_FOR_EDIT_SOURCE = 
        new ScriptSourceImplClassLoader(PREPARE_FILE_FOR_EDIT_SCRIPT);
    private static final ScriptSource UPDATE_WORKSPACE_SOURCE =
        new ScriptSourceImplClassLoader(UPDATE_WORKSPACE_SCRIPT);
    private static final ScriptSource LOGIN_SOURCE =
        new ScriptSourceImplClassLoader(LOGIN_SCRIPT);
    
    /**
     * Each descriptor bundles the operation name, script path, script type and source. A subclass
     * hands exactly one of them to the constructor to choose the script it runs.
     */
    protected static final ScriptMetaData CLEANUP_META_DATA = 
        new ScriptMetaData(CLEANUP_COMMAND, CLEANUP_SCRIPT, 
                SCRIPT_TYPE, CLEANUP_SOURCE);
    protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA = 
        new ScriptMetaData(POPULATE_WORKSPACE_COMMAND, POPULATE_WORKSPACE_SCRIPT, 
                SCRIPT_TYPE, POPULATE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData COMMIT_WORKSPACE_META_DATA = 
        new ScriptMetaData(COMMIT_WORKSPACE_COMMAND, COMMIT_WORKSPACE_SCRIPT, 
                SCRIPT_TYPE, COMMIT_WORKSPACE_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA = 
        new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, 
                SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA = 
        new ScriptMetaData(GET_USERS_COMMAND, GET_USERS_SCRIPT, 
                SCRIPT_TYPE, GET_USERS_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA = 
        new ScriptMetaData(LABEL_VERSION_COMMAND, LABEL_VERSION_SCRIPT, 
                SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    protected static final ScriptMetaData REMOTE_LABEL_META_DATA = 
        new ScriptMetaData(REMOTE_LABEL_COMMAND, REMOTE_LABEL_SCRIPT, 
                SCRIPT_TYPE, REMOTE_LABEL_SOURCE);
    protected static final ScriptMetaData PREPARE_FILE_FOR_EDIT_META_DATA = 
        new ScriptMetaData(PREPARE_FILE_FOR_EDIT_COMMAND, 
                PREPARE_FILE_FOR_EDIT_SCRIPT, SCRIPT_TYPE, 
                PREPARE_FILE_FOR_EDIT_SOURCE);
    protected static final ScriptMetaData UPDATE_WORKSPACE_META_DATA = 
        new ScriptMetaData(UPDATE_WORKSPACE_COMMAND, 
                UPDATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, 
                UPDATE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData LOGIN_META_DATA = 
        new ScriptMetaData(LOGIN_COMMAND, 
                LOGIN_SCRIPT, SCRIPT_TYPE, 
                LOGIN_SOURCE);
    
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    private String cvsRoot = null;
    /**
     * getPassword returns this value unchanged. getMaskedPassword never reads it.
     */
    private String password = null;
    private VString commandPath = null;
    private VString cvsRsh = null;
    private Path workDir = null;
    private VString commandOptions = null;
   
    /**
     * secureValues and scriptMetaData go straight to ScriptedShellCommand; this class keeps no
     * reference to either.
     */
    public CvsCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }
    
    /**
     * Passes the root and the plain password to CvsPassword.removePasswordFromVariable and returns
     * its result. Either may still be null if its setter was never called.
     */
    public String getMaskedCvsRoot() {
        return CvsPassword.removePasswordFromVariable(getCvsRoot(), getPassword());
    }
    
    public String getCvsRoot() {
        return cvsRoot;
    }
    
    public void setCvsRoot(String cvsRoot) {
        this.cvsRoot = cvsRoot;
    }
    
    /**
     * Returns the same four asterisks whatever the password is, even null or empty, so its length
     * never shows. For "secret" it returns "****".
     */
    public String getMaskedPassword() {
        return "****";
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }
    
    public Path getWorkDir() {
        return workDir;
    }
    
    public VString getCommandPath() {
        return commandPath;
    }
    
    /**
     * Null when no command path was set, otherwise the VString's resolved string. No result is
     * cached here; each call asks the VString again.
     */
    public String getResolvedCommandPath() {
        String resolved = null;
        if (commandPath != null) {
            resolved = commandPath.getResolvedStr();
        }
        return resolved;
    }

    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }
    
    public VString getCvsRsh() {
        return cvsRsh;
    }
    
    /**
     * Same null rule as getResolvedCommandPath: with no rsh value set, it returns null rather than
     * an empty string.
     */
    public String getResolvedCvsRsh() {
        String resolved = null;
        if (cvsRsh != null) {
            resolved = cvsRsh.getResolvedStr();
        }
        return resolved;
    }

    public void setCvsRsh(VString cvsRsh) {
        this.cvsRsh = cvsRsh;
    }
    
    /**
     * Returned as set and unresolved. Unlike the command path and rsh, there is no resolved getter
     * for the options.
     */
    public VString getCommandOptions() {
        return commandOptions;
    }

    public void setCommandOptions(VString commandOptions) {
        this.commandOptions = commandOptions;
    }
    
}
