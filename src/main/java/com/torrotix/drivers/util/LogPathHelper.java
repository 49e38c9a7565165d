package com.torrotix.drivers.util;

import java.io.File;

/**
 * Where the logs of each command live: a folder per command handle (the
 * NDC of its thread) under the agent's log root, holding std.out, std.err,
 * log.log and the zipped log.
 */
public class LogPathHelper {

    private static final LogPathHelper instance = new LogPathHelper();

    public static LogPathHelper getInstance() {
        return instance;
    }

    private volatile File logRoot = new File("var/log");

    public File getLogRoot() {
        return logRoot;
    }

    public void setLogRoot(File logRoot) {
        this.logRoot = logRoot;
    }

    /**
     * @return the folder of the command's logs
     */
    public String getResolvedLogPathForNdc(String ndc) {
        return new File(logRoot, ndc).getAbsolutePath();
    }

    public File getStdOutFileForNdc(String ndc) {
        return new File(getResolvedLogPathForNdc(ndc), "std.out");
    }

    public File getStdErrFileForNdc(String ndc) {
        return new File(getResolvedLogPathForNdc(ndc), "std.err");
    }

    public File getLogFileForNdc(String ndc) {
        return new File(getResolvedLogPathForNdc(ndc), "log.log");
    }

    public File getZippedLogFileForNdc(String ndc) {
        return new File(getResolvedLogPathForNdc(ndc), "output.log.gz");
    }
}
