/*
 * Abstract base for TFS commands that run as scripts. Static tables build, for each command name,
 * a script path under scripts/tfs, a script source and script metadata; each subclass passes one
 * metadata entry to the constructor. Instances hold the shared settings: server URL, server path,
 * command path, work directory, TFS version and a UTC date format. Paths held as VString are
 * turned into strings only when a getResolved method is called.
 */
package com.torrotix.vcsdriver3.tfs;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TimeZone;

/**
 * Base command for all tfs commands
 */
public abstract class TfsCommand extends ScriptedShellCommand {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Z letter handles a numeric offset such as +0000. In CRAZY_UTC_DATE_FORMAT the Z is
	 * quoted and matched as plain text, so that format depends entirely on its time zone setting.
	 */
	public static final String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
	public static final String CRAZY_UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss 'Z'";
	
	private static final String SCRIPT_DIR = "scripts/tfs";
	/**
	 * Most scripts use this extension and SCRIPT_TYPE; map-module uses groovy for both instead.
	 */
	private static final String SCRIPT_EXT = "bsh";//default uc3 script language
	private static final String SCRIPT_TYPE = "beanshell";//default uc3 script language
	public static final String TFS_VERSION_2005 = "2005";//default version
	public static final String TFS_VERSION_2008 = "2008";
	/**
	 * Used as the initial value of tfsVersion; commands report 2005 until setTfsVersion is called.
	 */
	public static final String TFS_VERSION_DEFAULT = TFS_VERSION_2005;
	
	//Command Names
	public static final String CLEANUP_COMMAND = "cleanup";
	public static final String CREATE_WORKSPACE_COMMAND = "create-workspace";
	public static final String DELETE_WORKSPACE_COMMAND = "delete-workspace";
	public static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";
	public static final String COMMIT_WORKSPACE_COMMAND = "commit-workspace";
	public static final String GET_CHANGELOG_COMMAND = "get-changelog";
	public static final String GET_USERS_COMMAND = "get-users";
	public static final String LABEL_COMMAND = "label";
	public static final String MAP_MODULE_COMMAND = "map-module";
	public static final String REMOTE_LABEL_COMMAND = "remote-label";
	public static final String PREPARE_FILE_FOR_EDIT_COMMAND = "prepare-file-for-edit";
	public static final String UPDATE_WORKSPACE_COMMAND = "update-workspace";
    
	//Scripts
	private static final String CLEANUP_SCRIPT = SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;
	/**
	 * Each path is built as directory/name.extension; for example, create-workspace gives
	 * "scripts/tfs/create-workspace.bsh".
	 */
	private static final String CREATE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + CREATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
	private static final String DELETE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + DELETE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
	private static final String POPULATE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + POPULATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
	private static final String COMMIT_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + COMMIT_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
	private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
	private static final String GET_USERS_SCRIPT = SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
	private static final String LABEL_SCRIPT = SCRIPT_DIR + "/" + LABEL_COMMAND + "." + SCRIPT_EXT;
	/**
	 * This is the only script with a groovy extension, and it matches the groovy script type in
	 * MAP_MODULE_META_DATA; changing one requires changing the other.
	 */
	private static final String MAP_MODULE_SCRIPT = SCRIPT_DIR + "/" + MAP_MODULE_COMMAND + "." + "groovy";
	private static final String REMOTE_LABEL_SCRIPT = SCRIPT_DIR + "/" + REMOTE_LABEL_COMMAND + "." + SCRIPT_EXT;
	private static final String PREPARE_FILE_FOR_EDIT_SCRIPT = SCRIPT_DIR + "/" + PREPARE_FILE_FOR_EDIT_COMMAND + "." + SCRIPT_EXT;
	private static final String UPDATE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + UPDATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;

	//source
	private static final ScriptSource CLEANUP_SOURCE = new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
	/**
	 * One static source per script, created when the class is initialized and shared by every
	 * instance.
	 */
	private static final ScriptSource CREATE_WORKSPACE_SOURCE = new ScriptSourceImplClassLoader(CREATE_WORKSPACE_SCRIPT);
	private static final ScriptSource DELETE_WORKSPACE_SOURCE = new ScriptSourceImplClassLoader(DELETE_WORKSPACE_SCRIPT);
	private static final ScriptSource POPULATE_WORKSPACE_SOURCE = new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);
	private static final ScriptSource COMMIT_WORKSPACE_SOURCE = new ScriptSourceImplClassLoader(COMMIT_WORKSPACE_SCRIPT);
	private static final ScriptSource GET_CHANGELOG_SOURCE = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
	private static final ScriptSource GET_USERS_SOURCE = new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
	private static final ScriptSource LABEL_SOURCE = new ScriptSourceImplClassLoader(LABEL_SCRIPT);
	private static final ScriptSource MAP_MODULE_SOURCE = new ScriptSourceImplClassLoader(MAP_MODULE_SCRIPT);
	private static final ScriptSource REMOTE_LABEL_SOURCE = new ScriptSourceImplClassLoader(REMOTE_LABEL_SCRIPT);
	private static final ScriptSource PREPARE_FILE_FOR_EDIT_SOURCE = new ScriptSourceImplClassLoader(PREPARE_FILE_FOR_EDIT_SCRIPT);
	private static final ScriptSource UPDATE_WORKSPACE_SOURCE = new ScriptSourceImplClassLoader(UPDATE_WORKSPACE_SCRIPT);
	
	//Metadata
	protected static final ScriptMetaData CLEANUP_META_DATA = new ScriptMetaData(CLEANUP_COMMAND, CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);
	/**
	 * Each metadata entry combines the command name, script path, script type and source. These
	 * entries are protected so that a subclass constructor can pass one to super, as the cleanup
	 * command does with CLEANUP_META_DATA.
	 */
	protected static final ScriptMetaData CREATE_WORKSPACE_META_DATA = new ScriptMetaData(CREATE_WORKSPACE_COMMAND, CREATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, CREATE_WORKSPACE_SOURCE);
	protected static final ScriptMetaData DELETE_WORKSPACE_META_DATA = new ScriptMetaData(DELETE_WORKSPACE_COMMAND, DELETE_WORKSPACE_SCRIPT, SCRIPT_TYPE, DELETE_WORKSPACE_SOURCE);
	protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA = new ScriptMetaData(POPULATE_WORKSPACE_COMMAND, POPULATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, POPULATE_WORKSPACE_SOURCE);	
	protected static final ScriptMetaData COMMIT_WORKSPACE_META_DATA = new ScriptMetaData(COMMIT_WORKSPACE_COMMAND, COMMIT_WORKSPACE_SCRIPT, SCRIPT_TYPE, COMMIT_WORKSPACE_SOURCE);
	protected static final ScriptMetaData GET_CHANGELOG_META_DATA = new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
	protected static final ScriptMetaData GET_USERS_META_DATA = new ScriptMetaData(GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
	protected static final ScriptMetaData LABEL_META_DATA = new ScriptMetaData(LABEL_COMMAND, LABEL_SCRIPT, SCRIPT_TYPE, LABEL_SOURCE);
	protected static final ScriptMetaData MAP_MODULE_META_DATA = new ScriptMetaData(MAP_MODULE_COMMAND, MAP_MODULE_SCRIPT, "groovy", MAP_MODULE_SOURCE);
	protected static final ScriptMetaData REMOTE_LABEL_META_DATA = new ScriptMetaData(REMOTE_LABEL_COMMAND, REMOTE_LABEL_SCRIPT, SCRIPT_TYPE, REMOTE_LABEL_SOURCE);
	protected static final ScriptMetaData PREPARE_FILE_FOR_EDIT_META_DATA = new ScriptMetaData(PREPARE_FILE_FOR_EDIT_COMMAND, PREPARE_FILE_FOR_EDIT_SCRIPT, SCRIPT_TYPE, PREPARE_FILE_FOR_EDIT_SOURCE);
	protected static final ScriptMetaData UPDATE_WORKSPACE_META_DATA = new ScriptMetaData(UPDATE_WORKSPACE_COMMAND, UPDATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, UPDATE_WORKSPACE_SOURCE);
	
	
	//uc3 properties
	private String serverUrl;
	/**
	 * Held as a VString so its value is resolved only when getResolvedServerPath is called.
	 */
	private VString serverPath;
	private VString commandPath;
	private Path workDir;
	private String tfsVersion = TFS_VERSION_DEFAULT;
	/**
	 * Created per instance and given the UTC zone in the constructor. The changelog subclass
	 * replaces it after super returns, so it has to set its own zone again.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat(UTC_DATE_FORMAT);
	
	
    public TfsCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
        // Without this line, SimpleDateFormat would use the JVM default zone, and both formatting
        // and parsing with the Z pattern would follow local time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    
	/**
	 * @return the commandPath
	 */
	public String getResolvedCommandPath() {
		// Returns null when no command path is set; otherwise returns the VString's own resolved
		// string.
		String resolved = null;
		if (commandPath != null) {
			resolved = commandPath.getResolvedStr();
		}
		return resolved;
	}
	/**
	 * @return the serverUrl
	 */
	public String getServerUrl() {
		return serverUrl;
	}
	
	/**
	 * @param serverUrl the serverUrl to set
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	/**
	 * @return the serverPath
	 */
	public VString getServerPath() {
		return serverPath;
	}
	
	/**
	 * @return the serverPath
	 */
	public String getResolvedServerPath() {
		return resolve(serverPath);
	}
	
	/**
	 * @param serverPath the serverPath to set
	 */
	public void setServerPath(VString serverPath) {
		this.serverPath = serverPath;
	}
	
	/**
	 * @param serverPath the serverPath to set
	 */
	public void setServerPath(String serverPath) {
		// Wraps the plain text in a new VString, replacing any earlier value, so the text is
		// resolved only on a later getResolved call.
		setServerPath(new VString(serverPath));
	}
	
	/**
	 * @return the commandPath
	 */
	public VString getCommandPath() {
		return commandPath;
	}
	
	/**
	 * @param commandPath the commandPath to set
	 */
	public void setCommandPath(VString commandPath) {
		this.commandPath = commandPath;
	}
	
	/**
	 * @return the workspacePath
	 */
	public Path getWorkDir() {
		return workDir;
	}
	
	/**
	 * @param workspacePath the workspacePath to set
	 */
	public void setWorkDir(Path workspacePath) {
		// The parameter is named workspacePath, but the value is stored as the work directory.
		this.workDir = workspacePath;
	}
	
	/**
	 * @return the version
	 */
	public String getTfsVersion() {
		return tfsVersion;
	}
	
	/**
	 * @param version the version to set
	 */
	public void setTfsVersion(String version) {
		this.tfsVersion = version;
	}


	/**
	 * @return the dateFormat
	 */
	public DateFormat getDateFormat() {
		// Returns the live instance, so any change made to it, such as a new time zone, affects
		// this command.
		return dateFormat;
	}


	/**
	 * @param dateFormat the dateFormat to set
	 */
	public void setDateFormat(DateFormat dateFormat) {
		// The replacement is used as given; unlike the constructor's format, this method does not
		// set the UTC zone on it.
		this.dateFormat = dateFormat;
	}
	
}
