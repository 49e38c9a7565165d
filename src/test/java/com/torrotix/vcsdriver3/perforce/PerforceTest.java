package com.torrotix.vcsdriver3.perforce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The perforce jobs through their scripts and the p4 stand-in, on a depot of two changes: bob adds
 * a.txt and b.txt on 2024/01/15 (labelled rel1), amy edits a.txt on 2024/01/16.
 */
public class PerforceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File depot;

    private File workspace;

    @Before
    public void makeDepot() throws Exception {
        depot = tmp.newFolder("depot");
        workspace = new File(tmp.getRoot(), "ws");
        change(1, "bob@ws", "2024/01/15 10:00:00", "add a and b", "a.txt", "a1", "b.txt", "b1");
        change(2, "amy@ws", "2024/01/16 11:30:00", "fix a", "a.txt", "a2");
        write("labels/rel1", "1");
        write("clients/ws", "Client:\tws\n\nRoot:\t" + workspace + "\n\nView:\n\t//depot/src/... //ws/...\n");
    }

    private void change(int n, String user, String date, String comment, String... files) throws Exception {
        write("changes/" + n + "/change", user + "\n" + date + "\n" + comment + "\n");
        for (int i = 0; i < files.length; i += 2) {
            write("changes/" + n + "/depot/src/" + files[i], files[i + 1]);
        }
    }

    private void write(String path, String text) throws Exception {
        File file = new File(depot, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private <T extends PerforceCommand> T p4(T command) {
        command.setCommandPath(new VString(new File("stubs/p4/p4").getAbsolutePath()));
        command.setPort(depot.getPath());
        command.setClient("ws");
        command.setUsername("bob");
        command.setWorkspacePath(new VString(workspace.getPath()));
        return command;
    }

    private CommandInfo run(PerforceCommand command) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), null, info.getResult().getException());
        return info;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static java.util.Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(text);
    }

    @Test
    public void getClientInfoReadsTheViewAndTheServerClock() throws Exception {
        write("timezone", "Asia/Kolkata");
        PerforceGetClientInfoCommand command = p4(new PerforceGetClientInfoCommand(Collections.<String>emptySet()));
        CommandInfo info = run(command);
        assertArrayEquals(new String[] { "//depot/src/..." }, (String[]) info.getResult().getValue());
        long now = System.currentTimeMillis();
        double hours = (TimeZone.getTimeZone("Asia/Kolkata").getOffset(now) - TimeZone.getDefault().getOffset(now))
            / 3600000d;
        command = (PerforceGetClientInfoCommand) info.getCommandRequest().getCommand();
        assertEquals(hours, command.getTimezoneDifference(), 0.01);
    }

    @Test
    public void createClientspecCopiesTheTemplateAtTheWorkspace() throws Exception {
        PerforceCreateClientspecCommand command = p4(new PerforceCreateClientspecCommand(Collections.<String>emptySet()));
        command.setTemplateName("ws");
        command.setClientspecNameScript("build-${agent.none}1");
        command.setWorkspacePath(new VString(tmp.getRoot() + "/build"));
        assertEquals("build-${agent.none}1", run(command).getResult().getValue());
        String spec = read(new File(depot, "clients/build-${agent.none}1"));
        assertTrue(spec, spec.contains("Root:\t" + tmp.getRoot() + "/build\n"));
        assertTrue(spec, spec.contains("//depot/src/... //build-${agent.none}1/..."));
    }

    @Test
    public void deleteClientspecDeletesItAndFailsOnAnUnknownOne() throws Exception {
        PerforceDeleteClientspecCommand command = p4(new PerforceDeleteClientspecCommand(Collections.<String>emptySet()));
        assertEquals(0, run(command).getResult().getExitCode());
        assertFalse(new File(depot, "clients/ws").exists());
        CommandInfo again = CommandRunner.run(command);
        assertEquals(1, again.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(again).contains("Client 'ws' doesn't exist."));
    }

    @Test
    public void loginKeepsATicketThatLogoutRemoves() throws Exception {
        write("users/bob", "s3cret");
        File tickets = new File(tmp.getRoot(), "tickets");
        PerforceLoginCommand login = p4(new PerforceLoginCommand(Collections.singleton("s3cret")));
        login.setTicketFile(tickets.getPath());
        login.setPassword("wrong");
        assertEquals(1, run(login).getResult().getExitCode());
        login.setPassword("s3cret");
        assertTrue(CommandRunner.stdOut(run(login)).contains("User bob logged in."));
        assertTrue(read(tickets).startsWith(depot.getPath() + "=bob:"));

        PerforceLogoutCommand logout = p4(new PerforceLogoutCommand(Collections.<String>emptySet()));
        logout.setTicketFile(tickets.getPath());
        assertEquals(0, run(logout).getResult().getExitCode());
        assertEquals("", read(tickets));
    }

    @Test
    public void populateWorkspaceSyncsAtALabelThenAtADate() throws Exception {
        PerforcePopulateWorkspaceCommand command = p4(new PerforcePopulateWorkspaceCommand(Collections.<String>emptySet()));
        command.setLabel("rel1");
        run(command);
        assertEquals("a1", read(new File(workspace, "a.txt")));
        assertEquals("b1", read(new File(workspace, "b.txt")));

        command.setLabel(null);
        command.setDate(date("2024/01/16 12:00"));
        String out = CommandRunner.stdOut(run(command));
        assertTrue(out, out.contains("//depot/src/a.txt#2 - updating"));
        assertEquals("a2", read(new File(workspace, "a.txt")));
    }

    @Test
    public void getChangelogWritesTheChangesOfTheRange() throws Exception {
        PerforceGetChangelogCommand command = p4(new PerforceGetChangelogCommand(Collections.<String>emptySet()));
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFilePath(new WorkDirImplVar(xml.getPath(), false));
        command.setStartDate(date("2024/01/15 00:00"));
        command.setEndDate(date("2024/01/17 00:00"));
        command.setUserExcludeArray(new String[] { "nobody" });
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals(3, summary.getChangeCount());
        assertEquals("amy", summary.getLatestChangeSetUser());
        String log = read(xml);
        assertTrue(log, log.contains("<file change-type=\"M\">//depot/src/a.txt</file>"));
        assertTrue(log, log.contains("add a and b"));
    }

    @Test
    public void getUsersFindsWhoSubmittedInTheRange() throws Exception {
        PerforceGetUsersCommand command = p4(new PerforceGetUsersCommand(Collections.<String>emptySet()));
        command.setStartDate(date("2024/01/16 00:00"));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals(Collections.singleton("amy"), summary.getUser2DateMap().keySet());
    }

    @Test
    public void cleanupRemovesTheFilesAndTheWorkspace() throws Exception {
        run(p4(new PerforcePopulateWorkspaceCommand(Collections.<String>emptySet())));
        assertTrue(new File(workspace, "a.txt").isFile());
        run(p4(new PerforceCleanupCommand(Collections.<String>emptySet())));
        assertFalse(workspace.exists());
        assertEquals("", read(new File(depot, "have/ws")));
    }
}
