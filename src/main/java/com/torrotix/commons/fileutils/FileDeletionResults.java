package com.torrotix.commons.fileutils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The paths that a deletion removed, and those it could not.
 */
public class FileDeletionResults implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> deleted = new ArrayList<String>();

    private final List<String> failed = new ArrayList<String>();

    public void addDeleted(String path) {
        deleted.add(path);
    }

    public void addFailed(String path) {
        failed.add(path);
    }

    public List<String> getDeleted() {
        return deleted;
    }

    public List<String> getFailed() {
        return failed;
    }

    /**
     * Adds the other results to these.
     */
    public void merge(FileDeletionResults other) {
        if (other != null) {
            deleted.addAll(other.deleted);
            failed.addAll(other.failed);
        }
    }

    @Override
    public String toString() {
        return "deleted " + deleted + ", failed " + failed;
    }
}
