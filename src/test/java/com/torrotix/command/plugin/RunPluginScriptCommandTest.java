package com.torrotix.command.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.server.Agent;
import com.torrotix.devilfish.server.ServerStandIn;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunPluginScriptCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerStandIn server;

    private File cache;

    @Before
    public void startAgentAndServer() throws Exception {
        cache = new File(tmp.getRoot(), "plugins");
        Properties settings = new Properties();
        settings.setProperty("agent.port", "0");
        settings.setProperty("agent.log.root", tmp.newFolder("log").getPath());
        settings.setProperty("agent.plugin.root", cache.getPath());
        new Agent(settings).getServer().close();
        server = new ServerStandIn(tmp.newFolder("server"), "tok");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** @return the hash of the archive of run.sh that the server now serves */
    private String publish(long version, String script) throws Exception {
        File archive = new File(tmp.getRoot(), "server/plugins/echo/" + version + ".zip");
        archive.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
        zip.putNextEntry(new ZipEntry("run.sh"));
        zip.write(script.getBytes());
        zip.close();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(archive.toPath()));
        return Base64.encodeBase64String(digest);
    }

    private CommandInfo run(long version, String hash) throws Exception {
        RunPluginScriptCommand command = new RunPluginScriptCommand(null);
        command.setServerAddress(server.getUrl());
        command.setAuthToken("tok");
        command.setPluginId("echo");
        command.setPluginVersion(version);
        command.setPluginHash(hash);
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setCommandArgs(Arrays.asList(new PluginArgument(PluginArgumentType.VALUE, "sh"),
                new PluginArgument(PluginArgumentType.FILE, "run.sh"),
                new PluginArgument(PluginArgumentType.LINE, "a  b")));
        command.setEnvArgs(Collections.singletonMap("GREETING",
                new PluginArgument(PluginArgumentType.VALUE, "hi")));
        return CommandRunner.run(command);
    }

    private String requests() throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), "server/requests.log").toPath()));
    }

    @Test
    public void downloadsThePluginAndRunsItsCommandLine() throws Exception {
        CommandInfo info = run(1, publish(1, "echo \"$GREETING $* in $(pwd)\"; exit 3"));
        assertEquals(3, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).endsWith("hi a b in " + tmp.getRoot().getCanonicalPath() + "\n"));
    }

    @Test
    public void runsASecondTimeFromTheCache() throws Exception {
        String hash = publish(1, "echo one");
        run(1, hash);
        assertTrue(CommandRunner.stdOut(run(1, hash)).endsWith("one\n"));
        assertEquals("GET /plugins/echo/1 200\n", requests());
    }

    @Test
    public void aNewVersionReplacesTheOldOne() throws Exception {
        run(1, publish(1, "echo one"));
        assertTrue(CommandRunner.stdOut(run(2, publish(2, "echo two"))).endsWith("two\n"));
        for (int i = 0; i < 50 && cache.list().length > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, cache.list().length);
        assertTrue(cache.list()[0].startsWith("echo_2_"));
    }

    @Test
    public void refusesAnArchiveThatDoesNotMatchTheHash() throws Exception {
        publish(1, "echo one");
        CommandInfo info = run(1, publish(2, "echo two"));
        assertTrue(String.valueOf(info.getResult().getException()).contains("does not match its hash"));
        assertFalse(CommandRunner.stdOut(info).contains("one"));
        assertEquals(0, cache.list().length);
    }
}
