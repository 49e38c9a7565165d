package com.torrotix.drivers.builders.shellscript;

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

public class ShellScriptBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsTheScriptWithItsInterpreterIntoTheOutputFile() throws Exception {
        ShellScriptBuildCommand command = new ShellScriptBuildCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setInterpreter(new VString("/bin/sh -e"));
        command.setCommandLine(new VString("echo \"$GREETING\"; pwd; false; echo not here"));
        command.setOutputFile(new VString("out.txt"));
        command.addBuildProperty("GREETING", "hello");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath()));
        assertTrue(out, out.startsWith("command: /bin/sh -e "));
        assertTrue(out, out.endsWith("\nhello\n" + tmp.getRoot().getCanonicalPath() + "\n"));
    }
}
