package com.torrotix.vcsdriver3.cvsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.SimplePath;
import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.ParseException;
import java.time.Instant;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.digest.Md5Crypt;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CVS jobs through their scripts, on a repository made with cvs init.
 */
public class CvsCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File repo;

    private File ws;

    private File copy;

    static String run(File dir, String... args) throws Exception {
        Process process = new ProcessBuilder(args).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    static List<ChangeSet> changeSets(byte[] xml) throws Exception {
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), handler);
        return handler.getChangeLog().getChangeSetList();
    }

    /** Module mod imported with a.txt and b.txt (tag start), checked out in ws/mod. */
    @Before
    public void makeRepository() throws Exception {
        repo = tmp.newFolder("repo");
        run(repo, "cvs", "-d", repo.getPath(), "init");
        File imp = tmp.newFolder("import");
        Files.writeString(new File(imp, "a.txt").toPath(), "one\n");
        Files.writeString(new File(imp, "b.txt").toPath(), "one\n");
        run(imp, "cvs", "-Q", "-d", repo.getPath(), "import", "-m", "import", "mod", "vendor", "start");
        ws = tmp.newFolder("ws");
        run(ws, "cvs", "-Q", "-d", repo.getPath(), "checkout", "mod");
        copy = new File(ws, "mod");
    }

    private <T extends CvsCommand> T setUp(T command) {
        command.setCvsRoot(repo.getPath());
        command.setWorkDir(new WorkDirImplVar(ws.getPath(), true));
        return command;
    }

    private void commit(String message, String... files) throws Exception {
        for (String file : files) {
            Files.writeString(new File(copy, file).toPath(), message + "\n");
        }
        run(copy, "cvs", "-Q", "commit", "-m", message);
    }

    @Test
    public void loginSendsThePasswordToThePserverAndMasksIt() throws Exception {
        Files.writeString(new File(repo, "CVSROOT/passwd").toPath(),
                "bob:" + Md5Crypt.md5Crypt("secret".getBytes()) + "\n");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process pserver = new ProcessBuilder("socat", "TCP-LISTEN:" + port + ",bind=127.0.0.1,reuseaddr,fork",
                "EXEC:cvs --allow-root=" + repo.getPath() + " pserver").start();
        try {
            for (int i = 0; ; i++) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                }
                catch (java.io.IOException e) {
                    if (i > 50) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            File passFile = new File(tmp.getRoot(), "cvspass");
            CvsLoginCommand command = setUp(new CvsLoginCommand(Collections.<String>emptySet()));
            command.setCvsRoot(":pserver:bob@127.0.0.1:" + port + repo.getPath());
            command.setPassword("secret");
            command.addEnvironmentVariable("CVS_PASSFILE", passFile.getPath());
            CommandInfo info = CommandRunner.run(command);

            String out = CommandRunner.stdOut(info);
            assertEquals(out, 0, info.getResult().getExitCode());
            assertTrue(out, out.contains("command: cvs -d :pserver:bob@127.0.0.1:" + port + repo.getPath() + " login"));
            assertFalse(out, out.contains("secret"));
            assertTrue(Files.readString(passFile.toPath()).contains(":pserver:bob@127.0.0.1:" + port));
        }
        finally {
            pserver.destroy();
        }
    }

    @Test
    public void updateChecksOutThenUpdatesToTheLabel() throws Exception {
        commit("two", "a.txt");
        File other = tmp.newFolder("other");
        CvsUpdateCommand command = setUp(new CvsUpdateCommand(Collections.<String>emptySet()));
        command.setWorkDir(new WorkDirImplVar(other.getPath(), true));
        command.setModule("mod");
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertEquals("two\n", Files.readString(new File(other, "mod/a.txt").toPath()));

        command.setLabel("start");
        CommandInfo info = CommandRunner.run(command);
        assertEquals(0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains(" update -d -P -r start\n"));
        assertEquals("one\n", Files.readString(new File(other, "mod/a.txt").toPath()));
    }

    @Test
    public void commitCommitsTheLocalCopyWithTheMessage() throws Exception {
        Files.writeString(new File(copy, "a.txt").toPath(), "two\n");
        CvsCommitCommand command = setUp(new CvsCommitCommand(Collections.<String>emptySet()));
        command.setLocalCopy(copy);
        command.setMessage("change a");
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertTrue(run(copy, "cvs", "log", "-r1.2", "a.txt").contains("change a"));
    }

    @Test
    public void editMakesTheUserAnEditorOfTheFile() throws Exception {
        CvsEditCommand command = setUp(new CvsEditCommand(Collections.<String>emptySet()));
        command.setFile(new File(copy, "b.txt"));
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertTrue(run(copy, "cvs", "editors").startsWith("b.txt\t"));
    }

    @Test
    public void labelTagsTheCheckedOutModule() throws Exception {
        CvsLabelCommand command = setUp(new CvsLabelCommand(Collections.<String>emptySet()));
        command.setModule("mod");
        command.setLabel("L1");
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertTrue(run(ws, "cvs", "-d", repo.getPath(), "rlog", "-h", "mod/a.txt").contains("\tL1: 1.1.1.1\n"));
    }

    @Test
    public void remoteLabelBranchesAtTheLabelToReplace() throws Exception {
        commit("two", "a.txt");
        CvsRemoteLabelCommand command = setUp(new CvsRemoteLabelCommand(Collections.<String>emptySet()));
        command.setModule("mod");
        command.setLabel("B1");
        command.setReplaceLabel("start");
        command.setCreateBranch(true);
        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertTrue(run(ws, "cvs", "-d", repo.getPath(), "rlog", "-h", "mod/a.txt").contains("\tB1: 1.1.1.1.0.2\n"));
    }

    @Test
    public void getUsersGivesTheCommittersOfTheRange() throws Exception {
        CvsGetUsersCommand command = setUp(new CvsGetUsersCommand(Collections.<String>emptySet()));
        command.setLocalCopy(copy.getPath());
        command.setDateFormat("yyyy-MM-dd HH:mm:ss Z");
        command.setStartDate(new java.util.Date(System.currentTimeMillis() - 3600000));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(Collections.singleton(System.getProperty("user.name").toLowerCase()),
                summary.getUser2DateMap().keySet());
    }

    @Test
    public void getChangelogGroupsTheRevisionsOfACommit() throws Exception {
        commit("two", "a.txt", "b.txt");
        new File(copy, "b.txt").delete();
        run(copy, "cvs", "-Q", "remove", "b.txt");
        run(copy, "cvs", "-Q", "commit", "-m", "remove b");
        File xml = new File(tmp.getRoot(), "changelog.xml");
        CvsGetChangelogCommand command = setUp(new CvsGetChangelogCommand(Collections.<String>emptySet()));
        command.setModule("mod");
        command.setChangelogXmlFilePath(new SimplePath(xml.getPath()));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertEquals(5, ((ChangeLogSummary) info.getResult().getValue()).getChangeCount());
        List<ChangeSet> changeSets = changeSets(Files.readAllBytes(xml.toPath()));
        assertEquals(3, changeSets.size());
        ChangeSet two = changeSets.get(1);
        assertEquals("[two]", two.getCommentLineStringList().toString());
        assertEquals("mod/a.txt 1.2 modified, mod/b.txt 1.2 modified", describe(two));
        assertEquals("mod/b.txt 1.3 deleted", describe(changeSets.get(2)));
    }

    private static String describe(ChangeSet changeSet) {
        StringBuilder result = new StringBuilder();
        for (com.torrotix.vcsdriver3.Change change : changeSet.getChangeList()) {
            result.append(result.length() > 0 ? ", " : "").append(change.getPath()).append(' ')
                  .append(change.getRevNum()).append(' ').append(change.getType());
        }
        return result.toString();
    }

    private static byte[] format(String log, String dateFormat) throws Exception {
        CvsGetChangelogCommand command = new CvsGetChangelogCommand(Collections.<String>emptySet());
        command.setCvsRoot(":pserver:bob@host:/cvs");
        command.setDateFormat(dateFormat);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        new CvsChangelogXmlFormatter(new ByteArrayInputStream(log.getBytes()), xml, command,
                new ChangeLogSummary()).format();
        return xml.toByteArray();
    }

    private static String file(String rcsFile, String... revisions) {
        StringBuilder log = new StringBuilder("RCS file: /cvs/" + rcsFile + ",v\nhead: 1.2\ndescription:\n");
        for (String revision : revisions) {
            log.append("----------------------------\n").append(revision);
        }
        return log.append("=============================================================================\n").toString();
    }

    @Test
    public void formatterGroupsRevisionsWithoutCommitIdByUserCommentAndTime() throws Exception {
        String log = file("mod/a.txt",
                "revision 1.3\ndate: 2004/01/02 10:05:00;  author: ann;  state: Exp;  lines: +1 -0\nfix\n",
                "revision 1.2\ndate: 2004/01/02 10:00:00;  author: ann;  state: Exp;  lines: +1 -0\nfix\n")
            + file("mod/Attic/b.txt",
                "revision 1.2\ndate: 2004/01/02 10:00:30;  author: ann;  state: dead;  lines: +0 -0\nfix\n")
            + file("mod/c.txt",
                "revision 1.1\ndate: 2004/01/02 10:00:10;  author: ann;  state: Exp;\nbranches:  1.1.2;\nother\n"
                + "lines\n");
        List<ChangeSet> changeSets = changeSets(format(log, "yyyy/MM/dd HH:mm:ss"));

        assertEquals(3, changeSets.size());
        assertEquals("mod/a.txt 1.2 modified, mod/b.txt 1.2 deleted", describe(changeSets.get(0)));
        assertEquals(Instant.parse("2004-01-02T10:00:30Z"), changeSets.get(0).getDate().toInstant());
        assertEquals("mod/c.txt 1.1 added", describe(changeSets.get(1)));
        assertEquals("[other, lines]", changeSets.get(1).getCommentLineStringList().toString());
        assertEquals("mod/a.txt 1.3 modified", describe(changeSets.get(2)));
    }

    @Test(expected = ParseException.class)
    public void formatterFailsOnADateNotInTheCommandsFormat() throws Exception {
        format(file("mod/a.txt", "revision 1.2\ndate: 2004/01/02 10:00:00;  author: ann;  state: Exp;\nfix\n"), null);
    }
}
