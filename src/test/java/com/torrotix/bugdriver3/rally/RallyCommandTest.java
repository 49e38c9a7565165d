package com.torrotix.bugdriver3.rally;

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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RallyCommandTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File rally;

    private static Process server;

    private static String url;

    @BeforeClass
    public static void startRally() throws Exception {
        rally = tmp.newFolder("rally");
        write("users", "bob:s3cret\n");
        write("project/2", "name=Web\n");
        write("defect/11", "formattedID=DE1\nname=Crash on save\nstate=Open\n");
        write("defect/12", "formattedID=DE2\nname=Typo in the menu\nstate=Submitted\n");
        write("hierarchicalrequirement/21", "formattedID=US1\nname=Login page\nscheduleState=Defined\n");
        write("builddefinition/31", "name=Nightly\n");
        server = new ProcessBuilder("stubs/rally/rally", "0", rally.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1];
    }

    @AfterClass
    public static void stopRally() {
        server.destroy();
    }

    private static void write(String name, String text) throws Exception {
        File file = new File(rally, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static String read(String name) throws Exception {
        return Files.readString(new File(rally, name).toPath());
    }

    private CommandInfo update(String defectKey) throws Exception {
        RallyUpdateIssueDetailsCommand command = new RallyUpdateIssueDetailsCommand(Collections.<String>emptySet());
        command.setBaseUrl(url);
        command.setUsername("bob");
        command.setPassword("s3cret");
        command.setDefectKey(defectKey);
        return CommandRunner.run(command);
    }

    @Test
    public void setsTheStateOfADefectFoundByItsFormattedId() throws Exception {
        CommandInfo info = update("DE2");

        assertEquals(0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("Updating defect DE2 to status Fixed\n"));
        assertTrue(read("defect/12").contains("state=Fixed\n"));
        assertTrue(read("defect/11").contains("state=Open\n"));
    }

    @Test
    public void updatesNothingForAnUnknownDefect() throws Exception {
        CommandInfo info = update("DE9");

        assertEquals(0, info.getResult().getExitCode());
        assertTrue(!CommandRunner.stdOut(info).contains("Updating"));
        assertTrue(read("defect/11").contains("state=Open\n"));
    }

    @Test
    public void createsADefectCommentsOnAStoryAndPostsABuildStatus() throws Exception {
        Object created = RallyHelper.createIssue(url, "bob", "s3cret", null, "2", null, "Major", null, "Open", null,
                "Slow start", "Takes a minute", null, null);
        Bug defect = RallyHelper.defectToBugArray(new Object[] {RallyHelper.getResult(created)})[0];
        assertEquals("Defect DE3 [Open] Slow start", defect.toString());
        assertTrue(read("defect/" + defect.getObjectId()).contains("project=project/2\n"));

        Object stories = RallyHelper.findUserStories(url, "bob", "s3cret", new String[] {"US1"});
        Object[] story = RallyHelper.getResultArray(stories, new String[] {"US1"});
        assertEquals("Defined", RallyHelper.userStoryToBugArray(story)[0].getStatus());
        Object comment = RallyHelper.getResult(RallyHelper.createComment(url, "bob", "s3cret", story[0], "Done soon"));
        String post = read("conversationpost/" + RallyHelper.getId(comment));
        assertTrue(post, post.contains("artifact=hierarchicalrequirement/21\n") && post.contains("text=Done soon\n"));

        Object build = RallyHelper.getResult(RallyHelper.createBuildStatus(url, "bob", "s3cret", "31", false, 42,
                "b7", "broken"));
        String status = read("build/" + RallyHelper.getId(build));
        assertTrue(status, status.contains("buildDefinition=builddefinition/31\n") && status.contains("status=false\n"));
    }
}
