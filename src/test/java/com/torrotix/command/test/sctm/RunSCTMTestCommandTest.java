package com.torrotix.command.test.sctm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.drivers.sctm.soap.tm.TestDefinitionResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunSCTMTestCommandTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File sctm;

    private static Process server;

    private static String url;

    @BeforeClass
    public static void startSilkCentral() throws Exception {
        sctm = tmp.newFolder("sctm");
        write("users", "bob:s3cret\n");
        write("servers", "1|Web|exec1|19124\n2|Web|exec2|19125\n3|Shop|exec3|19126\n");
        write("projects/Shop/Smoke/Login", "status=1\n");
        write("projects/Web/Smoke/Login", "status=1\nduration=12\n");
        write("projects/Web/Smoke/Logout", "status=2\nerrors=3\n");
        write("projects/Web/Regression/Checkout", "status=1\nwarnings=1\n");
        server = new ProcessBuilder("stubs/sctm/sctm", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1]
                + sctm.getPath();
    }

    @AfterClass
    public static void stopSilkCentral() {
        server.destroy();
    }

    private static void write(String name, String text) throws Exception {
        File file = new File(sctm, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static CommandInfo run(String project, String... tests) throws Exception {
        RunSCTMTestCommand command = new RunSCTMTestCommand(Collections.<String>emptySet());
        command.setServerUrl(url);
        command.setUserName("bob");
        command.setPassword("s3cret");
        command.setProjectName(project);
        command.setExecutionServerName("exec2");
        command.setExecutionServerPort(19125);
        command.setTestNameArray(tests);
        return CommandRunner.run(command);
    }

    @Test
    public void runsTheTestsOfAFolderAndATestOnTheNamedServer() throws Exception {
        CommandInfo info = run("web", "Smoke", "Regression/Checkout");
        new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(info); // as the agent sends it back

        Map<LocalTest, TestDefinitionResult[]> results = (Map<LocalTest, TestDefinitionResult[]>) info.getResult().getValue();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<LocalTest, TestDefinitionResult[]> entry : results.entrySet()) {
            TestDefinitionResult result = entry.getValue()[0];
            text.append(entry.getKey().testName + ":" + result.getName() + " " + result.getTestRunId() + " "
                    + result.getStatus() + " " + result.getErrors() + " " + result.getWarnings() + "\n");
        }
        assertEquals("Login:Login 1 1 0 0\nLogout:Logout 2 2 3 0\nCheckout:Checkout 3 1 0 1\n", text.toString());
        assertTrue(CommandRunner.stdOut(info).contains("\tserver host: exec1\n"));
        String run = Files.readString(new File(sctm, "runs/2").toPath());
        assertTrue(run, run.contains("server=exec2\\:19125\n") && run.contains("build=0\n"));
    }

    @Test
    public void failsOnATestThatDoesNotExist() throws Exception {
        CommandInfo info = run("web", "Smoke/Login", "Smoke/Signup");

        assertTrue(String.valueOf(info.getResult().getException()),
                info.getResult().getException().getMessage().contains("Could not locate test: Smoke/Signup"));
        assertFalse(CommandRunner.stdOut(info).contains("Queueing"));
    }

    @Test(timeout = 20000)
    public void failsWhenTheProjectHasNoExecutionServer() throws Exception {
        write("projects/Mobile/Login", "status=1\n");
        CommandInfo info = run("mobile", "Login");

        assertTrue(String.valueOf(info.getResult().getException()), info.getResult().getException().getMessage()
                .contains("No execution server returned the results"));
    }
}
