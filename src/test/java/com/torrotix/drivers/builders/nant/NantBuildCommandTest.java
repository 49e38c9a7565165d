package com.torrotix.drivers.builders.nant;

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

public class NantBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsTheTargetsOfTheBuildFileAndFailsOnAMissingOne() throws Exception {
        Files.write(tmp.newFile("x.build").toPath(), ("<project default='two'><property name='who' value='you'/>"
                + "<target name='one'><echo message='one ${who}'/></target>"
                + "<target name='two' depends='one'><echo>two</echo></target></project>").getBytes());
        NantBuildCommand command = new NantBuildCommand(Collections.<String>emptySet());
        command.setNantHome(new VString(new File("stubs/nant").getAbsolutePath()));
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setBuildFilePath(new VString("x.build"));
        command.setNantParams(new VString("-nologo"));
        command.setTarget(new VString("two three"));
        command.addBuildProperty("who", "me");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("/bin/nant -nologo -buildfile:x.build -D:who=me two three\n"));
        assertTrue(out, out.contains("[echo] one me\n\ntwo:\n\n     [echo] two\n\nBUILD FAILED\n\n"
                + "Target 'three' does not exist in this project.\n"));
    }
}
