package com.torrotix.drivers.builders.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AntBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String PROJECT = "<project default='one'>"
            + "<target name='one'><echo>one ${greeting} ${pw}</echo></target>"
            + "<target name='two' depends='one'><touch file='two.txt'/><echo>two</echo></target>"
            + "</project>";

    @Test
    public void buildsTheScriptContentWithPropertiesAndTargets() throws Exception {
        AntBuildCommand command = new AntBuildCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setScriptContent(PROJECT);
        command.setAntParams(new VString("-noinput"));
        command.setTarget(new VString("two"));
        command.addBuildProperty("greeting", "hello");
        command.addBuildProperty("pw", "s3cret", true);
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("-Dgreeting=hello -Dpw=***** two\n"));
        assertTrue(out, out.contains("[echo] one hello s3cret"));
        assertTrue(new File(tmp.getRoot(), "two.txt").isFile());
        assertEquals(1, tmp.getRoot().list().length);
    }

    @Test
    public void a35AgentBuildsTheBuildFileAndFailsOnAMissingTarget() throws Exception {
        Files.write(tmp.newFile("b.xml").toPath(), PROJECT.getBytes());
        AntBuildCommand command = new AntBuildCommand(Collections.<String>emptySet(), true);
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setBuildFilePath(new VString("b.xml"));
        command.setTarget(new VString("one three"));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("command: ant -buildfile b.xml one three\n"));
        assertTrue(out, out.contains("Target \"three\" does not exist"));
    }
}
