package com.torrotix.devilfish.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrotix.command.script.RunShellCommand;
import com.torrotix.devilfish.client.DvlfServiceEndpoint;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandReceipt;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandServiceClient;
import com.torrotix.devilfish.services.command.dvlf.DvlfCommandServiceClientFactory;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Agent agent;

    private CommandServiceClient client;

    @Before
    public void startAgent() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("agent.port", "0");
        settings.setProperty("agent.log.root", tmp.newFolder("log").getPath());
        agent = new Agent(settings);
        Thread thread = new Thread(agent.getServer());
        thread.setDaemon(true);
        thread.start();
        client = new DvlfCommandServiceClientFactory().newCommandServiceClient(
                new DvlfServiceEndpoint("127.0.0.1", agent.getServer().getPort()));
    }

    @After
    public void stopAgent() throws Exception {
        agent.getServer().close();
    }

    private RunShellCommand shell(String body) {
        RunShellCommand command = new RunShellCommand(Collections.singleton("s3cret"));
        command.setScriptBody(body);
        return command;
    }

    private String stdOut(CommandInfo info) throws Exception {
        CommandReceipt receipt = new CommandReceipt(info.getHandle());
        long count = client.getILogFileLineCount(receipt, new File("std.out"));
        return client.getILogFileLines(receipt, new File("std.out"), 0, count);
    }

    @Test
    public void executesAShellScriptAndReadsItsLogs() throws Exception {
        RunShellCommand command = shell("echo \"$GREETING\"; echo pw s3cret; pwd; exit 3");
        command.addEnvironmentVariable("GREETING", "hello");
        command.setWorkDir(new com.torrotix.command.path.var.WorkDirImplVar(tmp.getRoot().getPath(), true));
        AtomicReference<CommandReceipt> receipt = new AtomicReference<CommandReceipt>();
        CommandInfo info = client.executeAndWait(new CommandRequest(command), receipt::set);

        assertEquals(info.getHandle(), receipt.get().getHandle());
        assertEquals(3, info.getResult().getExitCode());
        String out = stdOut(info);
        assertTrue(out, out.contains("hello\npw ****\n" + tmp.getRoot().getCanonicalPath() + "\n"));
        assertEquals("pw ****\n", client.getILogFileLines(receipt.get(), new File("std.out"),
                client.getILogFileLineCount(receipt.get(), new File("std.out")) - 2,
                client.getILogFileLineCount(receipt.get(), new File("std.out")) - 1));
        assertEquals(0, client.getILogFileLineCount(receipt.get(), new File("log.log")));
        assertTrue(new File(receipt.get().getLogFile().getParentFile(), "result.ser").isFile());
    }

    @Test
    public void masksASecureValuePrintedInPiecesAndKeepsALastLineWithoutNewline() throws Exception {
        CommandInfo info = client.executeAndWait(new CommandRequest(
                shell("printf 'token s3'; sleep 0.3; printf cr; sleep 0.3; printf 'et end\\ndone'")));
        String out = stdOut(info);
        assertTrue(out, out.endsWith("\ntoken **** end\ndone\n"));
    }

    @Test
    public void abortKillsTheRunningShell() throws Exception {
        RunShellCommand command = shell("echo started; sleep 60; echo never > marker");
        command.setWorkDir(new com.torrotix.command.path.var.WorkDirImplVar(tmp.getRoot().getPath(), true));
        final CommandRequest request = new CommandRequest(command);
        long start = System.currentTimeMillis();
        CommandInfo info = client.executeAndWait(request, receipt -> new Thread(() -> {
            try {
                Thread.sleep(1000);
                client.abort(request);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start());
        assertTrue(System.currentTimeMillis() - start < 30000);
        assertTrue(String.valueOf(info.getResult().getException()).contains("aborted"));
        // nothing of the script runs after the abort
        assertTrue(!new File(tmp.getRoot(), "marker").exists());
        // a second abort, once nothing runs the request, is answered too
        client.abort(request);
    }

    @Test
    public void recoversARunningAndAFinishedCommand() throws Exception {
        final AtomicReference<CommandReceipt> receipt = new AtomicReference<CommandReceipt>();
        Thread first = new Thread(() -> {
            try {
                client.executeAndWait(new CommandRequest(shell("sleep 2; echo done")), receipt::set);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        first.start();
        while (receipt.get() == null) {
            Thread.sleep(50);
        }
        CommandInfo running = client.recoverExecution(receipt.get());
        assertEquals("done\n", stdOut(running).replaceAll("(?s)^.*\n(done\n)$", "$1"));
        first.join();
        CommandInfo finished = client.recoverExecution(receipt.get());
        assertEquals(0, finished.getResult().getExitCode());
        assertNotNull(finished.getEndTime());
    }

    @Test
    public void uploadsTheLogsWithTheAuthTokenAndPostProcessesTheResult() throws Exception {
        final AtomicReference<String> upload = new AtomicReference<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logs", exchange -> {
            upload.set(exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            RunShellCommand command = shell("echo ERROR here");
            command.setLogSubmissionUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/logs"));
            command.setAuthTokenHeaderName("X-Token");
            command.setAuthToken("tok");
            command.setPostProcessScript("import com.torrotix.command.result.criteria.*; ExitCode.is(1)");
            CommandInfo info = client.executeAndWait(new CommandRequest(command));

            assertTrue(String.valueOf(info.getResult().getException()).contains("ExitCode 0 was not in {1}"));
            String body = upload.get();
            assertTrue(body.startsWith("tok "));
            assertTrue(body.contains("filename=\"output.log.gz\""));
            assertTrue(body.contains("filename=\"log.log\""));
        }
        finally {
            server.stop(0);
        }
    }
}
