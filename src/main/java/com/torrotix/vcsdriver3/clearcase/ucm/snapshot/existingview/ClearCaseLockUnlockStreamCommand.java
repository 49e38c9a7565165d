/*
 * Carries the settings for a stream lock or unlock request: the stream name, the project VOB name
 * and a flag that chooses the direction. The constructor fixes the metadata constant. All three
 * settings keep their defaults (null names, lock false) until a setter is called.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import java.util.Set;

/**
 * Perform a command to lock or unlock a stream.
 *
 */
public class ClearCaseLockUnlockStreamCommand extends ClearCaseCommand {

    private static final long serialVersionUID = 8126675971930880649L;

    private String streamName = null;

    private String projectVobName = null;

    /**
     * Defaults to false, so a command built without setLock(true) holds the unlock case.
     */
    private boolean lock = false;

    public ClearCaseLockUnlockStreamCommand(Set<String> secureValues) {
        // Only the secure values vary per instance; the command kind is always
        // LOCK_UNLOCK_STREAM_META_DATA.
        super(secureValues, ClearCaseCommand.LOCK_UNLOCK_STREAM_META_DATA);
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getProjectVobName() {
        return projectVobName;
    }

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
