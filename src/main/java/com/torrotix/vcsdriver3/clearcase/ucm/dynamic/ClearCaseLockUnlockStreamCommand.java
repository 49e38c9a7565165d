/*
 * Parameter holder for the lock-unlock-stream script: a stream name, a project VOB name and a
 * boolean flag, on top of the inherited paths.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.dynamic;

import java.util.Set;

public class ClearCaseLockUnlockStreamCommand extends ClearCaseCommand {
    private static final long serialVersionUID = 8126675971930880649L;

    private String streamName = null;
    private String projectVobName = null;
    /**
     * Defaults to false, and both name fields start as null, until their setters are called.
     */
    private boolean lock = false;

    public ClearCaseLockUnlockStreamCommand(Set<String> secureValues) {
        super(secureValues, LOCK_UNLOCK_STREAM_META_DATA);
    }

    /**
     * Static, so it returns this class's own constant, which has the same value as the one in the
     * baseline info command.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * @return the streamName
     */
    public String getStreamName() {
        return streamName;
    }

    /**
     * @param streamName
     *            the streamName to set
     */
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * @return the projectVobName
     */
    public String getProjectVobName() {
        return projectVobName;
    }

    /**
     * @param projectVobName
     *            the projectVobName to set
     */
    public void setProjectVobName(String projectVobName) {
        this.projectVobName = projectVobName;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

}
