package com.torrotix.vcsdriver3.vault;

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
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The vault jobs through their scripts and the vault stand-in, on a repository of three
 * transactions: bob adds a.txt and b.txt, amy checks in a.txt (both under $/proj), then
 * carl adds $/other/x.txt.
 */
public class VaultTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File host;

    @Before
    public void makeRepository() throws Exception {
        host = tmp.newFolder("host");
        tx(1, "bob", "2024-01-15 10:00:00", "add a & b", "$/proj/a.txt", "$/proj/b.txt");
        tx(2, "amy", "2024-01-16 15:30:00", "fix a", "$/proj/a.txt");
        tx(3, "carl", "2024-01-17 09:00:00", "other", "$/other/x.txt");
    }

    private void tx(int id, String user, String date, String comment, String... items) throws Exception {
        File file = new File(host, "Main/tx/" + id);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (user + "\n" + date + "\n" + comment + "\n" + String.join("\n", items) + "\n").getBytes());
    }

    private <T extends VaultCommand> T vault(T command) {
        command.setCommandPath(new VString(new File("stubs/vault/vault").getAbsolutePath()));
        command.setHost(new VString(host.getPath()));
        command.setUsername(new VString("bob"));
        command.setPassword(new VString("s3cret"));
        command.setRepository(new VString("Main"));
        command.setRepositoryPath(new VString("$/proj"));
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot() + "/work", true));
        return command;
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    @Test
    public void getChangelogGroupsTheItemsOfTheRangeByTransaction() throws Exception {
        VaultGetChangelogCommand command = vault(new VaultGetChangelogCommand(Collections.singleton("s3cret")));
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFilePath(new WorkDirImplVar(xml.getPath(), false));
        command.setStartDate(date("2024-01-01 00:00"));
        command.setEndDate(date("2024-01-31 00:00"));
        CommandInfo info = CommandRunner.run(command);
        assertNull(CommandRunner.stdOut(info), info.getResult().getException());
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals(3, summary.getChangeCount());
        assertEquals("amy", summary.getLatestChangeSetUser());
        assertEquals(date("2024-01-16 15:30"), summary.getLatestChangeSetDate());
        String log = new String(Files.readAllBytes(xml.toPath()));
        assertTrue(log, log.contains("<file change-type=\"CheckIn\" change-date=\"2024-01-16 15:30:00"));
        assertTrue(log, log.contains("<comment>add a &amp; b</comment>"));
        assertFalse(log, log.contains("x.txt"));
        assertFalse(CommandRunner.stdOut(info).contains("s3cret"));
    }

    @Test
    public void getVersionFindsTheNewestVersionUpToTheEndDate() throws Exception {
        VaultGetVersionCommand command = vault(new VaultGetVersionCommand(Collections.singleton("s3cret")));
        command.setEndDate(date("2024-01-16 00:00"));
        assertEquals("1", CommandRunner.run(command).getResult().getValue());
        command.setEndDate(date("2024-01-18 00:00"));
        assertEquals("2", CommandRunner.run(command).getResult().getValue());
    }

    @Test
    public void labelLabelsThePathOnceOnly() throws Exception {
        VaultLabelCommand command = vault(new VaultLabelCommand(Collections.singleton("s3cret")));
        command.setLabel("rel-1");
        command.setComment(new VString("first release"));
        assertEquals("rel-1", CommandRunner.run(command).getResult().getValue());
        assertEquals("$/proj\n2\nfirst release\n",
            new String(Files.readAllBytes(new File(host, "Main/labels/rel-1").toPath())));
        CommandInfo again = CommandRunner.run(command);
        assertEquals(1, again.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(again).contains("Label rel-1 already exists"));
    }

    @Test
    public void cleanupDeletesTheWorkFolder() throws Exception {
        VaultCleanupCommand command = vault(new VaultCleanupCommand(Collections.<String>emptySet()));
        File work = command.getWorkDir().getPathFile();
        Files.write(new File(work, "a.txt").toPath(), "a".getBytes());
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertFalse(work.exists());
    }
}
