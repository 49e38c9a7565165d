package com.torrotix.vcsdriver3.integrity;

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
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The integrity jobs through their scripts and the si stand-in, on a server with project
 * /Acme/project.pj: ann adds src/a.txt and b.txt on 2024-03-01, bob edits a.txt on 2024-03-02
 * (label REL1 is before that), carl edits a.txt on development path fix on 2024-03-03.
 */
public class IntegrityTest {

    private static final Set<String> NONE = Collections.<String>emptySet();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File server;

    private File work;

    @Before
    public void makeProject() throws Exception {
        server = new File(tmp.newFolder("si"), "7001");
        work = new File(tmp.getRoot(), "work");
        write(server, "Acme/project.pj", "src/a.txt 1.2\nb.txt 1.1\n");
        write(server, "Acme/labels/REL1", "src/a.txt 1.1\nb.txt 1.1\n");
        write(server, "Acme/devpaths/fix", "src/a.txt 1.1.1.1\nb.txt 1.1\n");
        write(server, "Acme/history", "src/a.txt 1.1 2024-03-01 09:00 ann Initial revision\n"
            + "b.txt 1.1 2024-03-01 09:00 ann Initial revision\n"
            + "src/a.txt 1.2 2024-03-02 15:30 bob fix a\n"
            + "src/a.txt 1.1.1.1 2024-03-03 10:00 carl hot fix\n");
        for (String revision : new String[] { "src/a.txt;1.1", "src/a.txt;1.2", "src/a.txt;1.1.1.1", "b.txt;1.1" }) {
            write(server, "Acme/" + revision, revision);
        }
    }

    private void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(work, path).toPath()));
    }

    /** A sandbox of the project's main line in the work folder, as si createsandbox leaves it. */
    private void sandbox() throws Exception {
        write(work, "project.pj", "project=/Acme/project.pj\n");
        write(server, "sandboxes", new File(work, "project.pj").getAbsolutePath() + "\n");
    }

    private <T extends IntegrityCommand> T si(T command) {
        command.setCommandPath(new VString(new File("stubs/si/si").getAbsolutePath()));
        command.setHostname(server.getParent());
        command.setPort("7001");
        command.setUsername("bob");
        command.setPassword("s3cret");
        command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        return command;
    }

    private CommandInfo run(IntegrityCommand command) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        String out = CommandRunner.stdOut(info);
        assertEquals(out, null, info.getResult().getException());
        assertEquals(out, 0, info.getResult().getExitCode());
        return info;
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    @Test
    public void createSandboxAtATag() throws Exception {
        IntegrityCreateSandboxCommand command = si(new IntegrityCreateSandboxCommand(NONE));
        command.setProjectDir("/Acme");
        command.setProjectFileName("project.pj");
        command.setTag("REL1");
        run(command);
        assertEquals("src/a.txt;1.1", read("src/a.txt"));
        assertEquals("b.txt;1.1", read("b.txt"));
        assertTrue(read("project.pj").contains("label=REL1"));
    }

    @Test
    public void updateSandboxBringsTheMembersRevisions() throws Exception {
        sandbox();
        IntegrityUpdateSandboxCommand command = si(new IntegrityUpdateSandboxCommand(NONE));
        command.setProjectFileName("project.pj");
        run(command);
        assertEquals("src/a.txt;1.2", read("src/a.txt"));
    }

    @Test
    public void dropSandboxDeletesItsMembers() throws Exception {
        sandbox();
        write(work, "src/a.txt", "a");
        write(work, "build.log", "log");
        IntegrityDropSandboxCommand command = si(new IntegrityDropSandboxCommand(NONE));
        command.setProjectFileName("project.pj");
        command.setDeleteMethod(IntegrityDropSandboxCommand.MEMBERS);
        run(command);
        assertFalse(new File(work, "src/a.txt").exists());
        assertFalse(new File(work, "project.pj").exists());
        assertTrue(new File(work, "build.log").exists());
    }

    @Test
    public void lockThenUnlockProject() throws Exception {
        IntegrityLockProjectCommand lock = si(new IntegrityLockProjectCommand(NONE));
        lock.setProjectDir("/Acme");
        lock.setProjectFileName("project.pj");
        lock.setCpid("42:1");
        run(lock);
        assertEquals("src/a.txt bob 42:1\nb.txt bob 42:1\n", new String(Files.readAllBytes(new File(server, "Acme/locks").toPath())));
        IntegrityUnlockProjectCommand unlock = si(new IntegrityUnlockProjectCommand(NONE));
        unlock.setProjectDir("/Acme");
        unlock.setProjectFileName("project.pj");
        run(unlock);
        assertEquals("", new String(Files.readAllBytes(new File(server, "Acme/locks").toPath())));
    }

    @Test
    public void getChangelogGroupsRevisionsByUserCommentAndDate() throws Exception {
        sandbox();
        IntegrityGetChangelogCommand command = si(new IntegrityGetChangelogCommand(NONE));
        File changelog = new File(tmp.getRoot(), "changelog.xml");
        command.setProjectFileName("project.pj");
        command.setStartDate(date("2024-03-01 00:00"));
        command.setEndDate(date("2024-03-03 00:00"));
        command.setChangelogXmlFilePath(new WorkDirImplVar(changelog.getPath(), false));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals("bob", summary.getLatestChangeSetUser());

        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(changelog, handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals(2, changeSets.size());
        ChangeSet ann = changeSets.get(0);
        assertEquals(date("2024-03-01 09:00"), ann.getDate());
        assertEquals("ann src/a.txt Added b.txt Added", ann.getUser() + " " + ann.getChangeList().get(0).getPath() + " "
            + ann.getChangeList().get(0).getType() + " " + ann.getChangeList().get(1).getPath() + " "
            + ann.getChangeList().get(1).getType());
        assertEquals("bob [fix a] Modified", changeSets.get(1).getUser() + " " + changeSets.get(1).getCommentLineStringList()
            + " " + changeSets.get(1).getChangeList().get(0).getType());
    }

    @Test
    public void getUsersListsTheUsersOfTheRange() throws Exception {
        sandbox();
        IntegrityGetUsersCommand command = si(new IntegrityGetUsersCommand(NONE));
        command.setProjectFileName("project.pj");
        command.setStartDate(date("2024-03-02 00:00"));
        command.setEndDate(date("2024-03-04 00:00"));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals("[bob, carl]", new TreeSet<String>(summary.getUser2DateMap().keySet()).toString());
    }
}
