package com.torrotix.vcsdriver3.file;

import static org.junit.Assert.assertEquals;

import com.torrotix.command.path.var.WorkDirImplVar;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.vcsdriver3.ChangeLogSaxHandler;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileGetChangelogCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String path, long modified) throws Exception {
        File file = new File(tmp.getRoot(), "work/" + path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void writesTheFilesChangedInTheRangeLessTheExcludedOnes() throws Exception {
        long now = (System.currentTimeMillis() / 1000) * 1000;
        file("old.txt", now - 100000);
        file("src/a&b.txt", now - 50000);
        file("src/new.txt", now - 20000);
        file("build.log", now - 20000);
        file("future.txt", now + 100000);

        FileGetChangelogCommand command = new FileGetChangelogCommand(Collections.<String>emptySet());
        command.setWorkDir(new WorkDirImplVar(new File(tmp.getRoot(), "work").getPath(), true));
        command.setChangelogXmlFilePath(new WorkDirImplVar(new File(tmp.getRoot(), "changelog.xml").getPath(), false));
        command.setStartDate(new Date(now - 60000));
        command.setEndDate(new Date(now));
        command.setFileExcludeArray(new String[] {"*.log"});
        CommandInfo info = CommandRunner.run(command);

        ChangeLogSummary summary = (ChangeLogSummary) info.getResult().getValue();
        assertEquals(2, summary.getChangeCount());
        ChangeLogSaxHandler handler = new ChangeLogSaxHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new File(tmp.getRoot(), "changelog.xml"), handler);
        List<String> paths = new ArrayList<String>();
        for (ChangeSet changeSet : handler.getChangeLog().getChangeSetList()) {
            paths.add(changeSet.getChangeList().get(0).getPath());
        }
        Collections.sort(paths);
        assertEquals("[src/a&b.txt, src/new.txt]", paths.toString());
        assertEquals("file", handler.getChangeLog().getHeader().getRepositoryType());
    }
}
