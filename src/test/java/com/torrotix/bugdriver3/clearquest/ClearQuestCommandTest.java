package com.torrotix.bugdriver3.clearquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClearQuestCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File database;

    @Before
    public void makeDatabase() throws Exception {
        database = tmp.newFolder("SAMPL");
        Files.writeString(new File(database, "SAMPL01").toPath(),
                "name: Crash on save\ntype: Defect\nstatus: Opened\n\nThe editor crashes\nwhen saving.\n");
        Files.writeString(new File(database, "SAMPL02").toPath(),
                "name: Slow start\ntype: Enhancement\nstatus: Assigned\n\nIt takes a minute.\n");
    }

    private <C extends ClearQuestCommand> C connect(C command) {
        command.setCommandPath(new VString(new File("stubs/clearquest/cqclient").getAbsolutePath()));
        command.setDatabase(database.getPath());
        command.setSchema("2003.06.00");
        command.setUserName(new VString("bob"));
        command.setPassword(new VString("s3cret"));
        return command;
    }

    @Test
    public void addsACommentToADefect() throws Exception {
        ClearQuestAddCommentCommand command = connect(new ClearQuestAddCommentCommand(Collections.<String>emptySet()));
        command.setBugId("SAMPL02");
        command.setCommentBody("Faster since build 14");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains(" -password **** SAMPL02 Faster since build 14\n"));
        String defect = Files.readString(new File(database, "SAMPL02").toPath());
        assertTrue(defect, defect.matches("(?s).*\n-- bob [-0-9]+ [:0-9]+\nFaster since build 14\n"));
    }

    @Test
    public void readsTheDefectsAndFailsOnAnUnknownOne() throws Exception {
        ClearQuestDefectDetailsCommand command = connect(new ClearQuestDefectDetailsCommand(Collections.<String>emptySet()));
        command.addBugId("SAMPL01");
        command.addBugId("SAMPL02");
        command.addBugId("SAMPL09");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        @SuppressWarnings("unchecked")
        List<Bug> defects = (List<Bug>) info.getResult().getValue();
        assertEquals(2, defects.size());
        assertEquals("Crash on save", defects.get(0).getName());
        assertEquals("The editor crashes\nwhen saving.", defects.get(0).getDescription());
        assertEquals("Enhancement", defects.get(1).getType());
        assertEquals("Assigned", defects.get(1).getStatus());
        assertTrue(CommandRunner.stdOut(info).contains("no defect SAMPL09"));
    }
}
