package com.torrotix.command.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class CreateTempFilesCommandTest {

    @Test
    public void writesEachNonEmptyContentToATempFile() throws Exception {
        VarService.getInstance().setVars(Collections.singletonMap("greeting", "hi"));
        CreateTempFilesCommand command = new CreateTempFilesCommand();
        command.addPropertyContent("build.props", "greeting=${greeting}");
        command.addPropertyContent("empty", "");
        @SuppressWarnings("unchecked")
        Map<String, String> files = (Map<String, String>) CommandRunner.run(command).getResult().getValue();

        File file = new File(files.get("build.props"));
        assertEquals("greeting=hi", new String(Files.readAllBytes(file.toPath())));
        assertNull(files.get("empty"));
        file.delete();
    }
}
