package com.torrotix.command.test.agitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgitateCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AgitateCommand command;

    @Before
    public void makeProject() throws Exception {
        File src = tmp.newFolder("shop", "src", "com", "acme");
        Files.writeString(new File(src, "Cart.java").toPath(), "package com.acme;\n\npublic class Cart {\n"
                + "    public void add(Item item) {\n        if (item != null) {\n        }\n    }\n\n"
                + "    public int size() {\n        return 0;\n    }\n}\n");
        Files.writeString(new File(src, "Item.java").toPath(), "package com.acme;\n\nclass Item {\n}\n");
        command = new AgitateCommand(Collections.<String>emptySet());
        command.setCommandPath(new File("stubs/agitar/agitator").getAbsolutePath());
        command.setWorkDir(new WorkDirImplVar(tmp.getRoot().getPath(), true));
    }

    @Test
    public void agitatesTheClassesOfTheProjectThatMatchThePattern() throws Exception {
        command.setProject("shop");
        command.setClassRegex("com\\.acme\\.C.*");
        command.setLogLevel(AgitarCommand.LOG_LEVEL_INFO);
        command.setSolvingLevel(AgitateCommand.SOLVING_LEVEL_EXTENDED);
        command.setTimeout(60);
        command.setMergeCovInfo(true);
        CommandInfo info = CommandRunner.run(command);

        assertEquals(0, info.getResult().getExitCode());
        String out = CommandRunner.stdOut(info);
        assertTrue(out, out.contains("/agitator -project shop -classregex com\\.acme\\.C.* -loglevel INFO "
                + "-solvinglevel 2 -timelimit 60 -mergecoverage\n"));
        assertTrue(out, out.contains("Project: shop (2 classes)\nSettings: loglevel=INFO solvinglevel=2 timelimit=60 "
                + "mergecoverage\nAgitated com.acme.Cart: 2 methods\nAgitation complete: 1 classes, 2 methods\n"));
    }

    @Test
    public void buildsTheDashboardOfTheProjectsClasses() throws Exception {
        AgitarCommand dashboard = new AgitarCommand(Collections.<String>emptySet(),
                AgitarCommand.DASHBOARD_COMMAND_SCRIPT_META_DATA);
        dashboard.setCommandPath(command.getCommandPath());
        dashboard.setWorkDir(command.getWorkDir());
        dashboard.setProject("shop");
        dashboard.setLogLevel(AgitarCommand.LOG_LEVEL_FINE);
        CommandInfo info = CommandRunner.run(dashboard);

        assertEquals(0, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("/agitator -dashboard -project shop -loglevel FINE\n"));
        String report = Files.readString(new File(tmp.getRoot(), "shop/dashboard/index.html").toPath());
        assertTrue(report, report.contains("<tr><td>com.acme.Cart</td><td>2</td></tr>\n"
                + "<tr><td>com.acme.Item</td><td>0</td></tr>\n"));
    }

    @Test
    public void failsOnAMissingProject() throws Exception {
        command.setProject("store");
        CommandInfo info = CommandRunner.run(command);

        assertEquals(1, info.getResult().getExitCode());
        assertTrue(CommandRunner.stdOut(info).contains("Error: Project not found: store\n"));
    }
}
