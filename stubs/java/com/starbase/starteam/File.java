package com.starbase.starteam;

import com.starbase.util.OLEDate;

import java.util.List;

/**
 * Replacement of the StarTeam SDK's <code>File</code>: a file with its revisions,
 * oldest first.
 */
public class File extends Item {

    private final String name;

    private final List<Item> revisions;

    private final String createdTime;

    File(String name, List<Item> revisions, String createdTime) {
        this.name = name;
        this.revisions = revisions;
        this.createdTime = createdTime;
    }

    String getName() {
        return name;
    }

    /**
     * @param date a point in time
     * @return the revision the file had then, or null if it had none yet
     */
    public Item getFromHistoryByDate(OLEDate date) {
        Item found = null;
        for (Item revision : revisions) {
            if (!((OLEDate) revision.get(createdTime)).createDate().after(date.createDate())) {
                found = revision;
            }
        }
        return found;
    }
}
