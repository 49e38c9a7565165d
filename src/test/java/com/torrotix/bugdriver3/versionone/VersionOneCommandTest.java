package com.torrotix.bugdriver3.versionone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionOneCommandTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File assets;

    private static Process server;

    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        assets = tmp.newFolder("v1");
        write("Scope/1005", "Name=Editor 2");
        write("StoryStatus/134", "Name=In Progress");
        write("StoryStatus/135", "Name=Done");
        write("DefectResolution/140", "Name=Fixed");
        write("Timebox/150", "Name=Sprint 7");
        write("Team/160", "Name=Blue");
        write("Theme/170", "Name=Saving");
        write("Defect/1010", "Number=D-01010\nName=Crash on save\nDescription=It crashes.\nStatus=StoryStatus\\:134");
        write("Defect/1011", "Number=D-01011\nName=Typo in menu");
        write("Story/1020", "Number=B-01020\nName=Faster start\nStatus=StoryStatus\\:135");
        server = new ProcessBuilder("stubs/versionone/versionone", "0", assets.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1];
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static void write(String asset, String properties) throws Exception {
        File file = new File(assets, asset);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), properties + "\n");
    }

    private static Properties read(String asset) throws Exception {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(new File(assets, asset))) {
            properties.load(reader);
        }
        return properties;
    }

    private static <C extends VersionOneCommand> C connect(C command) {
        command.setServerUrl(url);
        command.setUserName("admin");
        command.setPassword("s3cret");
        return command;
    }

    @Test
    public void addsANoteToADefect() throws Exception {
        VersionOneAddDefectNoteCommand command = connect(new VersionOneAddDefectNoteCommand(Collections.<String>emptySet()));
        command.setBugId("D-01010");
        command.setTitle("Build 88");
        command.setCommentBody("Fixed in build 88");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String note = CommandRunner.stdOut(info).replaceAll("(?s).*\nNote:(\\d+)\n.*", "Note/$1");
        assertEquals("Defect:1010", read(note).getProperty("Asset"));
        assertEquals("Fixed in build 88", read(note).getProperty("Content"));
    }

    @Test
    public void failsOnAnUnknownDefect() throws Exception {
        VersionOneAddDefectNoteCommand command = connect(new VersionOneAddDefectNoteCommand(Collections.<String>emptySet()));
        command.setBugId("D-09999");
        CommandInfo info = CommandRunner.run(command);

        String message = info.getResult().getException().getMessage();
        assertTrue(message, message.endsWith("Expected to retrieve one defect and found 0"));
    }

    @Test
    public void createsADefectInAProjectWithItsTimeboxTeamAndTheme() throws Exception {
        VersionOneCreateDefectCommand command = connect(new VersionOneCreateDefectCommand(Collections.<String>emptySet()));
        command.setIssueProject("Editor 2");
        command.setSummary("Build 88 fails");
        command.setDescription("The link step stops.");
        command.setFixedInBuild("89");
        command.setTimebox("Sprint 7");
        command.setTeam("Blue");
        command.setTheme("Saving");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String defect = CommandRunner.stdOut(info).replaceAll("(?s).*\nDefect:(\\d+)\n.*", "Defect/$1");
        Properties properties = read(defect);
        assertEquals("Build 88 fails", properties.getProperty("Name"));
        assertEquals("Scope:1005", properties.getProperty("Scope"));
        assertEquals("Timebox:150", properties.getProperty("Timebox"));
        assertEquals("Team:160", properties.getProperty("Team"));
        assertEquals("Theme:170", properties.getProperty("Parent"));
        assertEquals("89", properties.getProperty("FixedInBuild"));
    }

    @Test
    public void readsADefectAndAStory() throws Exception {
        VersionOneDefectDetailsCommand command = connect(new VersionOneDefectDetailsCommand(Collections.<String>emptySet()));
        command.addBugId("D-01010");
        command.addBugId("B-01020");
        CommandInfo info = CommandRunner.run(command);
        new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(info);

        assertEquals(0, info.getResult().getExitCode());
        Bug[] bugs = (Bug[]) info.getResult().getValue();
        assertEquals(2, bugs.length);
        assertEquals("Defect D-01010 [In Progress] Crash on save", bugs[0].toString());
        assertEquals("It crashes.", bugs[0].getDescription());
        assertEquals("Story B-01020 [Done] Faster start", bugs[1].toString());
    }

    @Test
    public void resolvesAndClosesADefect() throws Exception {
        VersionOneResolveDefectCommand command = connect(new VersionOneResolveDefectCommand(Collections.<String>emptySet()));
        command.setBugId("D-01011");
        command.setResolutionReason("Fixed");
        command.setResolutionDetails("Spelling mended");
        command.setStoryStatus("Done");
        command.setClosing(true);
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        Properties defect = read("Defect/1011");
        assertEquals("DefectResolution:140", defect.getProperty("ResolutionReason"));
        assertEquals("StoryStatus:135", defect.getProperty("Status"));
        assertEquals("Spelling mended", defect.getProperty("Resolution"));
        assertEquals("128", defect.getProperty("AssetState"));
    }
}
