package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>View</code>: a folder of the stand-in's
 * state (see {@link StarTeamFinder}).
 */
public class View {

    private final Server server;

    private final java.io.File folder;

    View(Server server, java.io.File folder) {
        this.server = server;
        this.folder = folder;
    }

    /**
     * @return the server of the view
     */
    public Server getServer() {
        return server;
    }

    /**
     * @return the root folder, named after the view
     */
    public Folder getRootFolder() {
        return new Folder(server, folder, folder.getName() + "\\");
    }
}
