package com.torrotix.vcsdriver3.vss;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The vss jobs through their scripts and the ss stand-in.
 */
public class VssTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private <T extends VssCommand> T ss(T command, File root) {
        command.setCommandPath(new VString(new File("stubs/ss/ss").getAbsolutePath()));
        command.setRoot(root.getPath());
        command.setProject("$/proj");
        command.setUsername("bob");
        command.setPassword("s3cret");
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot() + "/work", true));
        return command;
    }

    @Test
    public void getChangelogReadsTheVersionsOfTheRangeAndSkipsLabels() throws Exception {
        File root = tmp.newFolder("db");
        write(root, "users", "bob s3cret\n");
        write(root, "proj/a.txt/1", "bob\n2024-01-15 09:00\nadd a\n");
        write(root, "proj/a.txt/2", "amy\n2024-01-16 15:30\nfix a\nin two lines\n");
        write(root, "proj/a.txt/label-rel1", "amy\n2024-01-16 16:00\nfirst release\n");
        write(root, "proj/sub/b.txt/1", "bob\n2024-01-15 12:05\nadd b\n");
        write(root, "proj/sub/b.txt/2", "ci\n2024-01-16 17:00\nbump b\n");

        VssGetChangelogCommand command = ss(new VssGetChangelogCommand(Collections.singleton("s3cret")), root);
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFilePath(new WorkDirImplVar(xml.getPath(), false));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        command.setStartDate(format.parse("2024-01-15 10:00"));
        command.setEndDate(format.parse("2024-01-31 00:00"));
        command.setUserExcludeArray(new String[] { "ci" });
        CommandInfo info = CommandRunner.run(command);
        assertNull(CommandRunner.stdOut(info), info.getResult().getException());

        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals("amy", summary.getLatestChangeSetUser());
        assertEquals(format.parse("2024-01-16 15:30"), summary.getLatestChangeSetDate());
        String log = new String(Files.readAllBytes(xml.toPath()));
        assertTrue(log, log.contains("<file change-type=\"Checked in\" revision-number=\"2\">a.txt</file>"));
        assertTrue(log, log.contains("<file change-type=\"Created\" revision-number=\"1\">b.txt</file>"));
        assertTrue(log, log.contains("<comment>Checked in $/proj\nComment: fix a\nin two lines"));
        assertFalse(log, log.contains("rel1"));
        assertFalse(log, log.contains("bump b"));
        assertFalse(CommandRunner.stdOut(info).contains("s3cret"));
    }

    @Test
    public void getChangelogFailsOnAWrongPassword() throws Exception {
        File root = tmp.newFolder("db");
        write(root, "users", "bob other\n");
        write(root, "proj/a.txt/1", "bob\n2024-01-15 09:00\nadd a\n");
        CommandInfo info = CommandRunner.run(ss(new VssGetChangelogCommand(Collections.singleton("s3cret")), root));
        assertEquals(100, info.getResult().getExitCode());
        assertNull(info.getResult().getValue());
    }

    @Test
    public void cleanupDeletesTheWorkFolder() throws Exception {
        VssCleanupCommand command = ss(new VssCleanupCommand(Collections.<String>emptySet()), tmp.getRoot());
        File work = command.getWorkDir().getPathFile();
        Files.write(new File(work, "a.txt").toPath(), "a".getBytes());
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertFalse(work.exists());
    }
}
