package com.torrotix.command.test.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunSeleniumTestCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RunSeleniumTestCommand command;

    @Before
    public void makeSiteAndSuite() throws Exception {
        VarService.getInstance().setVars(Collections.singletonMap("selenium.server",
                new File("stubs/selenium/selenium-server").getAbsolutePath()));
        File site = tmp.newFolder("site");
        Files.writeString(new File(site, "index.html").toPath(),
                "<html><head><title>Acme Shop</title></head><body><p>Your cart is empty.</p></body></html>\n");
        tmp.newFolder("tests");
        Files.writeString(tmp.newFile("tests/suite.html").toPath(), "<table><tr><td><b>Shop</b></td></tr>\n"
                + "<tr><td><a href=\"home.html\">Home</a></td></tr>\n<tr><td><a href=\"cart.html\">Cart</a></td></tr>"
                + "</table>\n");
        Files.writeString(tmp.newFile("tests/home.html").toPath(), "<table><tr><td colspan=\"3\">home</td></tr>\n"
                + "<tr><td>open</td><td>index.html</td><td></td></tr>\n"
                + "<tr><td>assertTitle</td><td>Acme Shop</td><td></td></tr></table>\n");
        Files.writeString(tmp.newFile("tests/cart.html").toPath(), "<table><tr><td colspan=\"3\">cart</td></tr>\n"
                + "<tr><td>open</td><td>index.html</td><td></td></tr>\n"
                + "<tr><td>verifyTextPresent</td><td>2 items</td><td></td></tr></table>\n");
        command = new RunSeleniumTestCommand(Collections.<String>emptySet());
        command.setWorkDirPath(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setWebAppUrl(site.toURI().toString());
        command.setBrowser("firefox");
        command.setResults("out/results.html");
        try (ServerSocket socket = new ServerSocket(0)) {
            command.setPort(String.valueOf(socket.getLocalPort()));
        }
    }

    @Test
    public void runsTheSuiteAndWritesTheResults() throws Exception {
        command.setTestSuitePath("tests/suite.html");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("PASSED Home\nFAILED Cart\nTests failed\n"));
        String results = Files.readString(new File(tmp.getRoot(), "out/results.html").toPath());
        assertTrue(results, results.contains("<tr><td>numTestPasses:</td><td>1</td></tr>\n"
                + "<tr><td>numTestFailures:</td><td>1</td></tr>\n"));
        assertTrue(results, results.contains("<tr class=\"status_failed\"><td>verifyTextPresent</td><td>2 items</td>"));
    }

    @Test
    public void failsOnAMissingSuite() throws Exception {
        command.setTestSuitePath("tests/nosuite.html");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("ERROR - Can't find HTML Suite file: "));
    }
}
