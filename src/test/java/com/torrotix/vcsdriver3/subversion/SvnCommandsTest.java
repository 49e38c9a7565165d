package com.torrotix.vcsdriver3.subversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.SimplePath;
import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Subversion jobs through their scripts, on a repository made with svnadmin.
 */
public class SvnCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;

    private File wc;

    static String run(File dir, String... args) throws Exception {
        Process process = new ProcessBuilder(args).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    static List<ChangeSet> changeSets(File xml) throws Exception {
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        return handler.getChangeLog().getChangeSetList();
    }

    /** Trunk r2 adds a.txt and b.txt, r3 changes a.txt. */
    @Before
    public void makeRepository() throws Exception {
        File repo = tmp.newFolder("repo");
        run(repo, "svnadmin", "create", repo.getPath());
        root = "file://" + repo.getPath();
        run(repo, "svn", "mkdir", "-q", "-m", "layout", root + "/trunk", root + "/tags");
        wc = new File(tmp.getRoot(), "wc");
        run(tmp.getRoot(), "svn", "checkout", "-q", root + "/trunk", wc.getPath());
        Files.writeString(new File(wc, "a.txt").toPath(), "one\n");
        Files.writeString(new File(wc, "b.txt").toPath(), "one\n");
        run(wc, "svn", "add", "-q", "a.txt", "b.txt");
        run(wc, "svn", "commit", "-q", "-m", "add a and b");
        Files.writeString(new File(wc, "a.txt").toPath(), "two\n");
        run(wc, "svn", "commit", "-q", "-m", "change a");
    }

    private <T extends SvnCommand> T setUp(T command) {
        command.setUrl(root + "/trunk");
        command.setTagsUrl(root + "/tags");
        command.setWorkDir(new WorkDirImplVar(wc.getPath(), true));
        return command;
    }

    @Test
    public void cleanupRunsInTheWorkFolderWithTheMaskedPassword() throws Exception {
        SvnCleanupCommand command = setUp(new SvnCleanupCommand(Collections.<String>emptySet()));
        command.setUsername("bob");
        command.setPassword("pw");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("command: svn cleanup --non-interactive --username bob --password ****\n"
                + "directory: " + wc.getPath()));
    }

    @Test
    public void commitWorkspaceCommitsWithTheMessage() throws Exception {
        Files.writeString(new File(wc, "b.txt").toPath(), "two\n");
        SvnCommitWorkspaceCommand command = setUp(new SvnCommitWorkspaceCommand(Collections.<String>emptySet()));
        command.setMessage("change b");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertTrue(run(wc, "svn", "log", "-r", "HEAD", root).contains("change b"));
    }

    @Test
    public void remoteLabelCopiesTheUrlAtTheRevisionToTheTag() throws Exception {
        SvnRemoteLabelCommand command = setUp(new SvnRemoteLabelCommand(Collections.<String>emptySet()));
        command.setLabel("v1");
        command.setReplaceRevision("2");
        command.setMessage("tag v1");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertEquals("one\n", run(wc, "svn", "cat", root + "/tags/v1/a.txt"));
    }

    @Test
    public void getChangelogWritesTheLogOfTheModuleFromTheRevision() throws Exception {
        File xml = new File(tmp.getRoot(), "changelog.xml");
        SvnGetChangelogCommand command = setUp(new SvnGetChangelogCommand(Collections.<String>emptySet()));
        command.setModuleUrl("trunk");
        command.setRevision("2");
        command.setFileExcludeArray(new String[] {"trunk/b.txt"});
        command.setChangelogXmlFilePath(new SimplePath(xml.getPath()));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        List<ChangeSet> changeSets = changeSets(xml);
        assertEquals("2", changeSets.get(0).getId());
        assertEquals(1, changeSets.get(0).getChangeList().size());
        assertEquals("trunk/a.txt", changeSets.get(0).getChangeList().get(0).getPath());
        assertEquals("[change a]", changeSets.get(1).getCommentLineStringList().toString());
    }

    @Test
    public void formatterMainKeepsChangeSetsOfTheModuleInTheRangeWithAnAcceptedFile() throws Exception {
        String header = "------------------------------------------------------------------------\n";
        Files.writeString(tmp.newFile("svn.log").toPath(), header
                + "r5 | ann | 2023-12-31 23:00:00 +0000 (Sun, 31 Dec 2023) | 1 line\nChanged paths:\n"
                + "   M /trunk/a.txt\n\nbefore the range\n" + header
                + "r6 | ann | 2024-01-02 10:00:00 +0000 (Tue, 02 Jan 2024) | 1 line\nChanged paths:\n"
                + "   A /tags/v1 (from /trunk:5)\n   M /trunk/b.txt\n\nonly filtered or foreign files\n" + header
                + "r7 | build | 2024-01-02 11:00:00 +0000 (Tue, 02 Jan 2024) | 1 line\nChanged paths:\n"
                + "   M /trunk/a.txt\n\nexcluded user\n" + header
                + "r8 | ann | 2024-01-02 12:00:00 +0000 (Tue, 02 Jan 2024) | 2 lines\nChanged paths:\n"
                + "   A /trunk/c.txt\n   D /trunk/b.txt\n\nkept\nsecond line\n" + header);
        Files.writeString(tmp.newFile("users").toPath(), "build\n");
        Files.writeString(tmp.newFile("files").toPath(), "*/b.txt\n");
        File xml = new File(tmp.getRoot(), "out.xml");
        SvnChangelogXmlFormatter.main(new String[] {"--in", tmp.getRoot() + "/svn.log", "--out", xml.getPath(),
            "--user-filter", tmp.getRoot() + "/users", "--file-filter", tmp.getRoot() + "/files",
            "trunk", "2024-01-01 00:00:00 +0000", "2024-01-03 00:00:00 +0000"});

        List<ChangeSet> changeSets = changeSets(xml);
        assertEquals(1, changeSets.size());
        assertEquals("8", changeSets.get(0).getId());
        assertEquals("[kept, second line]", changeSets.get(0).getCommentLineStringList().toString());
        assertEquals(1, changeSets.get(0).getChangeList().size());
        assertEquals("A", changeSets.get(0).getChangeList().get(0).getType());
        assertEquals("trunk/c.txt", changeSets.get(0).getChangeList().get(0).getPath());
    }
}
