package com.torrotix.bugdriver3.teamtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

public class TeamTrackCommandTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File teamTrack;

    private static Process server;

    private static String url;

    @BeforeClass
    public static void startTeamTrack() throws Exception {
        teamTrack = tmp.newFolder("teamtrack");
        write("users", "bob:s3cret\n");
        write("projects", "7|Web|Products.Web\n8|Web|Internal.Web\n");
        write("transitions", "2|Resolve|Open|Resolved|Resolution,Fixed In\n3|Close|Resolved|Closed|\n");
        write("items/00001", "itemName=BUG00001\ntitle=Crash on save\nstate=Open\nfield.Severity=High\n");
        write("items/00002", "itemName=ENH00002\ntitle=Dark mode\nstate=Resolved\nnote.1.title=Asked\n");
        server = new ProcessBuilder("stubs/teamtrack/teamtrack", "0", teamTrack.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1];
    }

    @AfterClass
    public static void stopTeamTrack() {
        server.destroy();
    }

    private static void write(String name, String text) throws Exception {
        File file = new File(teamTrack, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static String item(String id) throws Exception {
        return Files.readString(new File(teamTrack, "items/" + id).toPath());
    }

    private static CommandInfo run(TeamTrackCommand command) throws Exception {
        command.setServerUrl(url);
        command.setUserName("bob");
        command.setPassword("s3cret");
        CommandInfo info = CommandRunner.run(command);
        assertNull(info.getResult().getException());
        return info;
    }

    @Test
    public void addsANoteSigningInByBasicAuthentication() throws Exception {
        TeamTrackAddDefectCommentCommand command = new TeamTrackAddDefectCommentCommand(Collections.<String>emptySet());
        command.setBasicAuthentication(true);
        command.setBugId("00002");
        command.setTitle("Build 7");
        command.setCommentBody("Fixed in build 7");
        run(command);

        String item = item("00002");
        assertTrue(item, item.contains("note.1.title=Asked\n") && item.contains("note.2.title=Build 7\n")
                && item.contains("note.2.note=Fixed in build 7\n"));
    }

    @Test
    public void createsAnItemInTheProjectOfAFullyQualifiedName() throws Exception {
        TeamTrackCreateDefectCommand command = new TeamTrackCreateDefectCommand(Collections.<String>emptySet());
        command.setIssueProject("Web");
        command.setFullyQualifiedName("Internal.Web");
        command.setSummary("Slow start");
        command.setDescription("Takes a minute");
        command.setState("New");
        command.setDetectedBy("bob");
        command.setIssueType(TeamTrackCreateDefectCommand.TASK);
        run(command);

        String item = item("00003");
        assertTrue(item, item.contains("itemName=TSK00003\n") && item.contains("project=8\n")
                && item.contains("title=Slow start\n") && item.contains("state=New\n")
                && item.contains("field.Severity=Low\n"));
    }

    @Test
    public void returnsABugForEachItem() throws Exception {
        TeamTrackDefectDetailsCommand command = new TeamTrackDefectDetailsCommand(Collections.<String>emptySet());
        command.addBugId("00001");
        command.addBugId("00002");
        command.addBugId("00099");
        Bug[] bugs = (Bug[]) run(command).getResult().getValue();

        assertEquals(2, bugs.length);
        assertEquals("Bug Report BUG00001", bugs[0].getType() + " " + bugs[0].getId());
        assertEquals("1000:00001", bugs[0].getObjectId());
        assertEquals("Enhancement Request ENH00002 [Resolved] Dark mode", bugs[1].toString());
    }

    @Test
    public void runsATransitionWithItsOptions() throws Exception {
        TeamTrackTransitionDefectCommand command = new TeamTrackTransitionDefectCommand(Collections.<String>emptySet());
        command.setBugId("00001");
        command.setTransitionName("resolve");
        command.setOptions(new String[][] {{"Resolution", "Fixed"}});
        CommandInfo info = run(command);

        assertTrue(CommandRunner.stdOut(info).contains("Transition has 2 attributes\nField:Resolution\n"));
        String item = item("00001");
        assertTrue(item, item.contains("state=Resolved\n") && item.contains("field.Resolution=Fixed\n")
                && item.contains("field.Severity=High\n"));
    }

    @Test
    public void leavesTheItemAsItIsForAnUnknownTransition() throws Exception {
        TeamTrackTransitionDefectCommand command = new TeamTrackTransitionDefectCommand(Collections.<String>emptySet());
        command.setBugId("00002");
        command.setTransitionName("Reject");
        CommandInfo info = run(command);

        assertTrue(CommandRunner.stdOut(info).contains("Name:Close\n"));
        assertTrue(item("00002").contains("state=Resolved\n"));
    }
}
