package com.torrotix.vcsdriver3.perforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PerforceChangelogXmlFormatterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void mainFormatsSavedDescribeOutputWithTheFilters() throws Exception {
        File in = write("describe.txt",
            "Change 3 by build@ci on 2024/01/17 08:00:00\n\n\tnightly\n\nAffected files ...\n\n"
            + "... //depot/src/version.txt#4 edit\n\n"
            + "Change 2 by amy@ws on 2024/01/16 11:30:00\n\n\tfix a\n\tand drop c\n\nAffected files ...\n\n"
            + "... //depot/src/a.txt#2 edit\n... //depot/src/c.txt#2 delete\n... //depot/src/run.log#1 add\n\n"
            + "Change 1 by bob@ws on 2024/01/15 10:00:00\n\n\tadd a\n\nAffected files ...\n\n"
            + "... //depot/src/a.txt#1 add\n\n");
        File out = new File(tmp.getRoot(), "changelog.xml");
        PerforceChangelogXmlFormatter.main(new String[] {
            "ws", "--in", in.getPath(), "--out", out.getPath(),
            "--user-filter", write("users", "build\n").getPath(),
            "--file-filter", write("files", "*.log\n").getPath() });

        String xml = new String(Files.readAllBytes(out.toPath()));
        assertFalse(xml, xml.contains("version.txt"));
        assertFalse(xml, xml.contains("run.log"));
        assertTrue(xml, xml.contains("<file change-type=\"M\">//depot/src/a.txt</file>\n"
            + "      <file change-type=\"D\">//depot/src/c.txt</file>"));
        assertTrue(xml, xml.contains("fix a\nand drop c"));
        assertTrue(xml, xml.contains("<file change-type=\"A\">//depot/src/a.txt</file>"));
        assertEquals(2, xml.split("<change-set>").length - 1);
    }
}
