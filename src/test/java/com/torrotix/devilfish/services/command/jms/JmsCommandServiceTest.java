package com.torrotix.devilfish.services.command.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrotix.command.script.RunShellCommand;
import com.torrotix.devilfish.client.JmsServiceEndpoint;
import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.server.Agent;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandReceipt;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandServiceClient;
import com.torrotix.devilfish.services.jms.MessageService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JmsCommandServiceTest {

    private static final String URL = "vm://jmstest?create=false";

    private static final CommandReceipt UNKNOWN = new CommandReceipt(new Handle(42, "Command"));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BrokerService broker;

    private Agent agent;

    private MessageService messages;

    private JmsCommandServiceClientFactory factory;

    @Before
    public void startBrokerAndAgent() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("jmstest");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        Properties settings = new Properties();
        settings.setProperty("agent.port", "0");
        settings.setProperty("agent.log.root", tmp.newFolder("log").getPath());
        settings.setProperty("agent.jms.url", URL);
        agent = new Agent(settings);
        messages = new MessageService(URL);
        factory = new JmsCommandServiceClientFactory();
        factory.setMessageService(messages);
        factory.setCommandResultTimeout(300);
        factory.setCommandResultTimeoutFudge(2000);
    }

    @After
    public void stop() throws Exception {
        messages.close();
        agent.getServer().close();
        broker.stop();
    }

    private CommandServiceClient client(String queue) {
        return factory.newCommandServiceClient(new JmsServiceEndpoint(queue));
    }

    private RunShellCommand shell(String body) {
        RunShellCommand command = new RunShellCommand(Collections.<String>emptySet());
        command.setScriptBody(body);
        return command;
    }

    @Test
    public void executesAShellScriptPollingItsResultAndReadsItsLogs() throws Exception {
        CommandServiceClient client = client("torrotix.agent");
        AtomicReference<CommandReceipt> receipt = new AtomicReference<CommandReceipt>();
        CommandInfo info = client.executeAndWait(new CommandRequest(shell("echo one; sleep 1; echo two; exit 3")),
                receipt::set);

        assertEquals(3, info.getResult().getExitCode());
        File stdOut = new File("std.out");
        long count = client.getILogFileLineCount(receipt.get(), stdOut);
        assertEquals("one\ntwo\n", client.getILogFileLines(receipt.get(), stdOut, count - 2, count));
        assertEquals(0, client.getILogFileLineCount(receipt.get(), new File("log.log")));
    }

    @Test
    public void abortKillsTheRunningShell() throws Exception {
        final CommandServiceClient client = client("torrotix.agent");
        final CommandRequest request = new CommandRequest(shell("echo started; sleep 60"));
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
    }

    @Test(expected = NoCommandResultException.class)
    public void anUnknownHandleHasNoResult() throws Exception {
        client("torrotix.agent").recoverExecution(UNKNOWN);
    }

    @Test(expected = FileNotFoundException.class)
    public void aFailureOnTheAgentIsReplayed() throws Exception {
        client("torrotix.agent").getILogFileLineCount(UNKNOWN, new File("std.out"));
    }

    @Test
    public void aResultRequestCarriesTheTimeoutAndIsRetriedAfterTheFudgedTimeout() throws Exception {
        factory.setCommandResultTimeout(200);
        factory.setCommandResultTimeoutFudge(100);
        factory.setMaxCommandResultRetries(2);
        long start = System.currentTimeMillis();
        try {
            client("nobody").recoverExecution(UNKNOWN);
            fail();
        }
        catch (GetResultReplyTimeoutException e) {
            assertEquals(2, e.getTries());
            assertEquals(300, e.getTimeout());
        }
        long took = System.currentTimeMillis() - start;
        assertTrue(String.valueOf(took), took >= 600 && took < 5000);

        Connection connection = MessageService.connect(URL);
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            ObjectMessage sent = (ObjectMessage) session.createConsumer(session.createQueue("nobody")).receive(1000);
            assertEquals(200, ((GetResultRequest) sent.getObject()).getTimeout());
        }
        finally {
            connection.close();
        }
    }
}
