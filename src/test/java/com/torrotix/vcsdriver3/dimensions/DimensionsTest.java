package com.torrotix.vcsdriver3.dimensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dimensions jobs through their scripts and the dmcli stand-in, on a database with work set
 * QLARIUS:MAIN (ann's README;1 on 2024-03-01, bob's src/main.c;1 and README;2 on 2024-03-02 at
 * noon) and baseline QLARIUS:BL1 (README;1).
 */
public class DimensionsTest {

    private static final Set<String> NONE = Collections.<String>emptySet();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File host;

    private File work;

    @Before
    public void makeDatabase() throws Exception {
        host = tmp.newFolder("dim");
        work = new File(tmp.getRoot(), "work");
        write("QLARIUS:MAIN/items", "README;1 ann 2024-03-01 09:00:00 APPROVED\n"
            + "src/main.c;1 bob 2024-03-02 12:15:00 WORKING\nREADME;2 bob 2024-03-02 12:15:01 WORKING\n");
        write("QLARIUS:MAIN/README;1", "r1");
        write("QLARIUS:MAIN/README;2", "r2");
        write("QLARIUS:MAIN/src/main.c;1", "c1");
        write("QLARIUS:BL1/items", "README;1 ann 2024-03-01 09:00:00 APPROVED\n");
        write("QLARIUS:BL1/README;1", "r1");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(host, "cm_typical/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private <T extends DimensionsCommand> T dmcli(T command) {
        command.setCommandPath(new VString(new File("stubs/dmcli/dmcli").getAbsolutePath()));
        command.setHost(host.getPath());
        command.setDatabaseName("cm_typical");
        command.setDsn("dim10");
        command.setUsername("bob");
        command.setPassword("s3cret");
        command.setWorksetName("QLARIUS:MAIN");
        command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        return command;
    }

    private CommandInfo run(DimensionsCommand command) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        String out = CommandRunner.stdOut(info);
        assertEquals(out, null, info.getResult().getException());
        assertEquals(out, 0, info.getResult().getExitCode());
        return info;
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    @Test
    public void populateWorkspaceDownloadsTheBaselineRatherThanTheWorkSet() throws Exception {
        DimensionsPopulateWorkspaceCommand command = dmcli(new DimensionsPopulateWorkspaceCommand(NONE));
        command.setBaselineName("QLARIUS:BL1");
        run(command);
        assertEquals("r1", new String(Files.readAllBytes(new File(work, "README").toPath())));
        assertFalse(new File(work, "src").exists());
    }

    @Test
    public void actionBaselineSetsItsStatus() throws Exception {
        DimensionsActionBaselineCommand command = dmcli(new DimensionsActionBaselineCommand(NONE));
        command.setBaselineName("QLARIUS:BL1");
        command.setStatus("RELEASED");
        run(command);
        assertEquals("RELEASED\n", new String(Files.readAllBytes(new File(host, "cm_typical/QLARIUS:BL1/status").toPath())));
    }

    @Test
    public void cleanupDeletesTheWorkFolder() throws Exception {
        new File(work, "src").mkdirs();
        run(dmcli(new DimensionsCleanupCommand(NONE)));
        assertFalse(work.exists());
    }

    @Test
    public void getChangelogGroupsTheUsersRevisionsOfTheRange() throws Exception {
        DimensionsGetChangelogCommand command = dmcli(new DimensionsGetChangelogCommand(NONE));
        File changelog = new File(tmp.getRoot(), "changelog.xml");
        command.setStartDate(date("2024-03-02 00:00:00"));
        command.setEndDate(date("2024-03-03 00:00:00"));
        command.setChangelogXmlFilePath(new WorkDirImplVar(changelog.getPath(), false));
        run(command);

        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(changelog, handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals(1, changeSets.size());
        assertEquals("bob", changeSets.get(0).getUser());
        assertEquals(date("2024-03-02 12:15:00"), changeSets.get(0).getDate());
        assertEquals("/src/main.c WORKING", changeSets.get(0).getChangeList().get(0).getPath() + " "
            + changeSets.get(0).getChangeList().get(0).getType());
        assertEquals("/README", changeSets.get(0).getChangeList().get(1).getPath());
    }
}
