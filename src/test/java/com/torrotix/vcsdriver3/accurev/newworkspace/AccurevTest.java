package com.torrotix.vcsdriver3.accurev.newworkspace;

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
import java.io.FileReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The accurev jobs through their scripts and the accurev stand-in, on a depot of stream main with
 * two transactions: ann adds a.txt on 2024/01/15 10:00 (issue 12), bob adds src/b.txt and edits
 * a.txt on 2024/01/16 11:30 (issues 13 and 14); bob's workspace bob_ws on main is at the first.
 */
public class AccurevTest {

    private static final Set<String> NONE = Collections.<String>emptySet();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File depot;

    private File work;

    @Before
    public void makeDepot() throws Exception {
        depot = tmp.newFolder("depot");
        work = new File(tmp.getRoot(), "work");
        write("streams/main", "");
        write("streams/bob_ws", "type=workspace\nbasis=main\ntime=1\nuser=bob\nstorage=" + work + "\n");
        transaction(1, "ann", "2024/01/15 10:00", "add a", "12", "a.txt", "a1");
        transaction(2, "bob", "2024/01/16 11:30", "add b, fix a", "13,14", "src/b.txt", "b1", "a.txt", "a2");
    }

    private void transaction(int n, String user, String date, String comment, String issues, String... files)
        throws Exception {
        write("trans/" + n + "/info", "stream=main\ntype=promote\nuser=" + user + "\ntime="
            + date(date).getTime() / 1000 + "\ncomment=" + comment + "\nissues=" + issues + "\n");
        for (int i = 0; i < files.length; i += 2) {
            write("trans/" + n + "/" + files[i], files[i + 1]);
        }
    }

    private void write(String path, String text) throws Exception {
        File file = new File(depot, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(text);
    }

    private Properties stream(String name) throws Exception {
        Properties result = new Properties();
        try (FileReader in = new FileReader(new File(depot, "streams/" + name))) {
            result.load(in);
        }
        return result;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(work, path).toPath()));
    }

    private <T extends AccurevCommand> T accurev(T command) {
        command.setCommandPath(new VString(new File("stubs/accurev/accurev").getAbsolutePath()));
        command.addEnvironmentVariable("ACCUREV_HOME", depot.getPath());
        command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        return command;
    }

    private CommandInfo run(AccurevCommand command, int exitCode) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        String out = CommandRunner.stdOut(info);
        assertEquals(out, null, info.getResult().getException());
        assertEquals(out, exitCode, info.getResult().getExitCode());
        return info;
    }

    @Test
    public void changeStreamSetsTheBackingStreamAndTheDateAsTimeBasis() throws Exception {
        write("streams/dev", "basis=bob_ws\n");
        AccurevChangeStreamCommand command = accurev(new AccurevChangeStreamCommand(NONE));
        command.setStreamName("dev");
        command.setBackingStreamName("main");
        command.setDate(date("2024/01/16 09:00"));
        run(command, 0);
        assertEquals("main", stream("dev").getProperty("basis"));
        assertEquals("1", stream("dev").getProperty("time"));
    }

    @Test
    public void changeWorkspaceMovesItToAnotherStream() throws Exception {
        write("streams/dev", "basis=main\n");
        AccurevChangeWorkspaceCommand command = accurev(new AccurevChangeWorkspaceCommand(NONE));
        command.setWorkspace("bob_ws");
        command.setBackingStream("dev");
        run(command, 0);
        assertEquals("dev", stream("bob_ws").getProperty("basis"));
    }

    @Test
    public void makeStreamMakesAStreamOnTheBackingStream() throws Exception {
        AccurevMakeStreamCommand command = accurev(new AccurevMakeStreamCommand(NONE));
        command.setStreamName("dev");
        command.setBackingStreamName("main");
        run(command, 0);
        assertEquals("main", stream("dev").getProperty("basis"));
    }

    @Test
    public void popCopiesTheStreamsLatestVersions() throws Exception {
        AccurevPopCommand command = accurev(new AccurevPopCommand(NONE));
        command.setStreamName("main");
        run(command, 0);
        assertEquals("a2", read("a.txt"));
        assertEquals("b1", read("src/b.txt"));
    }

    @Test
    public void removeThenReactivateWorkspaceHidesAndShowsIt() throws Exception {
        AccurevRemoveWorkspaceCommand remove = accurev(new AccurevRemoveWorkspaceCommand(NONE));
        remove.setWorkspaceName("bob_ws");
        run(remove, 0);
        assertEquals("true", stream("bob_ws").getProperty("hidden"));
        AccurevReactivateWorkspaceCommand reactivate = accurev(new AccurevReactivateWorkspaceCommand(NONE));
        reactivate.setWorkspaceName("bob_ws");
        run(reactivate, 0);
        assertEquals("false", stream("bob_ws").getProperty("hidden"));
    }

    @Test
    public void updateWorkspaceOverwritesLocalChangesWhenAsked() throws Exception {
        work.mkdirs();
        Files.write(new File(work, "a.txt").toPath(), "mine".getBytes());
        AccurevUpdateWorkspaceCommand command = accurev(new AccurevUpdateWorkspaceCommand(NONE));
        command.setOverwrite(true);
        String out = CommandRunner.stdOut(run(command, 0));
        assertTrue(out, out.contains("Skipping modified element /./a.txt"));
        assertEquals("a2", read("a.txt"));
        assertEquals("b1", read("src/b.txt"));
        assertEquals("2", stream("bob_ws").getProperty("time"));
    }

    @Test
    public void cleanupDeletesTheWorkFolder() throws Exception {
        new File(work, "src").mkdirs();
        Files.write(new File(work, "src/b.txt").toPath(), "b1".getBytes());
        run(accurev(new AccurevCleanupCommand(NONE)), 0);
        assertFalse(work.exists());
    }

    @Test
    public void showStreamsFillsTheHolder() throws Exception {
        AccurevStreamHolder holder = (AccurevStreamHolder) run(accurev(new AccurevShowStreamsCommand(NONE)), 0)
            .getResult().getValue();
        assertEquals(2, holder.getStreams().size());
        assertEquals("bob_ws", ((AccurevStream) holder.getStreams().get(0)).getName());
        assertEquals("main", ((AccurevStream) holder.getStreams().get(1)).getName());
    }

    @Test
    public void showWorkspacesFillsTheHolderWithRemovedOnesToo() throws Exception {
        write("streams/ann_ws", "type=workspace\nbasis=main\nuser=ann\nhidden=true\nstorage=" + work + "\n");
        AccurevWorkspaceHolder holder = (AccurevWorkspaceHolder) run(
            accurev(new AccurevShowWorkspacesCommand(NONE)), 0).getResult().getValue();
        assertEquals(2, holder.getWorkspaces().size());
        AccurevWorkspace ann = (AccurevWorkspace) holder.getWorkspaces().get(0);
        AccurevWorkspace bob = (AccurevWorkspace) holder.getWorkspaces().get(1);
        assertEquals("ann_ws ann true", ann.getName() + " " + ann.getUser() + " " + ann.isHidden());
        assertEquals("bob_ws bob false", bob.getName() + " " + bob.getUser() + " " + bob.isHidden());
    }

    @Test
    public void getChangelogWritesTheTransactionsInTheRangeWithTheirWorkItems() throws Exception {
        AccurevGetChangelogCommand command = accurev(new AccurevGetChangelogCommand(NONE));
        File changelog = new File(tmp.getRoot(), "changelog.xml");
        command.setStreamName("main");
        command.setStartDate(date("2024/01/15 10:00"));
        command.setEndDate(date("2024/01/17 00:00"));
        command.setChangelogXmlFilePath(new WorkDirImplVar(changelog.getPath(), false));
        ChangeLogSummary summary = (ChangeLogSummary) run(command, 0).getResult().getValue();
        assertEquals(1, summary.getChangeSetCount());
        assertEquals("bob", summary.getLatestChangeSetUser());

        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(changelog, handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals(1, changeSets.size());
        ChangeSet changeSet = changeSets.get(0);
        assertEquals("2 bob add b, fix a", changeSet.getId() + " " + changeSet.getUser() + " "
            + changeSet.getCommentLineStringList().get(0));
        assertEquals("[a.txt, src/b.txt]", "[" + changeSet.getChangeList().get(0).getPath() + ", "
            + changeSet.getChangeList().get(1).getPath() + "]");
        assertEquals("13,14", changeSet.getProperties().get(AccurevChangelogXmlFormatter.CHANGE_PROPERTY_WORK_ITEMS));
    }
}
