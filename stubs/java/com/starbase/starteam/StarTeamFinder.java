package com.starbase.starteam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the StarTeam SDK's <code>StarTeamFinder</code>. It reaches no
 * StarTeam server: the connect string <code>USER:PASSWORD@HOST:PORT/PROJECT/VIEW</code>
 * names the plain folder HOST/PROJECT/VIEW as the view (the port is not used).
 * <p>
 * In the view's folder, each directory is a StarTeam folder (the view folder
 * itself is the root folder, named after the view). A folder's <code>.audit</code>
 * file holds its audit records, one a line:
 * <code>yyyy-MM-dd HH:mm:ss(UTC) TAB USER-ID TAB EVENT TAB ITEM-NAME</code>, EVENT
 * being Created, Modified, Branched, Deleted or Moved To. Its <code>.history/NAME</code>
 * files are the histories of its files, one revision a line:
 * <code>yyyy-MM-dd HH:mm:ss(UTC) TAB DOT-NOTATION TAB COMMENT</code>.
 * HOST/users holds the server's users, <code>ID TAB NAME</code> a line.
 */
public class StarTeamFinder {

    private static final Pattern CONNECT_STRING = Pattern.compile("(.*?):(.*)@(.*):(\\d+)/([^/]+)/([^/]+)");

    /**
     * @param connectString USER:PASSWORD@HOST:PORT/PROJECT/VIEW
     * @return the view, or null if the connect string names none
     */
    public static View openView(String connectString) {
        Matcher match = CONNECT_STRING.matcher(connectString);
        if (!match.matches()) {
            return null;
        }
        java.io.File host = new java.io.File(match.group(3));
        java.io.File view = new java.io.File(host, match.group(5) + "/" + match.group(6));
        return view.isDirectory() ? new View(new Server(host), view) : null;
    }

    /**
     * @param root the root folder
     * @param path the folder's path under the root, with / or \ between names
     * @return the folder, or null if there is none
     */
    public static Folder findFolder(Folder root, String path) {
        Folder folder = root;
        for (String name : path.split("[/\\\\]")) {
            if (name.length() > 0) {
                Folder found = null;
                for (Folder subfolder : folder.getSubFolders()) {
                    if (subfolder.getName().equalsIgnoreCase(name)) {
                        found = subfolder;
                    }
                }
                if (found == null) {
                    return null;
                }
                folder = found;
            }
        }
        return folder;
    }

    /**
     * @param folder the folder
     * @param name the file's name
     * @param caseSensitive whether the name's case must match
     * @return the file, or null if the folder has none of that name
     */
    public static File findFile(Folder folder, String name, boolean caseSensitive) {
        for (Item item : folder.getItems(folder.getServer().getTypeNames().FILE)) {
            File file = (File) item;
            if (caseSensitive ? file.getName().equals(name) : file.getName().equalsIgnoreCase(name)) {
                return file;
            }
        }
        return null;
    }
}
