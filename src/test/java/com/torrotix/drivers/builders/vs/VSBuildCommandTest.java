package com.torrotix.drivers.builders.vs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VSBuildCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsTheProjectsOfTheSolutionInTheMode() throws Exception {
        tmp.newFolder("App");
        tmp.newFile("App/App.csproj");
        Files.write(tmp.newFile("s.sln").toPath(), ("Project(\"{F}\") = \"App\", \"App\\App.csproj\", \"{1}\"\n"
                + "Project(\"{F}\") = \"Lib\", \"Lib\\Lib.csproj\", \"{2}\"\nGlobal\n"
                + "\tGlobalSection(SolutionConfigurationPlatforms) = preSolution\n"
                + "\t\tDebug|Any CPU = Debug|Any CPU\n\t\tRelease|Any CPU = Release|Any CPU\n"
                + "\tEndGlobalSection\nEndGlobal\n").getBytes());
        VSBuildCommand command = new VSBuildCommand(Collections.<String>emptySet());
        command.setCommandPath(new File("stubs/devenv/devenv").getAbsolutePath());
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
        command.setSolutionFilePath("s.sln");
        command.setCommandArg("/rebuild");
        command.setModeArg("Release");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("/devenv s.sln /rebuild Release\n"));
        assertTrue(out, out.contains("Project: App, Configuration: Release Any CPU ------\n"
                + "------ Rebuild All started: Project: Lib, Configuration: Release Any CPU ------\n"
                + "error : The project file 'Lib\\Lib.csproj' cannot be found.\n"
                + "========== Rebuild All: 1 succeeded, 1 failed, 0 up-to-date, 0 skipped =========="));
    }
}
