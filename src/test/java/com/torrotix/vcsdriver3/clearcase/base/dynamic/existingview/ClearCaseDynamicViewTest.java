package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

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
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The base dynamic-view jobs through their scripts and the cleartool stand-in, in the view
 * "build" on the registry of {@link ClearCaseRegistry#withProject}, whose config spec selects
 * the branch rel1 before main.
 */
public class ClearCaseDynamicViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClearCaseRegistry registry;

    private File view;

    @Before
    public void makeView() throws Exception {
        registry = ClearCaseRegistry.withProject(tmp.newFolder("registry"));
        view = tmp.newFolder("view");
        registry.view("build", view, "element * CHECKEDOUT\nelement * .../rel1/LATEST\nelement * /main/LATEST\n", false);
    }

    private <T extends ClearCaseCommand> CommandInfo run(T command) throws Exception {
        command.setCommandPath(new VString(CLEARTOOL));
        command.setViewPath(view.getPath());
        registry.addTo(command);
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        return info;
    }

    @Test
    public void changeLogKeepsTheChangesOnTheRuleBranch() throws Exception {
        ClearCaseGetChangelogCommand command = new ClearCaseGetChangelogCommand(Collections.<String>emptySet());
        command.setLoadRules(new String[][] {{"vobs/proj", "src", "rel1", null}});
        command.setStartDate(date("20200102.000000"));
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFile(new WorkDirImplVar(xml.getPath(), false));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();

        assertEquals(1, summary.getChangeCount());
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals("carol", changeSets.get(0).getUser());
        assertEquals(view.getCanonicalPath() + "/vobs/proj/src/a.c@@/main/rel1/1",
                changeSets.get(0).getChangeList().get(0).getPath());
    }

    @Test
    public void usersAreThoseWhoChangedTheRulePathsSinceTheStart() throws Exception {
        ClearCaseGetUsersCommand command = new ClearCaseGetUsersCommand(Collections.<String>emptySet());
        command.setLoadRules(new String[][] {{"vobs/proj", "src", null, null}});
        command.setStartDate(date("20200102.000000"));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals("[bob, carol, dave]", new TreeSet<String>(summary.getUser2DateMap().keySet()).toString());
    }

    @Test
    public void labelMakesAGlobalTypeAndLabelsTheSelectedVersions() throws Exception {
        ClearCaseLabelCommand command = new ClearCaseLabelCommand(Collections.<String>emptySet());
        command.setLabel("BUILD_1");
        command.setLabelGlobal(true);
        command.setMessage("nightly");
        command.setLabelVobNames(new String[] {"/vobs/proj"});
        command.setLoadRules(new String[][] {{"vobs/proj", "src", null, null}});
        run(command);
        assertEquals("global\n", registry.read("vobs/proj/lbtype/BUILD_1"));
        String history = registry.read("vobs/proj/history");
        assertTrue(history, history.contains("\tmklabel BUILD_1\tsrc/a.c@@/main/rel1/1\tnightly\n"));
        assertTrue(history, history.contains("\tmklabel BUILD_1\tsrc/b.c@@/main/1\tnightly\n"));
    }

    @Test
    public void lockLocksEachObject() throws Exception {
        ClearCaseLockCommand command = new ClearCaseLockCommand(Collections.<String>emptySet());
        command.setLockObjectArray(new String[] {"lbtype:REL1@/vobs/proj", "brtype:rel1@/vobs/proj"});
        run(command);
        assertEquals("lbtype:REL1@/vobs/proj\nbrtype:rel1@/vobs/proj\n", registry.read("locks"));
    }

    @Test
    public void unlockUnlocksTheObject() throws Exception {
        registry.write("locks", "lbtype:REL1@/vobs/proj\nvob:/vobs/proj\n");
        ClearCaseUnlockCommand command = new ClearCaseUnlockCommand(Collections.<String>emptySet());
        command.setLockObjectArray(new String[] {"lbtype:REL1@/vobs/proj"});
        run(command);
        assertEquals("vob:/vobs/proj\n", registry.read("locks"));
    }

    @Test
    public void cleanupCancelsCheckoutsAndRemovesViewPrivateFiles() throws Exception {
        registry.write("views/build/checkouts", "/vobs/proj/src/a.c@@/main/rel1/CHECKEDOUT\n");
        File checkedOut = new File(view, "vobs/proj/src/a.c");
        checkedOut.getParentFile().mkdirs();
        Files.write(checkedOut.toPath(), "edited".getBytes());
        File output = new File(view, "vobs/proj/src/a.o");
        Files.write(output.toPath(), "object".getBytes());
        ClearCaseCleanupCommand command = new ClearCaseCleanupCommand(Collections.<String>emptySet());
        command.setLoadRuleArray(new String[][] {{"vobs/proj", "src", null, null}});
        command.setRemoveViewPrivateFiles(true);
        run(command);
        assertFalse(checkedOut.exists());
        assertFalse(output.exists());
        assertEquals("", registry.read("views/build/checkouts"));
    }
}
