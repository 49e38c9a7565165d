package com.torrotix.drivers.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.devilfish.server.ServerStandIn;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransferFilesCommandTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static ServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ServerStandIn(tmp.newFolder("server"), "tok");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static File write(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void postsTheMatchingFilesUnderTheirRelativeNames() throws Exception {
        write("tree/src/main/A.java", "a");
        write("tree/docs/readme.txt", "doc");
        write("tree/build/B.class", "b");
        TransferFilesCommand command = new TransferFilesCommand(null);
        command.setFileSubmissionUrl(new URL(server.getUrl() + "/files"));
        command.setAuthTokenHeaderName("X-Token");
        command.setAuthToken("tok");
        command.setTransferFromBaseDirectoryPath(new File(tmp.getRoot(), "tree").getPath());
        command.setTransferToBaseDirectoryPath("kept");
        command.setIncludePatternStringSet(new HashSet<String>(Arrays.asList("src/**", "build/")));
        command.setExcludePatternStringSet(new HashSet<String>(Arrays.asList("**/*.class")));
        CommandInfo info = CommandRunner.run(command);

        assertEquals(200, info.getResult().getValue());
        File kept = new File(tmp.getRoot(), "server/files/kept");
        assertEquals("a", new String(Files.readAllBytes(new File(kept, "src/main/A.java").toPath())));
        assertEquals(Arrays.asList("src"), Arrays.asList(kept.list()));
    }

    @Test
    public void failsWhenTheServerRefusesTheFile() throws Exception {
        TransferFileCommand command = new TransferFileCommand(null);
        command.setFileSubmissionUrl(new URL(server.getUrl() + "/file"));
        command.setAuthTokenHeaderName("X-Token");
        command.setAuthToken("wrong");
        command.setSourcePath(write("one.txt", "one").getPath());
        command.setDestinationDirectory("kept");
        command.setDestinationName("renamed.txt");
        CommandInfo info = CommandRunner.run(command);

        assertTrue(String.valueOf(info.getResult().getException()).contains("http response was '401'"));
    }
}
