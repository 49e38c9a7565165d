package com.torrotix.drivers.builders.maven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MavenBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsTheGoalOfTheBuildFileOffline() throws Exception {
        Files.write(tmp.newFile("p.xml").toPath(), ("<project><modelVersion>4.0.0</modelVersion>"
                + "<groupId>t</groupId><artifactId>tiny</artifactId><version>1</version>"
                + "<packaging>pom</packaging></project>").getBytes());
        MavenBuildCommand command = new MavenBuildCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setBuildFilePath(new VString("p.xml"));
        command.setMavenParams(new VString("-B -o"));
        command.setJvmParams(new VString("-Xmx256m"));
        command.setGoal(new VString("validate"));
        command.addBuildProperty("pw", "s3cret", true);
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("command: mvn -B -o -f p.xml -Dpw=***** validate\n"));
        assertTrue(out, out.contains("env: MAVEN_OPTS=-Xmx256m\n"));
        assertTrue(out, out.contains("Building tiny 1"));
        assertTrue(out, out.contains("BUILD SUCCESS"));
    }
}
