package com.torrotix.vcsdriver3.clearcase.ucm.dynamic;

import static com.torrotix.vcsdriver3.clearcase.ClearCaseRegistry.CLEARTOOL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeSet;
import com.torrotix.vcsdriver3.clearcase.ClearCaseRegistry;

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
 * The UCM dynamic-view jobs through their scripts and the cleartool stand-in, in the view
 * "dev_dyn" of the stream dev on the registry of {@link ClearCaseRegistry#withUcmProject}.
 */
public class ClearCaseUcmDynamicViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClearCaseRegistry registry;

    private File view;

    @Before
    public void makeView() throws Exception {
        registry = ClearCaseRegistry.withUcmProject(tmp.newFolder("registry"));
        view = tmp.newFolder("view");
        registry.view("dev_dyn", view, "", false);
        registry.write("views/dev_dyn/stream", "stream:dev@/vobs/pvob\n");
    }

    private CommandInfo run(ClearCaseCommand command) throws Exception {
        command.setCommandPath(CLEARTOOL);
        command.setViewPath(new VString(view.getPath()));
        registry.addTo(command);
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        return info;
    }

    @Test
    public void rebaseMovesTheStreamToTheBaseline() throws Exception {
        ClearCaseRebaseCommand command = new ClearCaseRebaseCommand(Collections.<String>emptySet());
        command.setViewName("dev_dyn");
        command.setStreamName("dev");
        command.setProjectVobName("/vobs/pvob");
        command.setRebaseBaseline("BL2");
        run(command);
        assertEquals("baseline BL2\nrecommended BL2\nactivity dev_work\n", registry.read("vobs/pvob/stream/dev"));
    }

    @Test
    public void lockLocksTheStream() throws Exception {
        ClearCaseLockUnlockStreamCommand command = new ClearCaseLockUnlockStreamCommand(Collections.<String>emptySet());
        command.setStreamName("dev");
        command.setProjectVobName("/vobs/pvob");
        command.setLock(true);
        run(command);
        assertEquals("stream:dev@/vobs/pvob\n", registry.read("locks"));
    }

    @Test
    public void baselineInfoIsTheFoundationOfTheViewStream() throws Exception {
        Object info = run(new ClearCaseGetBaselineInfoCommand(Collections.<String>emptySet())).getResult().getValue();
        assertArrayEquals(new String[] {"baseline:BL1@/vobs/pvob"}, (String[]) info);
    }

    @Test
    public void baselineChangeLogHasTheNewActivitiesUnderTheLoadRulesWithTheirDefects() throws Exception {
        ClearCaseGetBaselineChangelogCommand command =
                new ClearCaseGetBaselineChangelogCommand(Collections.<String>emptySet());
        command.setStartBaselineInfo(new String[] {"baseline:BL1@/vobs/pvob"});
        command.setEndBaselineInfo(new String[] {"baseline:BL2@/vobs/pvob"});
        command.setLoadRules(new String[] {"/vobs/comp/src"});
        command.setClearQuestRegEx("SAMPL\\d{8}");
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFile(new WorkDirImplVar(xml.getPath(), false));
        run(command);

        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals(1, changeSets.size());
        assertEquals("SAMPL00000002", changeSets.get(0).getId());
        assertEquals("dave", changeSets.get(0).getUser());
        assertEquals(view.getCanonicalPath() + "/vobs/comp/src/a.c@@/main/int/2",
                changeSets.get(0).getChangeList().get(0).getPath());
        assertEquals("{defects=SAMPL00000002}", changeSets.get(0).getProperties().toString());
    }

    @Test
    public void cleanupCancelsCheckoutsAndRemovesViewPrivateFiles() throws Exception {
        registry.write("views/dev_dyn/checkouts", "/vobs/comp/src/b.c@@/main/dev/CHECKEDOUT\n");
        File checkedOut = new File(view, "vobs/comp/src/b.c");
        checkedOut.getParentFile().mkdirs();
        Files.write(checkedOut.toPath(), "edited".getBytes());
        File output = new File(view, "vobs/comp/src/b.o");
        Files.write(output.toPath(), "object".getBytes());
        ClearCaseCleanupCommand command = new ClearCaseCleanupCommand(Collections.<String>emptySet());
        command.setLoadRuleArray(new String[] {"vobs/comp"});
        run(command);
        assertFalse(checkedOut.exists());
        assertFalse(output.exists());
        assertEquals("", registry.read("views/dev_dyn/checkouts"));
    }
}
