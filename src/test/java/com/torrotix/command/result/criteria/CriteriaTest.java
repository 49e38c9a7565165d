package com.torrotix.command.result.criteria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.devilfish.services.command.CommandResult;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CriteriaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CommandResult resultWithExitCode(int exitCode) {
        CommandResult result = new CommandResult((Object) null);
        result.setExitCode(exitCode);
        return result;
    }

    @Test
    public void exitCodeMatchesOneOfItsCodesAndNegates() throws Exception {
        assertTrue(ExitCode.is(new int[] {0, 2}).matches(resultWithExitCode(2)));
        assertFalse(ExitCode.is(0).matches(resultWithExitCode(1)));
        assertTrue(ExitCode.isNot(0).matches(resultWithExitCode(1)));
        assertFalse(ExitCode.isNot(1).matches(resultWithExitCode(1)));
    }

    @Test
    public void outputMarksTheMatchingLinesOfStdOutAndStdErr() throws Exception {
        File out = tmp.newFile("std.out");
        File err = tmp.newFile("std.err");
        Files.write(out.toPath(), "ok\nERROR one\nfine\nERROR two\n".getBytes());
        Files.write(err.toPath(), "warning\n".getBytes());
        CommandResult result = resultWithExitCode(0);
        result.setStdOutFile(out);
        result.setStdErrFile(err);

        assertTrue(Output.contains("ERROR").matches(result));
        assertArrayEquals(new int[] {2, 4}, result.getStdOutErrorLineNumbers());
        assertEquals(0, result.getStdErrErrorLineNumbers().length);
        assertTrue(new File(out.getPath() + ".lines").isFile());
        assertFalse(Output.containsAny(new String[] {"^fail", "panic"}).matches(result));
    }
}
