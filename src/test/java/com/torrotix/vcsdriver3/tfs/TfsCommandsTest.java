package com.torrotix.vcsdriver3.tfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The TFS jobs through their scripts and the tf stand-in, on a server folder the test fills.
 */
public class TfsCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File server;

    private File work;

    private void write(String path, String text) throws Exception {
        File file = new File(server, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private String read(String path) throws Exception {
        return Files.readString(new File(server, path).toPath());
    }

    /** Change sets 1 to 4 under $/Proj and $/Other, and label B1 at change set 1. */
    @Before
    public void makeServer() throws Exception {
        server = tmp.newFolder("tfs");
        work = tmp.newFolder("work");
        write("changesets/1", "User: CORP\\bob\nDate: 2024-05-01 09:00:00\n"
                + "Change: add $/Proj/a.c\nChange: add $/Proj/build.log\n\nStart\n");
        write("changesets/2", "User: CORP\\ann\nDate: 2024-05-02 12:30:00\nWork item: 301\nWork item: 302\n"
                + "Change: edit $/Proj/a.c\n\nFix <the> build\n");
        write("changesets/3", "User: CORP\\robot\nDate: 2024-05-03 10:00:00\nChange: edit $/Proj/b.c\n\nNightly\n");
        write("changesets/4", "User: CORP\\bob\nDate: 2024-05-04 10:00:00\nChange: edit $/Other/x.c\n\nOther\n");
        write("labels/B1", "Changeset: 1\nScope: $/Proj\nComment: \n");
    }

    private <C extends TfsCommand> C setUp(C command) {
        command.setServerUrl(server.getPath());
        command.setServerPath("$/Proj");
        command.setCommandPath(new VString(new File("stubs/tf/tf").getAbsolutePath()));
        command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        return command;
    }

    @Test
    public void createsAWorkspaceOnceAndFailsOnAnExistingOne() throws Exception {
        TfsCreateWorkspaceCommand command = setUp(new TfsCreateWorkspaceCommand(Collections.<String>emptySet()));
        command.setWorkspaceName("build1");
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertTrue(new File(server, "workspaces/build1").isFile());

        CommandInfo again = CommandRunner.run(command);
        assertEquals(100, again.getResult().getExitCode());
        String errors = Files.readString(again.getResult().getStdErrFile().toPath());
        assertTrue(errors, errors.contains("The workspace build1 already exists"));
    }

    @Test
    public void deletesAWorkspace() throws Exception {
        write("workspaces/build1", "");
        TfsDeleteWorkspaceCommand command = setUp(new TfsDeleteWorkspaceCommand(Collections.<String>emptySet()));
        command.setWorkspaceName("build1");
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertFalse(new File(server, "workspaces/build1").exists());
    }

    @Test
    public void mapsTheServerPathToTheModuleFolderUnderTheWorkFolder() throws Exception {
        write("workspaces/build1", "");
        TfsMapModuleCommand command = setUp(new TfsMapModuleCommand(Collections.<String>emptySet()));
        command.setWorkspaceName("build1");
        command.setModuleMappingDir("src");
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertEquals("map\t$/Proj\t" + new File(work, "src").getPath() + "\n", read("workspaces/build1"));
    }

    @Test
    public void labelsTheServerPathAsItWasAtTheTargetDate() throws Exception {
        TfsRemoteLabelCommand command = setUp(new TfsRemoteLabelCommand(Collections.<String>emptySet()));
        command.setLabel("B2");
        command.setTargetDate(Date.from(Instant.parse("2024-05-02T13:00:00Z")));
        command.setMessage("nightly");
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertEquals("Changeset: 2\nScope: $/Proj\nComment: nightly\n", read("labels/B2"));
    }

    @Test
    public void cleanupUndoesThePendingChangesUnderTheServerPath() throws Exception {
        write("workspaces/build1", "map\t$/Proj\t" + work.getPath() + "\npending\tedit\t$/Proj/a.c\n"
                + "map\t$/Other\t" + tmp.getRoot() + "/other\npending\tedit\t$/Other/x.c\n");
        CommandInfo info = CommandRunner.run(setUp(new TfsCleanupCommand(Collections.<String>emptySet())));
        assertEquals(0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("Undoing edit: $/Proj/a.c"));
        assertFalse(read("workspaces/build1").contains("$/Proj/a.c"));
        assertTrue(read("workspaces/build1").contains("pending\tedit\t$/Other/x.c"));
    }

    @Test
    public void writesTheHistorySinceTheLabelLessTheExcludedUsersAndFiles() throws Exception {
        TfsGetChangelogCommand command = setUp(new TfsGetChangelogCommand(Collections.<String>emptySet()));
        command.setLabel("B1");
        command.setUserExcludeArray(new String[] {"*robot"});
        command.setFileExcludeArray(new String[] {"*.log"});
        command.setChangelogXmlFilePath(new WorkDirImplVar(new File(tmp.getRoot(), "changelog.xml").getPath(), false));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals(2, summary.getChangeCount());
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new File(tmp.getRoot(), "changelog.xml"), handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals(2, changeSets.size());
        ChangeSet fix = changeSets.get(0);
        assertEquals("2", fix.getId());
        assertEquals("CORP\\ann", fix.getUser());
        assertEquals(Date.from(Instant.parse("2024-05-02T12:30:00Z")), fix.getDate());
        assertEquals("[Fix <the> build]", fix.getCommentLineStringList().toString());
        assertEquals("301,302", fix.getProperties().get(TfsChangelogXmlFormatter.CHANGE_PROPERTY_WORK_ITEMS));
        assertEquals("$/Proj/a.c", fix.getChangeList().get(0).getPath());
        assertEquals("1", changeSets.get(1).getId());
        assertEquals(1, changeSets.get(1).getChangeList().size());
    }

    @Test
    public void summarizesTheUsersOfTheDateRangeWithoutTheirDomain() throws Exception {
        TfsGetUsersCommand command = setUp(new TfsGetUsersCommand(Collections.<String>emptySet()));
        command.setStartDate(Date.from(Instant.parse("2024-05-01T12:00:00Z")));
        command.setEndDate(Date.from(Instant.parse("2024-05-03T12:00:00Z")));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals("[ann, robot]", new TreeSet<String>(summary.getUser2DateMap().keySet()).toString());
    }
}
