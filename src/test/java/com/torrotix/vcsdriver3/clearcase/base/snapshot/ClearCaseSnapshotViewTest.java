package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import static com.torrotix.vcsdriver3.clearcase.ClearCaseRegistry.CLEARTOOL;
import static com.torrotix.vcsdriver3.clearcase.ClearCaseRegistry.date;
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
import com.torrotix.vcsdriver3.clearcase.ClearCaseRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The base snapshot-view jobs through their scripts and the cleartool stand-in, on the
 * registry of {@link ClearCaseRegistry#withProject} with the snapshot view "snap" in the
 * work folder, whose config spec selects main.
 */
public class ClearCaseSnapshotViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClearCaseRegistry registry;

    private File work;

    @Before
    public void makeView() throws Exception {
        registry = ClearCaseRegistry.withProject(tmp.newFolder("registry"));
        work = tmp.newFolder("snap");
        registry.view("snap", work, "element * /main/LATEST\nload /vobs/proj\n", true);
    }

    private CommandInfo run(ClearCaseCommand command) throws Exception {
        command.setCommandPath(new VString(CLEARTOOL));
        if (command.getWorkDir() == null) {
            command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        }
        registry.addTo(command);
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        return info;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(work, path).toPath()));
    }

    @Test
    public void checkExistingViewFindsTheTag() throws Exception {
        ClearCaseCheckExistingViewCommand command = new ClearCaseCheckExistingViewCommand(Collections.<String>emptySet());
        command.setViewName(new VString("snap"));
        assertEquals(Boolean.TRUE, run(command).getResult().getValue());
    }

    @Test
    public void createViewMakesTheViewFolderAndStorage() throws Exception {
        ClearCaseCreateViewCommand command = new ClearCaseCreateViewCommand(Collections.<String>emptySet());
        command.setViewName(new VString("nightly"));
        File storage = new File(tmp.getRoot(), "storage/nightly.vws");
        command.setViewStorage(new VString(storage.getPath()));
        File folder = new File(tmp.getRoot(), "nightly");
        command.setWorkDir(new WorkDirImplVar(folder.getPath(), true));
        run(command);
        assertTrue(folder.isDirectory());
        assertTrue(storage.isDirectory());
        assertEquals(folder.getCanonicalPath() + "\n", registry.read("views/nightly/root"));
    }

    @Test
    public void setConfigSpecLoadsTheVersionsOfTheDateAndAnswersTheQuestion() throws Exception {
        registry.write("views/snap/loaded", "/vobs/proj/doc/notes.txt\t/main/1\n");
        File notes = new File(work, "vobs/proj/doc/notes.txt");
        notes.getParentFile().mkdirs();
        notes.createNewFile();
        ClearCaseSetConfigSpecCommand command = new ClearCaseSetConfigSpecCommand(Collections.<String>emptySet());
        command.setConfigSpec("element * /main/LATEST\nload /vobs/proj/src");
        command.setWorkspaceDate(date("20200105.000000"));
        CommandInfo info = run(command);
        assertEquals(Boolean.TRUE, info.getResult().getValue());
        assertFalse(notes.exists());
        assertEquals("a one", read("vobs/proj/src/a.c"));
        assertTrue(CommandRunner.stdOut(info).contains("Answered yes"));
    }

    @Test
    public void updateViewLoadsTheRules() throws Exception {
        registry.write("views/snap/config_spec", "element * .../rel1/LATEST\nelement * /main/LATEST\n");
        ClearCaseUpdateViewCommand command = new ClearCaseUpdateViewCommand(Collections.<String>emptySet());
        command.setLoadRules(new String[][] {{"vobs/proj", "src"}});
        run(command);
        assertEquals("a on rel1", read("vobs/proj/src/a.c"));
        assertEquals("b one", read("vobs/proj/src/b.c"));
        assertFalse(new File(work, "vobs/proj/doc").exists());
    }

    @Test
    public void deleteViewDirectoryDeletesTheWorkFolder() throws Exception {
        new File(work, "vobs/proj").mkdirs();
        run(new ClearCaseDeleteViewDirectoryCommand(Collections.<String>emptySet()));
        assertFalse(work.exists());
    }

    @Test
    public void removeViewRemovesTheTagAndStorage() throws Exception {
        File storage = tmp.newFolder("snap.vws");
        registry.write("views/snap/storage", storage.getPath());
        ClearCaseRemoveViewCommand command = new ClearCaseRemoveViewCommand(Collections.<String>emptySet());
        command.setViewName(new VString("snap"));
        run(command);
        assertFalse(storage.exists());
        assertFalse(new File(registry.getFolder(), "views/snap").exists());
    }

    @Test
    public void changeLogKeepsTheLabelledVersionsAndTheirLabelling() throws Exception {
        registry.history("/vobs/proj", "20200107.100000|erin|mklabel REL1|src/a.c@@/main/2|");
        ClearCaseGetChangelogCommand command = new ClearCaseGetChangelogCommand(Collections.<String>emptySet());
        command.setLoadRules(new String[][] {{"vobs/proj", "", null, "REL1"}});
        command.setStartDate(date("20200105.000000"));
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFile(new WorkDirImplVar(xml.getPath(), false));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();

        assertEquals(2, summary.getChangeCount());
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        List<String> changes = new ArrayList<String>();
        for (ChangeSet changeSet : handler.getChangeLog().getChangeSetList()) {
            changes.add(changeSet.getUser() + " " + changeSet.getChangeList().get(0).getType());
        }
        assertEquals("[erin mklabel, dave checkin]", changes.toString());
    }

    @Test
    public void usersAreThoseWhoChangedTheViewSinceTheStart() throws Exception {
        ClearCaseGetUsersCommand command = new ClearCaseGetUsersCommand(Collections.<String>emptySet());
        command.setStartDate(date("20200104.000000"));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals("[alice, carol, dave]", new TreeSet<String>(summary.getUser2DateMap().keySet()).toString());
    }

    @Test
    public void labelLabelsTheWholeViewWithAnExistingType() throws Exception {
        registry.write("vobs/proj/lbtype/REL2", "");
        ClearCaseLabelCommand command = new ClearCaseLabelCommand(Collections.<String>emptySet());
        command.setLabel("REL2");
        run(command);
        String history = registry.read("vobs/proj/history");
        assertTrue(history, history.contains("\tmklabel REL2\tsrc/a.c@@/main/2\t\n"));
        assertTrue(history, history.contains("\tmklabel REL2\tsrc/b.c@@/main/1\t\n"));
        assertTrue(history, history.contains("\tmklabel REL2\tdoc/notes.txt@@/main/1\t\n"));
    }

    @Test
    public void cleanupRestoresTheLoadedVersionOfACheckoutAndKeepsViewPrivateFiles() throws Exception {
        registry.write("views/snap/loaded", "/vobs/proj/src/a.c\t/main/2\n");
        registry.write("views/snap/checkouts", "/vobs/proj/src/a.c@@/main/CHECKEDOUT\n");
        new File(work, "vobs/proj/src").mkdirs();
        Files.write(new File(work, "vobs/proj/src/a.c").toPath(), "edited".getBytes());
        Files.write(new File(work, "build.log").toPath(), "log".getBytes());
        run(new ClearCaseCleanupCommand(Collections.<String>emptySet()));
        assertEquals("a two", read("vobs/proj/src/a.c"));
        assertEquals("log", read("build.log"));
        assertEquals("", registry.read("views/snap/checkouts"));
    }
}
