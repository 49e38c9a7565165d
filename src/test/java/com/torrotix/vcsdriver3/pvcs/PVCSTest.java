package com.torrotix.vcsdriver3.pvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PVCS jobs through their scripts and the pcli stand-in, on a project database where bob
 * checks in b.txt and a.txt on 2024-01-15, amy revises a.txt on the 16th and cat checks in on
 * the branch 1.0.1 of a.txt on the 17th.
 */
public class PVCSTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File db;

    @Before
    public void makeDatabase() throws Exception {
        db = tmp.newFolder("db");
        revision("proj/b.txt-arc/1.0", "bob", "2024-01-15 10:00:00", "initial b");
        revision("proj/src/a.txt-arc/1.0", "bob", "2024-01-15 10:00:00", "initial a");
        revision("proj/src/a.txt-arc/1.1", "amy", "2024-01-16 11:30:00", "fix a\nsecond line");
        revision("proj/src/a.txt-arc/1.0.1.0", "cat", "2024-01-17 09:00:00", "on branch");
    }

    private void revision(String path, String author, String date, String comment) throws Exception {
        File file = new File(db, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (author + "\n" + date + "\n" + comment + "\n").getBytes());
    }

    private PVCSGetChangelogCommand changelog(File xml) throws Exception {
        PVCSGetChangelogCommand command = new PVCSGetChangelogCommand(Collections.singleton("pw"));
        command.setCommandPath(new VString(new File("stubs/pcli/pcli").getAbsolutePath()));
        command.setDatabasePath(db.getPath());
        command.setProjectName("proj");
        command.setUsername("bob");
        command.setPassword("pw");
        command.setChangelogXmlFilePath(new WorkDirImplVar(xml.getPath(), false));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        command.setStartDate(format.parse("2024-01-15"));
        command.setEndDate(format.parse("2024-01-18"));
        return command;
    }

    @Test
    public void getChangelogWritesTheTrunkRevisionsOfTheRange() throws Exception {
        File xml = new File(tmp.getRoot(), "changelog.xml");
        PVCSGetChangelogCommand command = changelog(xml);
        command.setFileExcludeArray(new String[] {"*/b.txt-arc"});
        CommandInfo info = CommandRunner.run(command);

        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("-idbob:**** -z -ds15 Jan 2024 00:00:00"));
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeCount());
        assertEquals("amy", summary.getLatestChangeSetUser());
        String log = new String(Files.readAllBytes(xml.toPath()));
        assertTrue(log, log.contains("<comment>fix a\nsecond line</comment>"));
        assertTrue(log, log.contains("src/a.txt-arc</file>"));
        assertFalse(log, log.contains("on branch"));
    }

    @Test
    public void getChangelogOfABranchReadsItsIndentedRevisions() throws Exception {
        PVCSGetChangelogCommand command = changelog(new File(tmp.getRoot(), "changelog.xml"));
        command.setBranch("1.0.1");
        ChangeLogSummary summary = (ChangeLogSummary) CommandRunner.run(command).getResult().getValue();
        assertEquals(1, summary.getChangeCount());
        assertEquals("cat", summary.getLatestChangeSetUser());
    }

    @Test
    public void getChangelogFailsWithVlog() throws Exception {
        PVCSGetChangelogCommand command = changelog(new File(tmp.getRoot(), "changelog.xml"));
        command.setDatabasePath(new File(tmp.getRoot(), "none").getPath());
        CommandInfo info = CommandRunner.run(command);
        assertEquals(1, info.getResult().getExitCode());
        assertNull(info.getResult().getValue());
        assertTrue(CommandRunner.stdOut(info).contains("cannot open project database"));
    }

    @Test
    public void cleanupDeletesTheWorkFolder() throws Exception {
        File work = tmp.newFolder("work");
        Files.write(new File(work, "a.txt").toPath(), "a".getBytes());
        PVCSCleanupCommand command = new PVCSCleanupCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertFalse(work.exists());
    }
}
