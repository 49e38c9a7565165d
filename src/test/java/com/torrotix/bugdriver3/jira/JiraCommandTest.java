package com.torrotix.bugdriver3.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each JIRA job through both SOAP clients against the JIRA stand-in.
 */
@RunWith(Parameterized.class)
public class JiraCommandTest {

    private static final Set<String> NONE = Collections.emptySet();

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Process server;

    private static String url;

    @Parameters(name = "{0}")
    public static Object[] versions() {
        return JiraCommand.getSupportedVersions();
    }

    @Parameter
    public String version;

    private File jira;

    @BeforeClass
    public static void startJira() throws Exception {
        server = new ProcessBuilder("stubs/jira/jira", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1];
    }

    @AfterClass
    public static void stopJira() {
        server.destroy();
    }

    @Before
    public void makeIssues() throws Exception {
        jira = tmp.newFolder();
        Files.writeString(new File(jira, "users").toPath(), "bob s3cret\n");
        Files.writeString(new File(jira, "TST-1").toPath(),
                "summary: Crash on save\ndescription: It crashes.\ntype: 1\nstatus: 1\nassignee: bob\n");
        Files.writeString(new File(jira, "TST-2").toPath(), "summary: Slow start\ntype: 3\nstatus: 5\nresolution: 1\n");
    }

    private <C extends JiraCommand> C connect(C command, String password) {
        command.setServerUrl(url + jira.getPath().substring(1));
        command.setUserName("bob");
        command.setPassword(password);
        command.setVersion(version);
        return command;
    }

    private String issue(String key) throws Exception {
        return Files.readString(new File(jira, key).toPath());
    }

    @Test
    public void addsAComment() throws Exception {
        JiraAddIssueCommentCommand command = connect(new JiraAddIssueCommentCommand(NONE), "s3cret");
        command.setBugId("TST-1");
        command.setCommentBody("Fixed in build 12");

        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertTrue(issue("TST-1"), issue("TST-1").endsWith("assignee: bob\n\n-- bob\nFixed in build 12\n"));
    }

    @Test
    public void createsAnIssue() throws Exception {
        JiraCreateIssueCommand command = connect(new JiraCreateIssueCommand(NONE), "s3cret");
        command.setIssueProject("TST");
        command.setSummary("Build 12 fails");
        command.setDescription("The link step stops.");
        command.setEnvironment("Linux");
        command.setAssignedTo("alice");
        CommandInfo info = CommandRunner.run(command);

        assertEquals("TST-3", JiraHelper.getIssueKey(info.getResult().getValue()));
        assertTrue(issue("TST-3"), issue("TST-3").matches("assignee: alice\ndescription: The link step stops.\n"
                + "duedate: [-0-9]+T[:.0-9]+Z\nenvironment: Linux\npriority: 4\nsummary: Build 12 fails\n"
                + "type: 1\nstatus: 1\n\n"));
        assertTrue(CommandRunner.stdOut(info).contains("Status Name = Open\n\tResolution Name = Unresolved\n"));
    }

    @Test
    public void getsTheIssuesAsBugs() throws Exception {
        JiraGetIssueDetailsCommand command = connect(new JiraGetIssueDetailsCommand(NONE), "s3cret");
        command.addBugId("TST-1");
        command.addBugId("TST-2");
        Bug[] bugs = (Bug[]) CommandRunner.run(command).getResult().getValue();

        assertEquals(2, bugs.length);
        assertEquals("Bug TST-1 [Open] Crash on save", bugs[0].toString());
        assertEquals("It crashes.", bugs[0].getDescription());
        assertEquals("Task TST-2 [Resolved] Slow start", bugs[1].toString());
    }

    @Test
    public void resolvesAnIssueKeepingItsAssigneeAndComments() throws Exception {
        JiraUpdateIssueDetailsCommand command = connect(new JiraUpdateIssueDetailsCommand(NONE), "s3cret");
        command.setBugId("TST-1");
        command.setCommentBody("Resolved by build 12");

        assertEquals(0, CommandRunner.run(command).getResult().getExitCode());
        assertEquals("summary: Crash on save\ndescription: It crashes.\ntype: 1\nstatus: 5\nassignee: bob\n"
                + "resolution: 1\n\n-- bob\nResolved by build 12\n", issue("TST-1"));
    }

    @Test
    public void failsOnAWrongPassword() throws Exception {
        JiraAddIssueCommentCommand command = connect(new JiraAddIssueCommentCommand(NONE), "wrong");
        command.setBugId("TST-1");
        command.setCommentBody("Fixed in build 12");
        Throwable exception = CommandRunner.run(command).getResult().getException();

        assertTrue(String.valueOf(exception),
                exception.getMessage().contains("RemoteAuthenticationException: Invalid username or password."));
        assertTrue(issue("TST-1").endsWith("assignee: bob\n"));
    }

    @Test
    public void failsOnAnUnknownIssueKeyAfterTheOthers() throws Exception {
        JiraGetIssueDetailsCommand command = connect(new JiraGetIssueDetailsCommand(NONE), "s3cret");
        command.addBugId("TST-9");
        command.addBugId("TST-1");
        CommandInfo info = CommandRunner.run(command);

        Throwable cause = info.getResult().getException().getCause().getCause();
        assertTrue(String.valueOf(cause), cause.getMessage().contains("This issue does not exist"));
        assertTrue(CommandRunner.stdOut(info).contains("ERROR!!! Could not retrieve issue TST-9 from JIRA!\n"
                + "getting details for issue TST-1\n"));
    }
}
