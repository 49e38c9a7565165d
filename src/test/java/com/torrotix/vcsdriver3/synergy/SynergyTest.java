package com.torrotix.vcsdriver3.synergy;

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
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Synergy jobs through their scripts and the ccm stand-in, on a database with the released
 * project proj~1 (src/a.txt~1, b.txt~1, release 1.0), the completed tasks of release 1.0: task 1
 * of amy (src/a.txt~2) on 2024-01-16 and task 2 of cat (c.txt~1, b.txt~2) on the 17th, amy's
 * working project proj~amy_build checked out from proj~1 into the work folder, with both tasks in
 * its reconfigure properties, and a session of bob.
 */
public class SynergyTest {

    private static final String WORKING = "proj~amy_build:project:1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File db;

    private File work;

    @Before
    public void makeDatabase() throws Exception {
        db = tmp.newFolder("db");
        work = new File(tmp.getRoot(), "work");
        write("projects/proj~1", "owner=bob\nstatus=released\nrelease=1.0\nmembers=src/a.txt~1,b.txt~1\n");
        write("projects/proj~amy_build", "owner=amy\nstatus=working\nrelease=1.0\nmembers=src/a.txt~1,b.txt~1\n"
            + "baseline=proj~1:project:1\ntasks=1,2\nwa=" + work.getPath() + "\n");
        write("tasks/1", "owner=amy\nstatus=completed\ncompletion_date=2024-01-16 11:30:00\n"
            + "task_synopsis=fix a\nrelease=1.0\nobjects=src/a.txt~2\n");
        write("tasks/2", "owner=cat\nstatus=completed\ncompletion_date=2024-01-17 09:00:00\n"
            + "task_synopsis=add c\nrelease=1.0\nobjects=c.txt~1,b.txt~2\n");
        for (String object : new String[] {"src/a.txt~1", "src/a.txt~2", "b.txt~1", "b.txt~2", "c.txt~1"}) {
            write("objects/" + object, object);
        }
        write("sessions/1", "user=bob\n");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(db, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private <T extends SynergyCommand> T ccm(T command) {
        command.setCommandPath(new VString(new File("stubs/ccm/ccm").getAbsolutePath()));
        command.setWorkDir(new WorkDirImplVar(work.getPath(), true));
        command.setSessionToken("localhost:1:" + db.getAbsolutePath());
        return command;
    }

    private CommandInfo run(SynergyCommand command) throws Exception {
        CommandInfo info = CommandRunner.run(command);
        assertEquals(CommandRunner.stdOut(info), 0, info.getResult().getExitCode());
        return info;
    }

    @Test
    public void startSessionGivesTheTokenThatStopSessionEnds() throws Exception {
        SynergyStartSessionCommand start = ccm(new SynergyStartSessionCommand(Collections.singleton("pw")));
        start.setDatabasePath(new VString(db.getPath()));
        start.setUsername(new VString("bob"));
        start.setPassword("pw");
        start.setRole(new VString("build_mgr"));
        String token = (String) run(start).getResult().getValue();
        assertEquals("localhost:2:" + db.getAbsolutePath(), token);
        assertTrue(read(new File(db, "sessions/2")).contains("role=build_mgr"));

        SynergyStopSessionCommand stop = ccm(new SynergyStopSessionCommand(Collections.<String>emptySet()));
        stop.setSessionToken(token);
        run(stop);
        assertFalse(new File(db, "sessions/2").exists());
    }

    @Test
    public void queryProjectSpecFindsOneProjectOnly() throws Exception {
        SynergyQueryProjectSpecCommand query = ccm(new SynergyQueryProjectSpecCommand(Collections.<String>emptySet()));
        query.setProjectName("proj~1");
        assertEquals("proj~1:project:1", run(query).getResult().getValue());

        write("projects/proj~2", "owner=bob\nstatus=released\n");
        query.setProjectName("proj");
        CommandInfo info = CommandRunner.run(query);
        assertEquals(1, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("Found multiple matches"));
    }

    @Test
    public void checkoutMakesTheWorkingProjectThatQueryWorkingProjectSpecFinds() throws Exception {
        SynergyCheckoutCommand checkout = ccm(new SynergyCheckoutCommand(Collections.<String>emptySet()));
        checkout.setWorkDir(new WorkDirImplVar(new File(tmp.getRoot(), "work2").getPath(), true));
        checkout.setProjectSpec(new VString("proj~1:project:1"));
        checkout.setTag(new VString("bob_2"));
        checkout.setPurpose(new VString("Integration Testing"));
        run(checkout);
        assertEquals("src/a.txt~1", read(new File(tmp.getRoot(), "work2/src/a.txt")));

        SynergyQueryWorkingProjectSpecCommand query =
            ccm(new SynergyQueryWorkingProjectSpecCommand(Collections.<String>emptySet()));
        query.setProjectSpec(new VString("proj~1"));
        query.setUsername(new VString("bob"));
        assertEquals("proj~bob_2:project:1", run(query).getResult().getValue());
    }

    @Test
    public void reconfigurePropertiesTakesTheTasksOfTheRelease() throws Exception {
        write("tasks/3", "owner=dan\nstatus=completed\ncompletion_date=2024-01-18 10:00:00\nrelease=1.0\n");
        SynergyReconfigurePropertiesCommand refresh = ccm(new SynergyReconfigurePropertiesCommand(Collections.<String>emptySet()));
        refresh.setProjectSpec(new VString(WORKING));
        run(refresh);
        assertTrue(read(new File(db, "projects/proj~amy_build")).contains("tasks=1,2,3"));
    }

    @Test
    public void reconfigureTakesTheObjectsOfTheTasks() throws Exception {
        SynergyReconfigureCommand reconfigure = ccm(new SynergyReconfigureCommand(Collections.<String>emptySet()));
        reconfigure.setProjectSpec(new VString(WORKING));
        run(reconfigure);
        assertEquals("src/a.txt~2", read(new File(work, "src/a.txt")));
        assertEquals("c.txt~1", read(new File(work, "c.txt")));
    }

    @Test
    public void synchronizeWritesTheMembersToTheWorkArea() throws Exception {
        SynergySynchronizeCommand sync = ccm(new SynergySynchronizeCommand(Collections.<String>emptySet()));
        sync.setProjectSpec(new VString(WORKING));
        run(sync);
        assertEquals("b.txt~1", read(new File(work, "b.txt")));
    }

    @Test
    public void createBaselineKeepsTheMembersOfTheProject() throws Exception {
        SynergyCreateBaselineCommand baseline = ccm(new SynergyCreateBaselineCommand(Collections.<String>emptySet()));
        baseline.setProjectSpec(new VString(WORKING));
        baseline.setBaselineName(new VString("bl1"));
        baseline.setRelease(new VString("1.0"));
        run(baseline);
        String text = read(new File(db, "baselines/bl1"));
        assertTrue(text, text.contains("members=src/a.txt~1,b.txt~1"));
    }

    @Test
    public void queryTasksWritesTheTasksOfTheRange() throws Exception {
        SynergyQueryTasksCommand query = ccm(new SynergyQueryTasksCommand(Collections.<String>emptySet()));
        File xml = new File(tmp.getRoot(), "changelog.xml");
        query.setChangelogXmlFilePath(new WorkDirImplVar(xml.getPath(), false));
        query.setProjectSpec(new VString("proj~amy_build"));
        query.setStartDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-16"));
        query.setFileExcludeArray(new String[] {"c.*"});
        ChangeLogSummary summary = (ChangeLogSummary) run(query).getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals(2, summary.getChangeCount());
        assertEquals("cat", summary.getLatestChangeSetUser());
        String log = read(xml);
        assertTrue(log, log.contains("<comment>add c</comment>"));
        assertTrue(log, log.contains("<file change-type=\"integrate\">b.txt</file>"));
    }

    @Test
    public void queryTasksTakesATaskWithAnEmptySynopsis() throws Exception {
        write("tasks/2", "owner=cat\nstatus=completed\ncompletion_date=2024-01-17 09:00:00\n"
            + "task_synopsis=\nrelease=1.0\nobjects=c.txt~1,b.txt~2\n");
        SynergyQueryTasksCommand query = ccm(new SynergyQueryTasksCommand(Collections.<String>emptySet()));
        query.setChangelogXmlFilePath(new WorkDirImplVar(new File(tmp.getRoot(), "changelog.xml").getPath(), false));
        query.setProjectSpec(new VString("proj~amy_build"));
        ChangeLogSummary summary = (ChangeLogSummary) run(query).getResult().getValue();
        assertEquals(2, summary.getChangeSetCount());
        assertEquals("cat", summary.getLatestChangeSetUser());
    }

    @Test
    public void getUsersFindsTheOwnersOfTheTasksOfTheRange() throws Exception {
        SynergyGetUsersCommand users = ccm(new SynergyGetUsersCommand(Collections.<String>emptySet()));
        users.setProjectSpec(new VString("proj~amy_build"));
        users.setStartDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-17"));
        ChangeLogSummary summary = (ChangeLogSummary) run(users).getResult().getValue();
        assertEquals(Collections.singleton("cat"), summary.getUser2DateMap().keySet());
    }

    @Test
    public void cleanupDeletesTheWorkFolder() throws Exception {
        new File(work, "src").mkdirs();
        Files.write(new File(work, "src/a.txt").toPath(), "a".getBytes());
        run(ccm(new SynergyCleanupCommand(Collections.<String>emptySet())));
        assertFalse(work.exists());
    }
}
