/*
 * Holds the Bugzilla connection settings (server URL, user name, password and a certificate-check
 * switch) for scripted shell commands that run Beanshell scripts bundled under scripts/bugzilla.
 * Each script gets a ScriptMetaData built from its command name, its resource path and the
 * beanshell type, and a subclass passes one of these to the constructor, as
 * BugzillaGetBugDetailsCommand does with BUG_DETAILS_META_DATA.
 */
package com.torrotix.bugdriver3.bugzilla;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Wraps all Bugzilla Beanshell scripts into a single command.
 * 
 */
public class BugzillaCommand extends ScriptedShellCommand {
    
    // Family serializable id
    private static final long serialVersionUID = 8261153064567830704L;

    // Script file extension and type and path
    private static final String SCRIPT_DIR = "scripts/bugzilla";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";
    
    // Commands
    private static final String ADD_COMMENT_COMMAND = "add-comment";
    private static final String BUG_DETAILS_COMMAND = "bug-details";
    private static final String CREATE_BUG_COMMAND = "create-bug";
    private static final String RESOLVE_BUG_COMMAND = "resolve-bug";
    
    // The scripts
    private static final String ADD_COMMENT_SCRIPT = SCRIPT_DIR + "/" + ADD_COMMENT_COMMAND + "." + SCRIPT_EXT;
    /**
     * Each path has the form SCRIPT_DIR/command.SCRIPT_EXT; for example ADD_COMMENT_SCRIPT is
     * "scripts/bugzilla/add-comment.bsh".
     */
    private static final String BUG_DETAILS_SCRIPT = SCRIPT_DIR + "/" + BUG_DETAILS_COMMAND + "." + SCRIPT_EXT;
    private static final String CREATE_BUG_SCRIPT = SCRIPT_DIR + "/" + CREATE_BUG_COMMAND + "." + SCRIPT_EXT;
    private static final String RESOLVE_BUG_SCRIPT = SCRIPT_DIR + "/" + RESOLVE_BUG_COMMAND + "." + SCRIPT_EXT;
    
    // The script sources
    private static final ScriptSource ADD_COMMENT_SOURCE = new ScriptSourceImplClassLoader(ADD_COMMENT_SCRIPT);
    /**
     * Built once when the class is initialised and shared by every instance.
     */
    private static final ScriptSource BUG_DETAILS_SOURCE = new ScriptSourceImplClassLoader(BUG_DETAILS_SCRIPT);
    private static final ScriptSource CREATE_BUG_SOURCE = new ScriptSourceImplClassLoader(CREATE_BUG_SCRIPT);
    private static final ScriptSource RESOLVE_BUG_SOURCE = new ScriptSourceImplClassLoader(RESOLVE_BUG_SCRIPT);
    
    // The script metadatas
    protected static final ScriptMetaData ADD_COMMENT_META_DATA 
        = new ScriptMetaData(ADD_COMMENT_COMMAND, ADD_COMMENT_SCRIPT, SCRIPT_TYPE, ADD_COMMENT_SOURCE);
    /**
     * Protected so subclasses can pick their script; the command name appears both as the first
     * argument and inside the path.
     */
    protected static final ScriptMetaData BUG_DETAILS_META_DATA 
        = new ScriptMetaData(BUG_DETAILS_COMMAND, BUG_DETAILS_SCRIPT, SCRIPT_TYPE, BUG_DETAILS_SOURCE);
    protected static final ScriptMetaData CREATE_BUG_META_DATA 
        = new ScriptMetaData(CREATE_BUG_COMMAND, CREATE_BUG_SCRIPT, SCRIPT_TYPE, CREATE_BUG_SOURCE);
    protected static final ScriptMetaData RESOLVE_BUG_META_DATA 
        = new ScriptMetaData(RESOLVE_BUG_COMMAND, RESOLVE_BUG_SCRIPT, SCRIPT_TYPE, RESOLVE_BUG_SOURCE);
    
    // The parameters
    private String serverUrl;
    private String username;
    private String password;
    
    /**
     * Starts false and changes only through setNoCheckCertificate.
     */
    private boolean noCheckCertificate = false;
    
    /**
     * Both arguments go unchanged to ScriptedShellCommand; the connection fields start null and
     * are filled only through the setters.
     */
    public BugzillaCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    
    /**
     * @param bugzillaPassword the password to set
     */
    public void setPassword(String bugzillaPassword) {
        // Stored as given, with no copy or masking.
        this.password = bugzillaPassword;
    }

    
    /**
     * @return the serverUrl
     */
    public String getServerUrl() {
        return serverUrl;
    }

    
    /**
     * @param bugzillaUrl the serverUrl to set
     */
    public void setServerUrl(String bugzillaUrl) {
        this.serverUrl = bugzillaUrl;
    }

    
    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    
    /**
     * @param bugzillaUser the username to set
     */
    public void setUsername(String bugzillaUser) {
        this.username = bugzillaUser;
    }


    /**
     * @return the noCheckCertificate
     */
    public boolean isNoCheckCertificate() {
        return noCheckCertificate;
    }


    /**
     * @param noCheckCertificate the noCheckCertificate to set
     */
    public void setNoCheckCertificate(boolean noCheckCertificate) {
        this.noCheckCertificate = noCheckCertificate;
    }
}
