package com.torrotix.vcsdriver3.git;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.SimplePath;
import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLog;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The git jobs through their scripts and git, on a bare repository made here:
 * alice adds a.txt, bob adds b.txt and notes.log, bob changes notes.log,
 * carol adds c.txt, on four days of January 2020.
 */
public class GitCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File origin;

    @Before
    public void makeRepository() throws Exception {
        File seed = tmp.newFolder("seed");
        git(seed, null, "init", "-q");
        commit(seed, "alice", "2020-01-01", "first", "a.txt");
        commit(seed, "bob", "2020-01-02", "second\n\nwith a body", "b.txt", "notes.log");
        commit(seed, "bob", "2020-01-03", "notes only", "notes.log");
        commit(seed, "carol", "2020-01-04", "fourth", "c.txt");
        origin = new File(tmp.getRoot(), "origin.git");
        git(tmp.getRoot(), null, "clone", "-q", "--bare", seed.getPath(), origin.getPath());
    }

    @Test
    public void clonesIntoTheNamedFolder() throws Exception {
        GitCloneRepositoryCommand command = new GitCloneRepositoryCommand(Collections.<String>emptySet());
        command.setRepoUrl("file://" + origin.getPath());
        command.setRepositoryName("src");
        command.setWorkDir(new WorkDirImplVar(tmp.newFolder("work").getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertTrue(new File(tmp.getRoot(), "work/src/c.txt").isFile());
    }

    @Test
    public void checksOutARevision() throws Exception {
        File clone = cloneOrigin("clone");
        GitCheckoutCommand command = new GitCheckoutCommand(Collections.<String>emptySet());
        command.setRevision("HEAD~3");
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertTrue(new File(clone, "a.txt").isFile());
        assertFalse(new File(clone, "b.txt").exists());
    }

    @Test
    public void pushesACommitAndItsTagThatAnotherClonePulls() throws Exception {
        File one = cloneOrigin("one");
        File two = cloneOrigin("two");
        commit(one, "dave", "2020-02-01", "fifth", "d.txt");
        git(one, null, "tag", "v5");
        GitPushCommand push = new GitPushCommand(Collections.<String>emptySet());
        push.setPushTags(true);
        push.setWorkDir(new WorkDirImplVar(one.getPath(), true));
        assertEquals(0, run(push).getResult().getExitCode());
        assertEquals("v5\n", git(origin, null, "tag"));

        GitPullCommand pull = new GitPullCommand(Collections.<String>emptySet());
        pull.setWorkDir(new WorkDirImplVar(two.getPath(), true));
        assertEquals(0, run(pull).getResult().getExitCode());
        assertTrue(new File(two, "d.txt").isFile());
    }

    @Test
    public void tagsWithAMessageAsAnAnnotatedTag() throws Exception {
        File clone = cloneOrigin("clone");
        GitTagCommand command = new GitTagCommand(Collections.<String>emptySet());
        command.setTagName("build-1");
        command.setTagMessage("Build 1");
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        command.addEnvironmentVariable("GIT_COMMITTER_NAME", "builder");
        command.addEnvironmentVariable("GIT_COMMITTER_EMAIL", "builder@example.com");
        assertEquals(0, run(command).getResult().getExitCode());
        assertEquals("tag\n", git(clone, null, "cat-file", "-t", "build-1"));
    }

    @Test
    public void cleanupDropsChangesAndUntrackedFiles() throws Exception {
        File clone = cloneOrigin("clone");
        Files.write(new File(clone, "a.txt").toPath(), "changed".getBytes());
        new File(clone, "out/x.class").getParentFile().mkdirs();
        Files.write(new File(clone, "out/x.class").toPath(), "x".getBytes());
        GitCleanupCommand command = new GitCleanupCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        assertEquals(0, run(command).getResult().getExitCode());
        assertEquals("first\n", new String(Files.readAllBytes(new File(clone, "a.txt").toPath())));
        assertFalse(new File(clone, "out").exists());
    }

    @Test
    public void changeLogLeavesOutExcludedUsersAndFiles() throws Exception {
        File clone = cloneOrigin("clone");
        File xml = new File(tmp.getRoot(), "changelog.xml");
        GitGetChangelogCommand command = new GitGetChangelogCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        command.setChangelogXmlFilePath(new SimplePath(xml.getPath(), false));
        command.setStartDate(date("2019-12-31"));
        command.setEndDate(date("2020-01-05"));
        command.setUserExcludeArray(new String[] {"carol"});
        command.setFileExcludeArray(new String[] {"*.log"});
        CommandInfo info = run(command);

        assertEquals(0, info.getResult().getExitCode());
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals(2, summary.getChangeCount());
        assertEquals("bob", summary.getLatestChangeSetUser());
        List<ChangeSet> changeSets = read(xml).getChangeSetList();
        assertEquals("bob", changeSets.get(0).getUser());
        assertEquals("b.txt", changeSets.get(0).getChangeList().get(0).getPath());
        assertEquals(1, changeSets.get(0).getChangeList().size());
        assertEquals("alice", changeSets.get(1).getUser());
        assertEquals("git", read(xml).getHeader().getRepositoryType());
    }

    @Test
    public void changeLogReadsGitsEnglishDatesOnAGermanMachine() throws Exception {
        File clone = cloneOrigin("clone");
        GitGetChangelogCommand command = new GitGetChangelogCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(clone.getPath(), true));
        command.setChangelogXmlFilePath(new SimplePath(new File(tmp.getRoot(), "log.xml").getPath(), false));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(4, ((ChangeLogSummary) run(command).getResult().getValue()).getChangeSetCount());
        }
        finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void changeLogOutsideARepositoryGivesGitsExitCodeAndNoResult() throws Exception {
        GitGetChangelogCommand command = new GitGetChangelogCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(tmp.newFolder("empty").getPath(), true));
        command.setChangelogXmlFilePath(new SimplePath(new File(tmp.getRoot(), "log.xml").getPath(), false));
        CommandInfo info = run(command);
        assertEquals(128, info.getResult().getExitCode());
        assertNull(info.getResult().getValue());
        assertTrue(CommandRunner.stdOut(info).contains("not a git repository"));
    }

    private static CommandInfo run(GitCommand command) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        assertNull(String.valueOf(info.getResult().getException()), info.getResult().getException());
        return info;
    }

    private File cloneOrigin(String name) throws Exception {
        git(tmp.getRoot(), null, "clone", "-q", origin.getPath(), name);
        return new File(tmp.getRoot(), name);
    }

    private static void commit(File dir, String user, String day, String message, String... files)
    throws Exception {
        for (String file : files) {
            Files.write(new File(dir, file).toPath(), (message + "\n").getBytes());
        }
        git(dir, null, "add", ".");
        git(dir, user + " " + day + "T12:00:00Z", "commit", "-q", "-m", message);
    }

    /** Runs git as "tester", or as the user at the date of "USER DATE"; returns its output. */
    private static String git(File dir, String userAndDate, String... args) throws Exception {
        String[] line = new String[args.length + 1];
        line[0] = "git";
        System.arraycopy(args, 0, line, 1, args.length);
        ProcessBuilder builder = new ProcessBuilder(line).directory(dir).redirectErrorStream(true);
        Map<String, String> env = builder.environment();
        String[] who = (userAndDate != null ? userAndDate : "tester").split(" ");
        for (String role : new String[] {"AUTHOR", "COMMITTER"}) {
            env.put("GIT_" + role + "_NAME", who[0]);
            env.put("GIT_" + role + "_EMAIL", who[0] + "@example.com");
            if (who.length > 1) {
                env.put("GIT_" + role + "_DATE", who[1]);
            }
        }
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static java.util.Date date(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    private static ChangeLog read(File xml) throws Exception {
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        return handler.getChangeLog();
    }
}
