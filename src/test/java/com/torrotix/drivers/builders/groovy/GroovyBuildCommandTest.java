package com.torrotix.drivers.builders.groovy;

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

public class GroovyBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsTheScriptContentWithArgumentsAndProperties() throws Exception {
        GroovyBuildCommand command = new GroovyBuildCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setScriptContent("new File('built.txt').text = args.join(','); "
                + "println System.getenv('GREETING'); System.exit(args.length)");
        command.setBuildParams(new VString[] {new VString("a"), new VString("b")});
        command.addBuildProperty("GREETING", "hello");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(2, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("\nhello\n"));
        assertEquals("a,b", new String(Files.readAllBytes(new File(tmp.getRoot(), "built.txt").toPath())));
    }
}
