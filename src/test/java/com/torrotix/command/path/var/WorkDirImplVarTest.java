package com.torrotix.command.path.var;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkDirImplVarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resolvesAgentVariablesAndCreatesTheFolder() throws Exception {
        VarService.getInstance().setVars(Collections.singletonMap("work.root", tmp.getRoot().getPath()));
        WorkDirImplVar parent = new WorkDirImplVar("${work.root}/job", true);
        WorkDirImplVar child = new WorkDirImplVar(parent, "build-${unknown}", true);

        File dir = child.getPathFile();
        assertEquals(new File(tmp.getRoot(), "job/build-${unknown}").getPath(), dir.getPath());
        assertTrue(dir.isDirectory());
    }
}
