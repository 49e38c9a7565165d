package com.torrotix.vcsdriver3.clearcase.ucm.simple;

import static com.torrotix.vcsdriver3.clearcase.ClearCaseRegistry.CLEARTOOL;
import static com.torrotix.vcsdriver3.clearcase.ClearCaseRegistry.date;
import static org.junit.Assert.assertEquals;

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
 * The simple UCM jobs through their scripts and the cleartool stand-in, on the stream dev of
 * the registry of {@link ClearCaseRegistry#withUcmProject}.
 */
public class ClearCaseUcmSimpleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClearCaseRegistry registry;

    @Before
    public void makeRegistry() throws Exception {
        registry = ClearCaseRegistry.withUcmProject(tmp.newFolder("registry"));
    }

    private CommandInfo run(ClearCaseCommand command) throws Exception {
        command.setCommandPath(CLEARTOOL);
        registry.addTo(command);
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        return info;
    }

    @Test
    public void populateMakesTheStreamViewAndLoadsIt() throws Exception {
        File view = new File(tmp.getRoot(), "dev_view");
        ClearCasePopulateWorkspaceCommand command = new ClearCasePopulateWorkspaceCommand(Collections.<String>emptySet());
        command.setViewName("dev_view");
        command.setViewPath(view.getPath());
        command.setStreamName("dev");
        command.setProjectVobName("/vobs/pvob");
        run(command);
        assertEquals("a int 1", new String(Files.readAllBytes(new File(view, "vobs/comp/src/a.c").toPath())));
        assertEquals("b dev 1", new String(Files.readAllBytes(new File(view, "vobs/comp/src/b.c").toPath())));
    }

    @Test
    public void changeLogHasTheBranchChangesWithTheirActivity() throws Exception {
        File view = tmp.newFolder("view");
        registry.view("dev_snap", view, "load /vobs/comp\n", true);
        ClearCaseGetChangelogCommand command = new ClearCaseGetChangelogCommand(Collections.<String>emptySet());
        command.setViewPath(view.getPath());
        command.setBranch("dev");
        command.setDate(date("20200101.000000"));
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFile(xml);
        run(command);

        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(xml, handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals(1, changeSets.size());
        assertEquals("dev_work", changeSets.get(0).getId());
        assertEquals("carol", changeSets.get(0).getUser());
    }

    @Test
    public void labelMakesABaselineOfWhatTheStreamSees() throws Exception {
        ClearCaseLabelCommand command = new ClearCaseLabelCommand(Collections.<String>emptySet());
        command.setLabel("DEV_1");
        command.setStreamName("dev");
        command.setProjectVobName("/vobs/pvob");
        run(command);
        assertEquals("component /vobs/comp\nactivity SAMPL00000001\nactivity tidy_b\nactivity dev_work\n",
                registry.read("vobs/pvob/baseline/DEV_1"));
    }
}
