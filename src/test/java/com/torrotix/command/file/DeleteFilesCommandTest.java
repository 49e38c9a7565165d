package com.torrotix.command.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.commons.fileutils.FileDeletionResults;
import com.torrotix.devilfish.server.ServiceRegistry;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.devilfish.services.file.FileService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeleteFilesCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletesAFolderTreeAndReportsAMissingFile() throws Exception {
        ServiceRegistry.getInstance().register(new FileService());
        File dir = tmp.newFolder("dir");
        File file = new File(dir, "a.txt");
        file.createNewFile();
        File missing = new File(tmp.getRoot(), "missing.txt");

        FileDeletionResults results = (FileDeletionResults) CommandRunner.run(
                new DeleteFilesCommand(null, new File[] {dir, missing})).getResult().getValue();
        assertEquals(Arrays.asList(file.getPath(), dir.getPath()), results.getDeleted());
        assertEquals(Arrays.asList(missing.getPath()), results.getFailed());
        assertFalse(dir.exists());
    }

    @Test
    public void deletesALinkInTheTreeButNotWhatItLinksTo() throws Exception {
        ServiceRegistry.getInstance().register(new FileService());
        File outside = tmp.newFolder("outside");
        File kept = new File(outside, "kept.txt");
        kept.createNewFile();
        File dir = tmp.newFolder("dir");
        Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath());

        CommandRunner.run(new DeleteFilesCommand(null, new File[] {dir}));
        assertFalse(dir.exists());
        assertTrue(kept.exists());
    }
}
