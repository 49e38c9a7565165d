package com.torrotix.vcsdriver3.starteam;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Base of the StarTeam commands: the settings of the connection to a view and the folder
 * in it that the scripts pass to the StarTeam programs.
 */
public abstract class StarTeamCommand extends ScriptedShellCommand {
    
    
    /**
     * UID for serialization.
     */
    private static final long serialVersionUID = 1L;
    
    private static final String SCRIPT_DIR = "scripts/starteam";
    
    private static final String SCRIPT_EXT = "bsh";
    
    private static final String SCRIPT_TYPE = "beanshell";
    
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    
    private static final ScriptSource GET_CHANGELOG_SOURCE = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA =
        new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    
    /**
     * The StarTeam server's host name.
     */
    private String serverName = null;
    
    /**
     * The StarTeam server's port.
     */
    private int serverPort = 49201;
    
    private String userName = null;
    
    private String password = null;
    
    private String projectName = null;
    
    private String viewName = null;
    
    /**
     * The path of the folder in the view, from its root folder.
     */
    private String folderPath = null;
    
    
    public StarTeamCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }
    
    
    public String getServerName() {
        return serverName;
    }
    
    
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    
    
    public int getServerPort() {
        return serverPort;
    }
    
    
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }
    
    
    public String getUserName() {
        return userName;
    }
    
    
    public void setUserName(String userName) {
        this.userName = userName;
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
    
    
    public String getViewName() {
        return viewName;
    }
    
    
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
    
    
    public String getFolderPath() {
        return folderPath;
    }
    
    
    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
