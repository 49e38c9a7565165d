package com.torrotix.vcsdriver3.starteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The StarTeam programs and change log job, with the SDK stand-in's jar, on a view the test makes.
 */
public class StarTeamCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File host;

    private void write(String path, String text) throws Exception {
        File file = new File(host, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static long time(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    /** View Main of project Proj: README.txt in its root folder, a.c and b.c in src. */
    @Before
    public void makeView() throws Exception {
        host = tmp.newFolder("starteam");
        write("users", "1\tBob\n2\tAnn\n3\tBuild Robot\n");
        write("Proj/Main/.audit", "2024-06-01 09:00:00\t1\tCreated\tREADME.txt\n"
                + "2024-06-03 10:00:00\t2\tModified\tREADME.txt\n");
        write("Proj/Main/.history/README.txt", "2024-06-01 09:00:00\t1.0\tFirst\n2024-06-03 10:00:00\t1.1\tTypos\n");
        write("Proj/Main/src/.audit", "2024-05-01 00:00:00\t1\tCreated\ta.c\n"
                + "2024-06-02 11:00:00\t1\tModified\ta.c\n2024-06-02 11:00:00\t3\tModified\tb.c\n"
                + "2024-06-04 08:00:00\t2\tDeleted\tb.c\n");
        write("Proj/Main/src/.history/a.c", "2024-05-01 00:00:00\t1.0\tNew\n2024-06-02 11:00:00\t1.1\tFix the loop\n");
        write("Proj/Main/src/.history/b.c", "2024-06-02 11:00:00\t1.3\tNightly\n");
    }

    @Test
    public void writesTheAuditedChangesOfTheViewLessTheExcludedUsersAndFiles() throws Exception {
        StarTeamGetChangelogCommand command = new StarTeamGetChangelogCommand(Collections.singleton("s3cret"));
        command.setServerName(host.getPath());
        command.setUserName("bob");
        command.setPassword("s3cret");
        command.setProjectName("Proj");
        command.setViewName("Main");
        command.setJarPath(new VString(new File("stubs/starteam/torrotix-agent-starteam-sdk.jar").getAbsolutePath()));
        command.setStartDate(new Date(time("2024-06-01T00:00:00Z")));
        command.setEndDate(new Date(time("2024-06-05T00:00:00Z")));
        command.setUserExcludeArray(new String[] {"Build*"});
        command.setFileExcludeArray(new String[] {"*.txt"});
        command.setChangelogXmlFilePath(new WorkDirImplVar(new File(tmp.getRoot(), "changelog.xml").getPath(), false));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains(" bob:****@" + host.getPath() + ":49201/Proj/Main / "));
        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeCount());
        assertEquals("[ann, bob, build robot]", new TreeSet<String>(summary.getUser2DateMap().keySet()).toString());
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new File(tmp.getRoot(), "changelog.xml"), handler);
        List<ChangeSet> changeSets = handler.getChangeLog().getChangeSetList();
        assertEquals(2, changeSets.size());
        assertEquals("Bob", changeSets.get(0).getUser());
        assertEquals("[Fix the loop]", changeSets.get(0).getCommentLineStringList().toString());
        assertEquals("Main\\src\\a.c", changeSets.get(0).getChangeList().get(0).getPath());
        assertEquals("Modified", changeSets.get(0).getChangeList().get(0).getType());
        assertEquals("Deleted", changeSets.get(1).getChangeList().get(0).getType());
        assertEquals(new Date(time("2024-06-04T08:00:00Z")), changeSets.get(1).getDate());
    }

    @Test
    public void listsTheUsersOfTheAuditsInTheRange() throws Exception {
        String classPath = new File(StarTeamGetUsers.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + new File("stubs/starteam/torrotix-agent-starteam-sdk.jar").getAbsolutePath();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                StarTeamGetUsers.class.getName(), "bob:s3cret@" + host.getPath() + ":49201/Proj/Main", "/",
                String.valueOf(time("2024-06-02T00:00:00Z")), String.valueOf(time("2024-06-02T12:00:00Z"))).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());

        ChangeLogSummary summary = new ChangeLogSummary();
        new StarTeamUsersSummaryFormatter(new ByteArrayInputStream(out), summary).format();
        assertEquals("[bob, build robot]", new TreeSet<String>(summary.getUser2DateMap().keySet()).toString());
    }
}
