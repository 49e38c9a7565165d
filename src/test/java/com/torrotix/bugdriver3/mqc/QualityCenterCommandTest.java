package com.torrotix.bugdriver3.mqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Quality Center commands on the jacob stand-in (stubs/jacob), which
 * the build puts in place of the real jacob for the tests.
 */
public class QualityCenterCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File server;

    private File project;

    @Before
    public void makeProject() throws Exception {
        server = tmp.newFolder("qc");
        project = new File(server, "DEFAULT/Editor");
        project.mkdirs();
        Files.writeString(new File(project, "1").toPath(), "BG_SUMMARY=Crash on save\nBG_STATUS=Open\n"
                + "BG_DESCRIPTION=It crashes.\nBG_RESPONSIBLE=bob\nBG_DEV_COMMENTS=<html><body>Seen twice</body></html>\n");
        Files.writeString(new File(project, "2").toPath(), "BG_SUMMARY=Typo in menu\nBG_STATUS=Fixed\n");
    }

    private <C extends QualityCenterCommand> C connect(C command) {
        command.setServerUrl(new VString(server.getPath()));
        command.setUserName(new VString("bob"));
        command.setPassword(new VString("s3cret"));
        command.setDomain(new VString("DEFAULT"));
        command.setProject(new VString("Editor"));
        return command;
    }

    private Properties defect(String id) throws Exception {
        Properties defect = new Properties();
        try (FileReader reader = new FileReader(new File(project, id))) {
            defect.load(reader);
        }
        return defect;
    }

    @Test
    public void appendsADatedComment() throws Exception {
        QualityCenterAddCommentCommand command = connect(new QualityCenterAddCommentCommand(Collections.<String>emptySet()));
        command.setBugId("1");
        command.setCommentBody("Fixed in build 88");
        command.setCurrentDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertEquals("<html><body>Seen twice<br><font color=\"#000080\"><b>________________________________________</b>"
                + "</font><br><font color=\"#000080\"><b>Anthill3&lt;bob&gt;, 03/01/2024: </b></font>Fixed in build 88"
                + "</body></html>", defect("1").getProperty("BG_DEV_COMMENTS"));
    }

    @Test
    public void createsADefectWithItsFields() throws Exception {
        QualityCenterCreateDefectCommand command = connect(new QualityCenterCreateDefectCommand(Collections.<String>emptySet()));
        command.setSummary("Build 88 fails");
        command.setDescription("The link step stops.");
        command.setAssignedTo("alice");
        command.setDetectedBy("bob");
        command.setPriority("2-High");
        command.setIssueProject("Editor");
        command.setStatus("New");
        command.setSeverity("3-High");
        command.setDetectionDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-01 10:15"));
        command.setAdditionalParameters(Collections.singletonMap("BG_USER_01", "Linux"));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        Properties defect = defect("3");
        assertEquals("Build 88 fails", defect.getProperty("BG_SUMMARY"));
        assertEquals("alice", defect.getProperty("BG_RESPONSIBLE"));
        assertEquals("3-High", defect.getProperty("BG_SEVERITY"));
        assertEquals("2024-03-01 10:15:00", defect.getProperty("BG_DETECTION_DATE"));
        assertEquals("Linux", defect.getProperty("BG_USER_01"));
    }

    @Test
    public void readsTheDefectsThatExist() throws Exception {
        QualityCenterDefectDetailsCommand command = connect(new QualityCenterDefectDetailsCommand(Collections.<String>emptySet()));
        command.addBugId("1");
        command.addBugId("99");
        command.addBugId("2");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        QualityCenterBug[] bugs = (QualityCenterBug[]) info.getResult().getValue();
        assertEquals(2, bugs.length);
        assertEquals("Crash on save", bugs[0].getSummary());
        assertEquals("It crashes.", bugs[0].getDescription());
        assertEquals("bob", bugs[0].getAssignedTo());
        assertEquals("Fixed", bugs[1].getStatus());
    }

    @Test
    public void setsTheStatus() throws Exception {
        QualityCenterUpdateStatusCommand command = connect(new QualityCenterUpdateStatusCommand(Collections.<String>emptySet()));
        command.setBugId("2");
        command.setStatus("Closed");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertEquals("Closed", defect("2").getProperty("BG_STATUS"));
    }

    @Test
    public void failsOnADefectThatDoesNotExist() throws Exception {
        QualityCenterUpdateStatusCommand command = connect(new QualityCenterUpdateStatusCommand(Collections.<String>emptySet()));
        command.setBugId("99");
        command.setStatus("Closed");
        CommandInfo info = CommandRunner.run(command);

        String message = info.getResult().getException().getMessage();
        assertTrue(message, message.endsWith("Could not locate issue with id 99"));
    }
}
