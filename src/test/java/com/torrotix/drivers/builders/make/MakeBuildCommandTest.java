package com.torrotix.drivers.builders.make;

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

public class MakeBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void makesTheTargetsOfTheMakeFileWithTheProperties() throws Exception {
        Files.write(tmp.newFile("build.mk").toPath(), ("one:\n\techo one $(GREETING)\n"
                + "two: one\n\ttouch two.txt\n").getBytes());
        MakeBuildCommand command = new MakeBuildCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setMakeFileName(new VString("build.mk"));
        command.setBuildParams("-s");
        command.setTarget("two");
        command.addBuildProperty("GREETING", "hello");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("command: make -f build.mk -s two\n"));
        assertTrue(out, out.contains("\none hello\n"));
        assertTrue(new File(tmp.getRoot(), "two.txt").isFile());
    }
}
