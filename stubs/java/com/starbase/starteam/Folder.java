package com.starbase.starteam;

import com.starbase.util.OLEDate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Replacement of the StarTeam SDK's <code>Folder</code>: a directory of the
 * stand-in's view, with its audit records and file histories (see {@link StarTeamFinder}).
 */
public class Folder extends Item {

    private final Server server;

    private final java.io.File directory;

    private final String hierarchy;

    Folder(Server server, java.io.File directory, String hierarchy) {
        this.server = server;
        this.directory = directory;
        this.hierarchy = hierarchy;
    }

    Server getServer() {
        return server;
    }

    String getName() {
        return directory.getName();
    }

    /**
     * @return the path of the folder from the root folder's name, each name followed by \
     */
    public String getFolderHierarchy() {
        return hierarchy;
    }

    /**
     * @return the subfolders
     * @throws DisembodiedItemException if the folder is gone from the view
     */
    public Folder[] getSubFolders() {
        java.io.File[] directories = directory.listFiles(file -> file.isDirectory() && !file.getName().startsWith("."));
        if (directories == null) {
            throw new DisembodiedItemException("folder " + hierarchy + " is gone");
        }
        Arrays.sort(directories);
        Folder[] folders = new Folder[directories.length];
        for (int i = 0; i < directories.length; i++) {
            folders[i] = new Folder(server, directories[i], hierarchy + directories[i].getName() + "\\");
        }
        return folders;
    }

    /**
     * Reads nothing ahead: {@link #getItems(String)} reads the folder each time.
     */
    public void populateNow(String typeName, String[] propertyNames, int depth) {
    }

    /**
     * Keeps nothing to discard.
     */
    public void discardItems(String typeName, int depth) {
    }

    /**
     * @param typeName the audit or file type name
     * @return the audits, newest first, or the files of the folder
     */
    public Item[] getItems(String typeName) {
        PropertyNames names = server.getPropertyNames();
        List<Item> items = new ArrayList<Item>();
        try {
            if (typeName.equals(server.getTypeNames().AUDIT)) {
                java.io.File audits = new java.io.File(directory, ".audit");
                for (String line : audits.isFile() ? Files.readAllLines(audits.toPath()) : new ArrayList<String>()) {
                    String[] fields = line.split("\t");
                    Audit audit = new Audit(fields[2]);
                    audit.set(names.CREATED_TIME, new OLEDate(utc().parse(fields[0])));
                    audit.set(names.AUDIT_USER_ID, Integer.valueOf(fields[1]));
                    audit.set(names.AUDIT_EVENT_ID, new PropertyEnums().eventId(fields[2]));
                    audit.set(names.AUDIT_DESCRIPTOR, fields[3]);
                    items.add(audit);
                }
                items.sort(Comparator.comparing(
                        (Item audit) -> ((OLEDate) audit.get(names.CREATED_TIME)).createDate()).reversed());
            }
            else if (typeName.equals(server.getTypeNames().FILE)) {
                java.io.File[] histories = new java.io.File(directory, ".history").listFiles();
                for (java.io.File history : histories != null ? histories : new java.io.File[0]) {
                    List<Item> revisions = new ArrayList<Item>();
                    for (String line : Files.readAllLines(history.toPath())) {
                        String[] fields = line.split("\t", 3);
                        Item revision = new Item();
                        revision.set(names.CREATED_TIME, new OLEDate(utc().parse(fields[0])));
                        revision.set(names.DOTNOTATION, fields[1]);
                        revision.set(names.COMMENT, fields.length > 2 ? fields[2] : "");
                        revisions.add(revision);
                    }
                    items.add(new File(history.getName(), revisions, names.CREATED_TIME));
                }
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        return items.toArray(new Item[0]);
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
