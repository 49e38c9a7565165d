package com.torrotix.bugdriver3.bugzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BugzillaGetBugDetailsCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheBugsWithTheirCommentsPastTheDoctypeAndLeavesOutAnUnknownOne() throws Exception {
        File bugs = tmp.newFolder("bugs");
        Files.writeString(new File(bugs, "1").toPath(), "short_desc: Crash on save\nbug_status: NEW\n\n"
                + "-- qa@example.com 2024-03-01 10:15:00\nIt crashes\nwhen saving.\n"
                + "-- dev@example.com 2024-03-02 09:30:00\nLooking at it.\n");
        Files.writeString(new File(bugs, "2").toPath(), "short_desc: Typo in the menu\nbug_status: RESOLVED\n");
        Process server = new ProcessBuilder("stubs/bugzilla/bugzilla", "0", bugs.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1];
            BugzillaGetBugDetailsCommand command = new BugzillaGetBugDetailsCommand(Collections.<String>emptySet());
            command.setServerUrl(url);
            command.setUsername("qa@example.com");
            command.setPassword("s3cret");
            command.setNoCheckCertificate(true);
            command.addtBugId("1");
            command.addtBugId("2");
            command.addtBugId("99");
            CommandInfo info = CommandRunner.run(command);

            assertEquals(0, info.getResult().getExitCode());
            @SuppressWarnings("unchecked")
            List<BugzillaBug> result = (List<BugzillaBug>) info.getResult().getValue();
            assertEquals(2, result.size());
            assertEquals("Crash on save", result.get(0).getName());
            assertEquals("It crashes\nwhen saving.", result.get(0).getComments().get(0).getText());
            assertEquals("dev@example.com", result.get(0).getComments().get(1).getWho());
            assertEquals("RESOLVED", result.get(1).getStatus());
            String out = CommandRunner.stdOut(info);
            assertTrue(out, out.contains("wget -nv --no-check-certificate -O - " + url
                    + "show_bug.cgi?ctype=xml&id=1&id=2&id=99&Bugzilla_login=qa%40example.com&Bugzilla_password=****\n"));
            assertTrue(out, out.contains("Bugzilla has no bug 99\n"));
        }
        finally {
            server.destroy();
        }
    }
}
