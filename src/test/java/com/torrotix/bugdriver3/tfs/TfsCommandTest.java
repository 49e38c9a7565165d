package com.torrotix.bugdriver3.tfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TfsCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File server;

    @Before
    public void makeWorkItems() throws Exception {
        VarService.getInstance().setVars(Collections.singletonMap("tfs.workitem.client",
                new File("stubs/tfs/witclient").getAbsolutePath()));
        server = tmp.newFolder("tfs");
        Files.writeString(new File(server, "301").toPath(),
                "Type: Bug\nTitle: Build breaks on Linux\nState: Active\n\nThe build stops at\nthe link step.\n");
        Files.writeString(new File(server, "302").toPath(),
                "Type: Task\nTitle: Update the installer\nState: Closed\n\nNew icons.\n");
    }

    private <C extends TfsCommand> C connect(C command) {
        command.setServerUrl(server.getPath());
        command.setUserName(new VString("bob"));
        command.setPassword(new VString("s3cret"));
        return command;
    }

    @Test
    public void addsACommentToAWorkItem() throws Exception {
        TfsAddCommentCommand command = connect(new TfsAddCommentCommand(Collections.<String>emptySet()));
        command.setBugId("301");
        command.setCommentBody("Fixed by changeset 88");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains(" /password:**** 301 Fixed by changeset 88\n"));
        String workItem = Files.readString(new File(server, "301").toPath());
        assertTrue(workItem, workItem.matches("(?s).*\n-- bob [-0-9]+ [:0-9]+\nFixed by changeset 88\n"));
    }

    @Test
    public void reportsTheWorkItemsAndFailsOnAnUnknownOne() throws Exception {
        TfsDefectReportCommand command = connect(new TfsDefectReportCommand(Collections.<String>emptySet()));
        command.addBugId("301");
        command.addBugId("399");
        command.addBugId("302");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        @SuppressWarnings("unchecked")
        List<Bug> bugs = (List<Bug>) info.getResult().getValue();
        assertEquals(2, bugs.size());
        assertEquals("Build breaks on Linux", bugs.get(0).getName());
        assertEquals("The build stops at\nthe link step.", bugs.get(0).getDescription());
        assertEquals("Task", bugs.get(1).getType());
        assertEquals("Closed", bugs.get(1).getStatus());
        assertEquals("New icons.", bugs.get(1).getDescription());
        assertTrue(CommandRunner.stdOut(info).contains("no work item 399"));
    }
}
