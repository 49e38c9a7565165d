package com.torrotix.vcsdriver3.file;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Base class for file Commands.
 */
public abstract class FileCommand extends ScriptedShellCommand {
    /** Used in serialization */
    private static final long serialVersionUID = -2851906054327725298L;

    /** The directory containing file scripts */
    private static final String SCRIPT_DIR = "scripts/file";

    /** The file scripts' file extension */
    private static final String SCRIPT_EXT = "bsh";

    /** The file scripts' script type */
    private static final String SCRIPT_TYPE = "beanshell";

    /** The get-changelog command */
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";

    /** The path to the get-changelog script */
    private static final String GET_CHANGELOG_SCRIPT =
            SCRIPT_DIR
            + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;

    /** The script source for the get-changelog script */
    private static final ScriptSource GET_CHANGELOG_SOURCE =
            new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);

    /** The meta data for the get-changelog command */
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA =
            new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT,
                    SCRIPT_TYPE, GET_CHANGELOG_SOURCE);

    /** The working directory */
    private Path workDir;

    /**
     * Creates a new FileCommand.
     *
     * @param secrets
     *            Values that should be secured in transcripts, etc.
     */
    public FileCommand(Set<String> secrets, ScriptMetaData scriptMetaData) {
        // A subclass supplies its script meta data. The get-changelog one points at
        // "scripts/file/get-changelog.bsh", which is loaded through the class loader.
        super(secrets, scriptMetaData);
        // Stays null until setWorkDir is called.
        workDir = null;
    }

    /**
     * Sets the working directory.
     *
     * @param workDir
     *            The working directory
     */
    public void setWorkDir(Path workDir) {
        // Must be set before FileChangelogXmlFormatter.startChangelog, which reads this path's
        // string as the repository id.
        this.workDir = workDir;
    }

    /**
     * Gets the working directory.
     *
     * @return The working directory
     */
    public Path getWorkDir() {
        return this.workDir;
    }
}
