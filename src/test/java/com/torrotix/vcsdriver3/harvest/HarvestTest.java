package com.torrotix.vcsdriver3.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Harvest jobs through their scripts and the stand-ins of the h-commands, on a broker whose
 * project App has the states Dev, QA and Prod: in package PKG1 bob checked in /REPO/a.txt and
 * /REPO/sub/b.txt on 2024-01-15, in package PKG2 amy changed a.txt on the 16th; both packages are
 * in Dev.
 */
public class HarvestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File project;

    private File work;

    @Before
    public void makeBroker() throws Exception {
        project = tmp.newFolder("broker", "App");
        work = new File(tmp.getRoot(), "work");
        write("states", "Dev\nQA\nProd\n");
        write("packages/PKG1", "Dev\n");
        write("packages/PKG2", "Dev\n");
        write("versions", "/REPO\ta.txt\t0\tN\tPKG1\tbob\t2024-01-15 10:00:00\tfirst\n"
            + "/REPO/sub\tb.txt\t0\tN\tPKG1\tbob\t2024-01-15 10:00:00\tfirst\n"
            + "/REPO\ta.txt\t1\tN\tPKG2\tamy\t2024-01-16 11:30:00\tfix\n");
        write("data/REPO/a.txt/0", "a1");
        write("data/REPO/sub/b.txt/0", "b1");
        write("data/REPO/a.txt/1", "a2");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(project, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private <T extends HarvestCommand> T harvest(T command) {
        command.setCommandLocation(new VString(new File("stubs/harvest").getAbsolutePath()));
        command.setBroker(project.getParent());
        command.setProject("App");
        command.setState("Dev");
        command.setUsername("amy");
        command.setPassword("pw");
        command.setProcessName("Check Out");
        command.setViewPath("/REPO");
        command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        return command;
    }

    private CommandInfo run(HarvestCommand command) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        return info;
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    @Test
    public void populateWorkspaceCopiesTheViewOfTheState() throws Exception {
        run(harvest(new HarvestPopulateWorkspaceCommand(Collections.<String>emptySet())));
        assertEquals("a2", read(new File(work, "a.txt")));
        assertEquals("b1", read(new File(work, "sub/b.txt")));
    }

    @Test
    public void checkOutForUpdateThenCheckInMakesANewVersion() throws Exception {
        HarvestCheckOutForUpdateCommand checkout = harvest(new HarvestCheckOutForUpdateCommand(Collections.<String>emptySet()));
        checkout.setPackageName("PKG2");
        checkout.setFilePatternArray(new String[] {"a.txt"});
        run(checkout);
        assertTrue(read(new File(project, "versions")).contains("/REPO\ta.txt\t2\tR\tPKG2\tamy\t"));

        Files.write(new File(work, "a.txt").toPath(), "a3".getBytes());
        HarvestCheckInCommand checkin = harvest(new HarvestCheckInCommand(Collections.<String>emptySet()));
        checkin.setPackageName("PKG2");
        checkin.setComment("fix again");
        checkin.setFilePatternArray(new String[] {"a.txt"});
        run(checkin);
        assertTrue(read(new File(project, "versions")).contains("/REPO\ta.txt\t2\tN\tPKG2\tamy\t"));
        assertEquals("a3", read(new File(project, "data/REPO/a.txt/2")));
    }

    @Test
    public void promoteThenDemoteMovesThePackages() throws Exception {
        HarvestPromotePackageCommand promote = harvest(new HarvestPromotePackageCommand(Collections.<String>emptySet()));
        promote.setPackageNameArray(new String[] {"PKG1", "PKG2"});
        run(promote);
        assertEquals("QA\n", read(new File(project, "packages/PKG2")));

        HarvestDemotePackageCommand demote = harvest(new HarvestDemotePackageCommand(Collections.<String>emptySet()));
        demote.setState("QA");
        demote.setPackageNameArray(new String[] {"PKG1"});
        run(demote);
        assertEquals("Dev\n", read(new File(project, "packages/PKG1")));
        assertEquals("QA\n", read(new File(project, "packages/PKG2")));
    }

    @Test
    public void approvePackageApprovesOrRejects() throws Exception {
        HarvestApprovePackageCommand approve = harvest(new HarvestApprovePackageCommand(Collections.<String>emptySet()));
        approve.setPackageNameArray(new String[] {"PKG1"});
        run(approve);
        approve.setPackageNameArray(new String[] {"PKG2"});
        approve.setRejected(true);
        approve.setComment("not yet");
        run(approve);
        assertEquals("PKG1\tDev\tamy\tapproved\t\nPKG2\tDev\tamy\trejected\tnot yet\n",
            read(new File(project, "approvals")));
    }

    @Test
    public void labelVersionTakesASnapshotOfThePackage() throws Exception {
        HarvestLabelVersionCommand label = harvest(new HarvestLabelVersionCommand(Collections.<String>emptySet()));
        label.setLabel("REL1");
        label.setPackageName("PKG1");
        label.setIncludeViewPath(true);
        run(label);
        assertEquals("# visible=false\n/REPO\ta.txt\t0\n/REPO/sub\tb.txt\t0\n",
            read(new File(project, "snapshots/REL1")));
    }

    @Test
    public void getChangelogWritesTheVersionsOfTheRange() throws Exception {
        HarvestGetChangelogCommand command = harvest(new HarvestGetChangelogCommand(Collections.<String>emptySet()));
        File xml = new File(tmp.getRoot(), "changelog.xml");
        command.setChangelogXmlFilePath(new WorkDirImplVar(xml.getPath(), false));
        command.setStartDate(date("2024-01-16"));
        command.setEndDate(date("2024-01-17"));
        command.setRevisionDateFormat(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals(1, summary.getChangeCount());
        assertEquals("amy", summary.getLatestChangeSetUser());
        String log = read(xml);
        assertTrue(log, log.contains("<id>PKG2</id>"));
        assertTrue(log, log.contains("<file change-type=\"N\">/REPO/a.txt</file>"));
        assertTrue(new File(work, "hsv.log").isFile());

        command.setRevisionDateFormat(null);
        assertEquals(1, CommandRunner.run(command).getResult().getExitCode());
    }

    @Test
    public void getUsersFindsWhoChangedInTheRange() throws Exception {
        HarvestGetUsersCommand command = harvest(new HarvestGetUsersCommand(Collections.<String>emptySet()));
        command.setStartDate(date("2024-01-01"));
        command.setRevisionDateFormat(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"));
        ChangeLogSummary summary = (ChangeLogSummary) run(command).getResult().getValue();
        assertEquals(new HashSet<String>(Arrays.asList("amy", "bob")), summary.getUser2DateMap().keySet());
    }

    @Test
    public void cleanupDeletesTheWorkFolder() throws Exception {
        run(harvest(new HarvestPopulateWorkspaceCommand(Collections.<String>emptySet())));
        run(harvest(new HarvestCleanupCommand(Collections.<String>emptySet())));
        assertFalse(work.exists());
    }
}
