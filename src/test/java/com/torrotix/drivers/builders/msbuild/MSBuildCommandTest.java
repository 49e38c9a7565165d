package com.torrotix.drivers.builders.msbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MSBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsTheTargetsOfTheScriptContentWithProperties() throws Exception {
        tmp.newFile("other.proj");
        MSBuildCommand command = new MSBuildCommand(Collections.<String>emptySet());
        command.setMSBuildExePath(new VString(new File("stubs/msbuild/msbuild").getAbsolutePath()));
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setScriptContent("<Project><Target Name='One'><Message Text='one $(Who)'/></Target>"
                + "<Target Name='Two' DependsOnTargets='One'><Message Text='two'/></Target></Project>");
        command.setTargets(new VString("Two"));
        command.setVerbosity(MSBuildVerbosity.MINIMAL);
        command.addBuildProperty("Who", "me");
        command.addBuildProperty("Pw", "s3cret", true);
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains(".proj /t:Two /v:m /p:Who=me /p:Pw=*****\n"));
        assertTrue(out, out.endsWith("\n  one me\n  two\n"));
        assertEquals(1, tmp.getRoot().list().length);
    }
}
