/*
 * Serializable record of one execution node found on the server: parent path, name, node id,
 * folder flag and an execution timestamp.
 */
package com.torrotix.command.test.sctm;

import java.io.Serializable;

public class LocalTest implements Serializable {
    public String folder = null;
    public String testName = null;
    public int id = -1;
    public boolean isFolder = false;
    public long executionTimeStamp = 0;

    public LocalTest(String folder, String testName, int id, boolean isFolder) {
        this.folder = folder;
        this.testName = testName;
        this.id = id;
        this.isFolder = isFolder;
    }
}
