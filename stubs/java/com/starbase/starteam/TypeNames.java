package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>TypeNames</code>: the names of the types.
 */
public class TypeNames {

    public final String AUDIT = "Audit";

    public final String FILE = "File";

    public final String FOLDER = "Folder";
}
