package com.torrotix.bugdriver3.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.bugdriver3.FileAssociation;
import com.torrotix.bugdriver3.IssueFileAssociationMap;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrackerCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File server;

    @Before
    public void makeProject() throws Exception {
        VarService.getInstance().setVars(Collections.singletonMap("tracker.client",
                new File("stubs/tracker/trkclient").getAbsolutePath()));
        server = tmp.newFolder("tracker");
        File project = new File(server, "Editor");
        new File(project, "queries").mkdirs();
        Files.writeString(new File(project, "101").toPath(), "Title: Crash on save\nType: Defect\nStatus: Fixed\n"
                + "Module: src/Save.java 1.2 1.4\nModule: src/Io.java 1.1 1.2\n\nThe editor crashes\nwhen saving.\n");
        Files.writeString(new File(project, "102").toPath(), "Title: Slow start\nType: Enhancement\nStatus: Open\n"
                + "Module: src/Main.java 1.1 1.5\n\nIt takes a minute.\n");
        Files.writeString(new File(project, "103").toPath(), "Title: Wrong icon\nType: Defect\nStatus: Fixed\n"
                + "Module: src/Save.java 1.4 1.6\n\n");
        Files.writeString(new File(project, "queries/Fixed").toPath(), "Status: Fixed\n");
    }

    private <C extends TrackerCommand> C connect(C command) {
        command.setServerName(server.getPath());
        command.setProjectName("Editor");
        command.setUsername("bob");
        command.setPassword("s3cret");
        return command;
    }

    @Test
    public void readsTheIssuesWithTheirFilesAndFailsOnAnUnknownOne() throws Exception {
        TrackerIssueDetailsCommand command = connect(new TrackerIssueDetailsCommand(Collections.<String>emptySet()));
        command.addIssueId("101");
        command.addIssueId("7");
        command.addIssueId("102");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        List<?> issues = ((TrackerIssuesWrapper) info.getResult().getValue()).getTrackerIssues();
        assertEquals(2, issues.size());
        TrackerIssue crash = (TrackerIssue) issues.get(0);
        assertEquals("Crash on save", crash.getName());
        assertEquals("The editor crashes\nwhen saving.", crash.getDescription());
        assertEquals("src/Io.java", ((FileAssociation) crash.getAssociations().get(1)).getFileName());
        assertEquals("Open", ((TrackerIssue) issues.get(1)).getStatus());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains(" -password **** 101 7 102\n"));
        assertTrue(out, out.contains("no issue 7"));
    }

    @Test
    public void givesTheFilesAndFixedRevisionsOfTheIssuesTheQuerySelects() throws Exception {
        TrackerQueryForRevisionsCommand command = connect(new TrackerQueryForRevisionsCommand(Collections.<String>emptySet()));
        command.setQueryName("Fixed");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        IssueFileAssociationMap map = (IssueFileAssociationMap) info.getResult().getValue();
        assertEquals(2, map.getIssueSet().size());
        assertEquals("1.2", ((FileAssociation) map.getAssociationListForIssue("101").get(1)).getFixedRevision());
        assertEquals("{src/Io.java=1.2, src/Save.java=1.6}", map.getFileAssociationsToCheckout().toString());
    }

    @Test
    public void checksOutTheHighestFixedRevisionByItsNumbers() throws Exception {
        Files.writeString(new File(server, "Editor/104").toPath(), "Title: Lost edits\nType: Defect\nStatus: Fixed\n"
                + "Module: src/Save.java 1.6 1.10\n\n");
        TrackerQueryForRevisionsCommand command = connect(new TrackerQueryForRevisionsCommand(Collections.<String>emptySet()));
        command.setQueryName("Fixed");
        IssueFileAssociationMap map = (IssueFileAssociationMap) CommandRunner.run(command).getResult().getValue();
        assertEquals("1.10", map.getFileAssociationsToCheckout().get("src/Save.java"));
    }

    @Test(timeout = 10000)
    public void abortWakesTheWaiterWhileTheDetailsAreStillArriving() throws Exception {
        PipedOutputStream script = new PipedOutputStream();
        TrackerIssueDetailsXMLUnmarshaller unmarshaller = new TrackerIssueDetailsXMLUnmarshaller(
                new TrackerIssueDetailsCommand(Collections.<String>emptySet()), new PipedInputStream(script));
        unmarshaller.unmarshallAsynchronously();
        script.write(("<issues>" + " ".repeat(4096)).getBytes()); // returns once the unmarshaller reads
        unmarshaller.abort();
        unmarshaller.waitForCompletion();
        script.write("</issues>".getBytes());
        script.close();
    }
}
