package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The UCM snapshot existing-view jobs through their scripts and the cleartool stand-in, in the
 * snapshot view "dev_snap" of the stream dev, which loads /vobs/comp, on the registry of
 * {@link ClearCaseRegistry#withUcmProject}.
 */
public class ClearCaseUcmSnapshotViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClearCaseRegistry registry;

    private File view;

    @Before
    public void makeView() throws Exception {
        registry = ClearCaseRegistry.withUcmProject(tmp.newFolder("registry"));
        view = tmp.newFolder("view");
        registry.view("dev_snap", view, "load /vobs/comp\n", true);
        registry.write("views/dev_snap/stream", "stream:dev@/vobs/pvob\n");
    }

    private CommandInfo run(ClearCaseCommand command) throws Exception {
        command.setCommandPath(CLEARTOOL);
        command.setViewPath(new VString(view.getPath()));
        registry.addTo(command);
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        return info;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(view, path).toPath()));
    }

    @Test
    public void rebaseToTheRecommendedBaselinesUpdatesTheView() throws Exception {
        run(new ClearCaseRebaseCommand(Collections.<String>emptySet()));
        assertEquals("a int 2", read("vobs/comp/src/a.c"));
        assertEquals("b dev 1", read("vobs/comp/src/b.c"));
        assertEquals("readme", read("vobs/comp/doc/readme"));
    }

    @Test
    public void unlockUnlocksTheStream() throws Exception {
        registry.write("locks", "stream:dev@/vobs/pvob\n");
        ClearCaseLockUnlockStreamCommand command = new ClearCaseLockUnlockStreamCommand(Collections.<String>emptySet());
        command.setStreamName("stream:dev@/vobs/pvob");
        run(command);
        assertEquals("", registry.read("locks"));
    }

    @Test
    public void baselineInfoHasAFoundationBaselineOfEachComponent() throws Exception {
        registry.write("vobs/pvob/baseline/TOOLS_1", "component /vobs/tools\n");
        registry.write("vobs/pvob/stream/dev", "baseline BL1\nbaseline TOOLS_1\n");
        Object info = run(new ClearCaseGetBaselineInfoCommand(Collections.<String>emptySet())).getResult().getValue();
        assertArrayEquals(new String[] {"baseline:BL1@/vobs/pvob", "baseline:TOOLS_1@/vobs/pvob"}, (String[]) info);
    }

    @Test
    public void baselineChangeLogHasEachNewActivity() throws Exception {
        ClearCaseGetBaselineChangelogCommand command =
                new ClearCaseGetBaselineChangelogCommand(Collections.<String>emptySet());
        command.setStartBaselineInfo(new String[] {"baseline:BL1@/vobs/pvob"});
        command.setEndBaselineInfo(new String[] {"baseline:BL2@/vobs/pvob"});
        command.setLoadRules(new String[] {"/vobs/comp"});
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFile(new WorkDirImplVar(xml.getPath(), false));
        run(command);

        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        List<String> changes = new ArrayList<String>();
        for (ChangeSet changeSet : handler.getChangeLog().getChangeSetList()) {
            changes.add(changeSet.getId() + " " + changeSet.getUser() + " " + changeSet.getProperties());
        }
        assertEquals("[SAMPL00000002 dave {}, docs erin {}]", changes.toString());
    }

    @Test
    public void cleanupRestoresTheLoadedVersionOfACheckoutAndRemovesViewPrivateFiles() throws Exception {
        registry.write("views/dev_snap/loaded", "/vobs/comp/src/a.c\t/main/int/1\n");
        registry.write("views/dev_snap/checkouts", "/vobs/comp/src/a.c@@/main/dev/CHECKEDOUT\n");
        new File(view, "vobs/comp/src").mkdirs();
        Files.write(new File(view, "vobs/comp/src/a.c").toPath(), "edited".getBytes());
        File output = new File(view, "build.log");
        Files.write(output.toPath(), "log".getBytes());
        run(new ClearCaseCleanupCommand(Collections.<String>emptySet()));
        assertEquals("a int 1", read("vobs/comp/src/a.c"));
        assertFalse(output.exists());
    }
}
