/*
 * Gives the scripted shell base the metadata of one tracker script and holds the connection
 * settings for that command. Script paths follow the pattern directory, slash, command name, dot,
 * bsh, so issue-details resolves to scripts/tracker/issue-details.bsh. Each path is wrapped in a
 * class-loader script source. Subclasses pick one of four protected metadata constants and pass it
 * to the constructor. The class is concrete, so it can also be built directly with any metadata.
 */
package com.torrotix.bugdriver3.tracker;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * TrackerCommand is representative of all scripted tracker commands.
 */
public class TrackerCommand extends ScriptedShellCommand {

    private static final long serialVersionUID = -1257153953023289885L;

    private static final String SCRIPT_DIR = "scripts/tracker";
    
    private static final String SCRIPT_EXT = "bsh";
    /**
     * The metadata type is beanshell while the file extension is bsh, so the two must stay
     * separate values.
     */
    private static final String SCRIPT_TYPE = "beanshell";
    
    private static final String ADD_COMMENT_COMMAND = "add-comment";
    private static final String ISSUE_DETAILS_COMMAND = "issue-details";
    private static final String QUERY_FOR_REVISIONS_COMMAND = "query-for-revisions";
    private static final String UPDATE_ISSUE_COMMAND = "update-issue";
    
    private static final String ADD_COMMENT_SCRIPT = SCRIPT_DIR + "/" + ADD_COMMENT_COMMAND + "." + SCRIPT_EXT;
    private static final String ISSUE_DETAILS_SCRIPT = SCRIPT_DIR + "/" + ISSUE_DETAILS_COMMAND + "." + SCRIPT_EXT;
    private static final String QUERY_FOR_REVISIONS_SCRIPT = SCRIPT_DIR + "/" + QUERY_FOR_REVISIONS_COMMAND + "." + SCRIPT_EXT;
    private static final String UPDATE_ISSUE_SCRIPT = SCRIPT_DIR + "/" + UPDATE_ISSUE_COMMAND + "." + SCRIPT_EXT;
    
    private static final ScriptSource ADD_COMMENT_SOURCE = new ScriptSourceImplClassLoader(ADD_COMMENT_SCRIPT);
    private static final ScriptSource ISSUE_DETAILS_SOURCE = new ScriptSourceImplClassLoader(ISSUE_DETAILS_SCRIPT);
    private static final ScriptSource QUERY_FOR_REVISIONS_SOURCE = new ScriptSourceImplClassLoader(QUERY_FOR_REVISIONS_SCRIPT);
    private static final ScriptSource UPDATE_ISSUE_SOURCE = new ScriptSourceImplClassLoader(UPDATE_ISSUE_SCRIPT);
    
    /**
     * These constants are static, so every instance of a subclass shares the same descriptor and
     * script source.
     */
    protected static final ScriptMetaData ADD_COMMENT_META_DATA =
            new ScriptMetaData(ADD_COMMENT_COMMAND, ADD_COMMENT_SCRIPT, SCRIPT_TYPE, ADD_COMMENT_SOURCE);
    protected static final ScriptMetaData ISSUE_DETAILS_META_DATA =
            new ScriptMetaData(ISSUE_DETAILS_COMMAND, ISSUE_DETAILS_SCRIPT, SCRIPT_TYPE, ISSUE_DETAILS_SOURCE);
    protected static final ScriptMetaData QUERY_FOR_REVISIONS_META_DATA =
            new ScriptMetaData(QUERY_FOR_REVISIONS_COMMAND, QUERY_FOR_REVISIONS_SCRIPT, SCRIPT_TYPE, QUERY_FOR_REVISIONS_SOURCE);
    protected static final ScriptMetaData UPDATE_ISSUE_META_DATA =
            new ScriptMetaData(UPDATE_ISSUE_COMMAND, UPDATE_ISSUE_SCRIPT, SCRIPT_TYPE, UPDATE_ISSUE_SOURCE);
    
    /**
     * Username, password, project and server name start null and are set only through the setters
     * below; nothing in this class checks them.
     */
    private String username;
    private String password;
    private String projectName;
    private String serverName;
    
    
    /**
     * The secure value set and the metadata go straight to the scripted shell base; this class
     * keeps no copy of either.
     */
    public TrackerCommand(Set<String> secureValues,
            ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
