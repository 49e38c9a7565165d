/*
 * Runs a plugin's bundled Groovy script. execute first gets the plugin's files from a cache
 * manager, using the server address, plugin id, version and hash set on the command. It then
 * converts the stored command and environment arguments into strings relative to the cache
 * directory. These are bound with the work directory, output streams and a result holder, and the
 * script content is evaluated. Through the result holder, the script can replace the return value
 * and supply the exit code. Once the cache has been obtained, it is released whether evaluation
 * succeeds or fails.
 */
package com.torrotix.command.plugin;

import com.torrotix.command.CommandException;
import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedCommandResultWrapper;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.commons.util.StringUtil;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.plugin.HttpConnectionSettings;
import com.torrotix.plugin.PluginCache;
import com.torrotix.plugin.PluginCacheManager;
import com.torrotix.plugin.PluginManagerFactory;
import com.torrotix.scripting.ScriptException;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpException;

public class RunPluginScriptCommand extends ScriptedShellCommand {
    private static final long serialVersionUID = -6084322301580468803L;

    private static final String SCRIPT_DIR = "scripts/plugin";
    private static final String SCRIPT_EXT = "groovy";
    private static final String SCRIPT_TYPE = "groovy";

    private static final String COMMAND = "run_plugin_script";

    /**
     * Resolves to scripts/plugin/run_plugin_script.groovy, loaded through the class loader and
     * described by the metadata passed to the superclass constructor.
     */
    private static final String COMMAND_SCRIPT = SCRIPT_DIR + "/" + COMMAND + "." + SCRIPT_EXT;
    private static final ScriptSource COMMAND_SCRIPT_SOURCE = new ScriptSourceImplClassLoader(COMMAND_SCRIPT);

    protected static final ScriptMetaData SCRIPT_META_DATA =
            new ScriptMetaData(COMMAND, COMMAND_SCRIPT, SCRIPT_TYPE, COMMAND_SCRIPT_SOURCE);

    private String serverAddress;

    private String pluginId;

    private Long pluginVersion;

    private String pluginHash;

    /**
     * The setters copy into these collections and the getters return read-only views, so later
     * changes to a caller's list or map do not reach the command.
     */
    private List<PluginArgument> commandArgs = new ArrayList<PluginArgument>();

    /**
     * Keys become the environment names the script sees; iteration order follows this HashMap.
     */
    private Map<String, PluginArgument> envArgs = new HashMap<String, PluginArgument>();

    /**
     * Passed to the script as it is; null unless set.
     */
    private Path workDir = null;

    public RunPluginScriptCommand(Set<String> secureValues) {
        super(secureValues, SCRIPT_META_DATA);
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }

    public Path getWorkDir() {
        return workDir;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public Long getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(Long pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public String getPluginHash() {
        return pluginHash;
    }

    public void setPluginHash(String pluginHash) {
        this.pluginHash = pluginHash;
    }

    public List<PluginArgument> getCommandArgs() {
        return Collections.unmodifiableList(commandArgs);
    }

    /**
     * Clears before copying, so each call replaces the earlier arguments instead of appending to
     * them.
     */
    public void setCommandArgs(List<PluginArgument> scriptArgs) {
        this.commandArgs.clear();
        this.commandArgs.addAll(scriptArgs);
    }

    public Map<String, PluginArgument> getEnvArgs() {
        return Collections.unmodifiableMap(envArgs);
    }

    public void setEnvArgs(Map<String, PluginArgument> envArgs) {
        this.envArgs.clear();
        this.envArgs.putAll(envArgs);
    }

    @Override
    public Object execute() throws CommandException {
        Object result = null;

        PluginCache pluginFiles;
        try {
            // A failure here happens before the try below, so there is no cache to release yet.
            pluginFiles = getPluginCache();
        } catch (Exception e) {
            throw new CommandException(e);
        }

        try {
            // The canonical cache directory is the base against which relative FILE and PATH
            // arguments are resolved.
            File pluginHome = pluginFiles.getCacheBase().getCanonicalFile();
            ScriptedCommandResultWrapper resultWrapper = new ScriptedCommandResultWrapper();

            Map<String, Object> bind = new HashMap<String, Object>();
            bind.put("workDir", getWorkDir());
            bind.put("pluginHome", pluginHome);
            // Conversion can throw IllegalArgumentException, which is not wrapped here but still
            // passes through the finally block that releases the cache.
            bind.put("commandArgs", resolveCommandArgs(pluginHome));
            bind.put("envArgs", resolvedEnvArgs(pluginHome));
            bind.put("out", getStandardOut());
            bind.put("err", getStandardErr());
            bind.put("command", this);
            bind.put("result", resultWrapper);

            // Only String-valued bindings go through the variable service; the argument list and
            // map are not Strings, so their elements are bound exactly as converted.
            for (Map.Entry<String, Object> entry : bind.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    entry.setValue(VarService.getInstance().resolve((String) value));
                }
            }

            GroovyShell shell = new GroovyShell(new Binding(bind));
            result = shell.evaluate(mainScriptMetaData.getScriptContent());
            // A non-null result the script stores in the wrapper takes precedence over the
            // script's own return value.
            if (resultWrapper.getResult() != null) {
                result = resultWrapper.getResult();
            }
            // The exit code is copied from the wrapper after every evaluation that completes.
            setExitCode(resultWrapper.getExitCode());
        }
        catch (IOException e) {
            throw new CommandException(e);
        }
        catch (ScriptException e) {
            throw new CommandException(e);
        }
        finally {
            // Releasing in finally keeps the cache from staying held when conversion or evaluation
            // throws.
            pluginFiles.release();
        }

        return result;
    }

    protected PluginCache getPluginCache() throws HttpException,
                                                 IOException,
                                                 Exception {
        // The settings carry the server address, the command's authorization token and proxy
        // settings read from the system properties.
        HttpConnectionSettings settings = new HttpConnectionSettings();

        settings.setServerAddress(getServerAddress());

        settings.setAuthorizationToken(getAuthToken());

        settings.setProxySettingsFromProperties(System.getProperties());

        return getPluginFileMananger().getCache(getPluginId(),
                                                getPluginVersion(),
                                                getPluginHash(),
                                                settings);
    }

    /**
     * Subclasses can override this to return a different cache manager than the factory's.
     */
    protected PluginCacheManager getPluginFileMananger() {
        return PluginManagerFactory.getInstance().getManager();
    }

    protected List<String> resolveCommandArgs(File baseDir) {
        List<String> result = new ArrayList<String>();
        // Each argument expands to one or more strings, in stored order; a LINE argument such as
        // "-v -x" adds two entries.
        for (PluginArgument arg : getCommandArgs()) {
            result.addAll(resolvePluginArgument(baseDir, arg));
        }

        return Collections.unmodifiableList(result);
    }

    protected Map<String, String> resolvedEnvArgs(File baseDir) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, PluginArgument> envArg : getEnvArgs().entrySet()) {
            PluginArgumentType type = envArg.getValue().getType();

            // A LINE argument is rejected with IllegalArgumentException, which stops the whole
            // conversion.
            if (envArg.getValue().getType().equals(PluginArgumentType.LINE)) {
                throw new IllegalArgumentException(
                        "Argument Type is not valid for environment " + type);
            }

            List<String> values = resolvePluginArgument(baseDir, envArg.getValue());
            if (!values.isEmpty()) {
                // Only the first resolved value is kept; VALUE, FILE and PATH each resolve to
                // exactly one string.
                result.put(envArg.getKey(), values.get(0));
            }
        }

        return Collections.unmodifiableMap(result);
    }

    protected List<String> resolvePluginArgument(File baseDir, PluginArgument arg) {
        PluginArgumentType type = arg.getType();
        String value = arg.getValue();

        // VALUE passes through untouched, FILE becomes one absolute path, LINE splits into words,
        // and PATH becomes one joined list of absolute paths.
        if (PluginArgumentType.VALUE.equals(type)) {
            return asList(value);
        }

        if (PluginArgumentType.FILE.equals(type)) {
            return asList(convertFileArg(baseDir, value));
        }

        if (PluginArgumentType.LINE.equals(type)) {
            return convertLineArg(value);
        }

        if (PluginArgumentType.PATH.equals(type)) {
            return asList(convertPathArg(baseDir, value));
        }

        // Reached only for a type not handled above; a null type cannot occur because
        // PluginArgument rejects it.
        throw new IllegalArgumentException("Unsupported argument type " + arg.getType());
    }

    protected String convertFileArg(File baseDir, String fileValue) {
        // Both slash styles are first mapped to the platform separator, so on Unix lib\a.jar
        // becomes lib/a.jar.
        fileValue = fileValue.replace('\\', getSeparatorChar()).replace('/', getSeparatorChar());

        if (isAbsolute(fileValue)) {
            return getAbsolutePath(fileValue);
        }

        // Relative names are resolved against baseDir: with baseDir /opt/plugin, lib/a.jar becomes
        // /opt/plugin/lib/a.jar.
        return getAbsolutePath(baseDir, fileValue);
    }

    protected String convertPathArg(File baseDir, String pathValue) {
        Set<String> paths = new LinkedHashSet<String>();

        // A semicolon path separator is taken to mean drive-letter paths, whose colons get split
        // apart and must be repaired below.
        boolean isDOS = (getPathSeparatorChar() == ';');

        // Runs of colons and semicolons count as one separator; a leading separator produces an
        // empty first part, which is skipped below.
        String[] parts = pathValue.split("[:;]+");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];

            if ((part == null) || (part.length() == 0)) {
                continue;
            }

            if (isDOS) {
                // rejoin a drive letter that the split separated from its path
                if ((part.length() == 1) && Character.isLetter(part.charAt(0))) {
                    // Example: C:\tools;lib splits into C, \tools and lib; C and \tools are
                    // rejoined as C:\tools, and i is advanced past the consumed token.
                    if (parts.length > (i + 1)) {
                        String nextToken = parts[i + 1];
                        if (nextToken.startsWith("\\") || nextToken.startsWith("/")) {
                            ++i;
                            part = part + ":" + nextToken;
                        }
                    }
                }
            }

            // The linked set drops repeated entries but keeps first-seen order, so a:b:a gives a
            // and b; the check compares raw text before conversion.
            paths.add(part);
        }

        String[] result = paths.toArray(new String[0]);

        for (int i = 0; i < result.length; ++i) {
            // Each remaining entry is made absolute as for FILE arguments, then all of them are
            // joined with the platform path separator.
            result[i] = convertFileArg(baseDir, result[i]);
        }

        return StringUtil.join(result, getPathSeparator());
    }

    protected List<String> convertLineArg(String lineValue) {
        // Leading whitespace yields an empty first word, because String.split keeps leading empty
        // strings but drops trailing ones.
        return asList(lineValue.split("\\s+"));
    }

    <E> List<E> asList(E... elements) {
        // Wraps the given array without copying and exposes it only through a read-only view.
        return Collections.unmodifiableList(Arrays.asList(elements));
    }

    <E> List<E> asList(Collection<E> elements) {
        // Copies the collection first, so later changes to it do not show through.
        return Collections.unmodifiableList(new ArrayList<E>(elements));
    }

    boolean isAbsolute(String fileName) {
        return new File(fileName).isAbsolute();
    }

    String getAbsolutePath(String fileName) {
        return new File(fileName).getAbsolutePath();
    }

    String getAbsolutePath(File file, String fileName) {
        return new File(file, fileName).getAbsolutePath();
    }

    /**
     * Platform lookups go through these package-private methods, and the conversion code reads
     * separators only from them, so overriding them changes splitting and joining together.
     */
    char getSeparatorChar() {
        return File.separatorChar;
    }

    char getPathSeparatorChar() {
        return File.pathSeparatorChar;
    }

    String getPathSeparator() {
        return String.valueOf(getPathSeparatorChar());
    }

    boolean absolutePathExists(String absolutePath) {
        return new File(absolutePath).exists();
    }
}
