package com.torrotix.command.test.qtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs QuickTest Pro tests on the jacob stand-in (stubs/jacob), which the
 * build puts in place of the real jacob for the tests.
 */
public class RunQuickTestProCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RunQuickTestProCommand command;

    @Before
    public void makeTests() throws Exception {
        File tests = new File(tmp.getRoot(), "work/tests");
        new File(tests, "Login/Action1").mkdirs();
        new File(tests, "Search/Action1").mkdirs();
        Files.writeString(new File(tests, "Login/Action1/Script.mts").toPath(),
                "Browser(\"Shop\").Page(\"Login\").WebEdit(\"user\").Set \"bob\"\n"
                + "Reporter.ReportEvent micPass, \"Log in\", \"Logged in as bob\"\n");
        Files.writeString(new File(tests, "Search/Action1/Script.mts").toPath(),
                "Reporter.ReportEvent micWarning, \"Search\", \"Slow answer\"\n");
        command = new RunQuickTestProCommand(Collections.<String>emptySet());
        command.setWorkDirPath(new WorkDirImplVar(new File(tmp.getRoot(), "work").getPath(), true));
        command.setBaseTestPath("tests");
        command.setWebAppUrl("http://127.0.0.1:8080/shop");
        command.setBrowser("IE");
        command.setFailOnError(true);
    }

    @Test
    public void runsEachTestAndKeepsItsResults() throws Exception {
        File results = new File(tmp.getRoot(), "results");
        command.setResultPath(results.getPath());
        CommandInfo info = CommandRunner.run(command);

        assertEquals(null, info.getResult().getException());
        String login = Files.readString(new File(results, "Login/Results.xml").toPath());
        assertTrue(login, login.startsWith("<Results test=\"Login\" address=\"http://127.0.0.1:8080/shop\" browser=\"IE\" "
                + "status=\"Passed\">\n  <Event status=\"micPass\" step=\"Log in\">Logged in as bob</Event>\n"));
        assertTrue(Files.readString(new File(results, "Search/Results.xml").toPath()).contains("status=\"Warning\""));
    }

    @Test
    public void failsOnAWarningWhenAsked() throws Exception {
        command.setFailOnWarning(true);
        CommandInfo info = CommandRunner.run(command);

        String message = info.getResult().getException().getMessage();
        assertTrue(message, message.endsWith("QTP Test had a warning!"));
        assertTrue(new File(tmp.getRoot(), "work/tests/Search/Res1/Results.xml").isFile());
    }
}
