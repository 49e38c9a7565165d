package com.torrotix.vcsdriver3.mercurial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.SimplePath;
import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.Change;
import com.torrotix.vcsdriver3.ChangeLog;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Mercurial jobs through their scripts and hg, on a repository made here:
 * alice adds a.txt and gone.txt; bob changes a.txt, adds b.txt, removes gone.txt;
 * bob adds notes.log; carol adds c.txt; on four days of January 2020.
 */
public class MercurialCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File origin;

    @Before
    public void makeRepository() throws Exception {
        origin = tmp.newFolder("origin");
        hg(origin, "init");
        commit("alice", "2020-01-01", "first", "a.txt", "gone.txt");
        new File(origin, "gone.txt").delete();
        commit("bob", "2020-01-02", "second\nwith a body", "a.txt", "b.txt");
        commit("bob", "2020-01-03", "notes only", "notes.log");
        commit("carol", "2020-01-04", "fourth", "c.txt");
    }

    @Test
    public void clonesUpToARevision() throws Exception {
        MercurialCloneRepositoryCommand command = new MercurialCloneRepositoryCommand(none());
        command.setRepoUrl(origin.getPath());
        command.setRevision("1");
        command.setRepositoryName("src");
        command.setWorkDir(new WorkDirImplVar(tmp.newFolder("work").getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertTrue(new File(tmp.getRoot(), "work/src/b.txt").isFile());
        assertEquals("1", hg(new File(tmp.getRoot(), "work/src"), "log", "-r", "tip", "--template", "{rev}"));
    }

    @Test
    public void pullsTheNewChangesets() throws Exception {
        File clone = cloneOrigin("-r", "0");
        MercurialPullCommand command = new MercurialPullCommand(none());
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertEquals("3", hg(clone, "log", "-r", "tip", "--template", "{rev}"));
    }

    @Test
    public void forcedPushCreatesANewHead() throws Exception {
        File clone = cloneOrigin("-u", "1");
        Files.write(new File(clone, "d.txt").toPath(), "d".getBytes());
        hg(clone, "commit", "-A", "-m", "new head");
        MercurialPushCommand command = new MercurialPushCommand(none());
        command.setForce(true);
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertEquals("4 3 ", hg(origin, "heads", "--template", "{rev} "));
    }

    @Test
    public void updatesToARevision() throws Exception {
        File clone = cloneOrigin();
        MercurialUpdateCommand command = new MercurialUpdateCommand(none());
        command.setRevision("0");
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertFalse(new File(clone, "b.txt").exists());
        assertTrue(new File(clone, "gone.txt").exists());
    }

    @Test
    public void tagsARevisionWithAMessage() throws Exception {
        File clone = cloneOrigin();
        MercurialTagCommand command = new MercurialTagCommand(none());
        command.setTagName("build-1");
        command.setRevision("1");
        command.setMessage("Build 1");
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        command.addEnvironmentVariable("HGUSER", "builder");
        assertEquals(0, run(command).getResult().getExitCode());
        assertEquals("1", hg(clone, "log", "-r", "build-1", "--template", "{rev}"));
        assertEquals("Build 1 builder", hg(clone, "log", "-r", "tip", "--template", "{desc} {author}"));
    }

    @Test
    public void cleanupDropsChangesAndUntrackedFiles() throws Exception {
        File clone = cloneOrigin();
        Files.write(new File(clone, "a.txt").toPath(), "changed".getBytes());
        Files.write(new File(clone, "out.class").toPath(), "x".getBytes());
        MercurialCleanupCommand command = new MercurialCleanupCommand(none());
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertEquals("second\n", new String(Files.readAllBytes(new File(clone, "a.txt").toPath())));
        assertFalse(new File(clone, "out.class").exists());
    }

    @Test
    public void revisionIsTheNewestChangesetUpToTheEndDate() throws Exception {
        MercurialGetRevisionCommand command = new MercurialGetRevisionCommand(none());
        command.setEndDate(date("2020-01-02 18:00"));
        command.setWorkDir(new WorkDirImplVar(origin.getPath(), true));
        CommandInfo info = run(command);
        assertEquals(0, info.getResult().getExitCode());
        assertEquals(hg(origin, "log", "-r", "1", "--template", "{node}"), info.getResult().getValue());
    }

    @Test
    public void changeLogLeavesOutExcludedUsersAndFiles() throws Exception {
        File xml = new File(tmp.getRoot(), "changelog.xml");
        MercurialGetChangelogCommand command = new MercurialGetChangelogCommand(none());
        command.setWorkDir(new WorkDirImplVar(origin.getPath(), true));
        command.setChangelogXmlFilePath(new SimplePath(xml.getPath(), false));
        command.setStartDate(date("2019-12-31 00:00"));
        command.setEndDate(date("2020-01-05 00:00"));
        command.setUserExcludeArray(new String[] {"carol"});
        command.setFileExcludeArray(new String[] {"*.log"});
        CommandInfo info = run(command);

        assertEquals(0, info.getResult().getExitCode());
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals(5, summary.getChangeCount());
        assertEquals("bob", summary.getLatestChangeSetUser());
        ChangeLog log = read(xml);
        assertEquals("mercurial", log.getHeader().getRepositoryType());
        List<ChangeSet> changeSets = log.getChangeSetList();
        assertEquals("bob", changeSets.get(0).getUser());
        assertEquals("second\nwith a body", String.join("\n", changeSets.get(0).getCommentLineStringList()));
        StringBuilder changes = new StringBuilder();
        for (Change change : changeSets.get(0).getChangeList()) {
            changes.append(change.getType()).append(' ').append(change.getPath()).append(';');
        }
        assertEquals("modified a.txt;added b.txt;deleted gone.txt;", changes.toString());
        assertEquals("alice", changeSets.get(1).getUser());
    }

    private static Set<String> none() {
        return Collections.<String>emptySet();
    }

    private static CommandInfo run(MercurialCommand command) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        assertNull(String.valueOf(info.getResult().getException()), info.getResult().getException());
        return info;
    }

    private File cloneOrigin(String... options) throws Exception {
        File clone = new File(tmp.getRoot(), "clone");
        String[] args = new String[options.length + 3];
        args[0] = "clone";
        System.arraycopy(options, 0, args, 1, options.length);
        args[options.length + 1] = origin.getPath();
        args[options.length + 2] = clone.getPath();
        hg(tmp.getRoot(), args);
        return clone;
    }

    private void commit(String user, String day, String message, String... files) throws Exception {
        for (String file : files) {
            Files.write(new File(origin, file).toPath(), (message.split("\n")[0] + "\n").getBytes());
        }
        hg(origin, "commit", "-A", "-u", user + " <" + user + "@example.com>",
                "-d", day + " 12:00 +0000", "-m", message);
    }

    /** Runs hg as "tester"; returns its output. */
    private static String hg(File dir, String... args) throws Exception {
        String[] line = new String[args.length + 1];
        line[0] = "hg";
        System.arraycopy(args, 0, line, 1, args.length);
        ProcessBuilder builder = new ProcessBuilder(line).directory(dir).redirectErrorStream(true);
        builder.environment().put("HGUSER", "tester");
        builder.environment().put("HGPLAIN", "1");
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static Date date(String minute) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm Z").parse(minute + " +0000");
    }

    private static ChangeLog read(File xml) throws Exception {
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        return handler.getChangeLog();
    }
}
