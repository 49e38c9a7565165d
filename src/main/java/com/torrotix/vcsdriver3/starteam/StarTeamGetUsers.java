package com.torrotix.vcsdriver3.starteam;

import com.starbase.starteam.Audit;
import com.starbase.starteam.DisembodiedItemException;
import com.starbase.starteam.Folder;
import com.starbase.starteam.Item;
import com.starbase.starteam.Property;
import com.starbase.starteam.PropertyNames;
import com.starbase.starteam.Server;
import com.starbase.starteam.StarTeamFinder;
import com.starbase.starteam.Type;
import com.starbase.starteam.View;
import com.starbase.util.OLEDate;

import java.util.Date;

/**
 * Class for getting the user information for starteam audits based on
 * the connect string and path of a folder, and the starting
 * and ending dates for retrieval of the audit information.
 */


public class StarTeamGetUsers {


    /**
     * Delimiter for each change entry in the stream of output. 
     */ 
    private static final String REVISION_DELIMITER = "--------------------"; 
 
    
    /**
     * Output token for date.
     */
    private static final String DATE_TOKEN = "Date:";
    
    
    /**
     * Output token for user name.
     */
    private static final String USER_TOKEN = "User:";
    
    
    /**
     * Arguments are the connect string, the folder path (args[1]), and start and end date as epoch
     * milliseconds. Any failure gives exit code 1.
     */
    public static void main(String[] args) {
        int exitCode = 0;
        
        if (args.length != 4) {
            System.err.println("Invalid number of parameters!");
            System.err.println("Usage: \njava com.torrotix.vcsdriver3.starteam.StarTeamGetUsers " +
                "<connect string> [password file path] <path> <start date> <end date>\n");
            exitCode = 1;
        }
        else {
            try {
                Date startDate = null;
                Date endDate = null;
                
                try {
                    // The argument is trimmed before parsing. A parse failure reports the
                    // untrimmed argument.
                    startDate = new Date(Long.parseLong(args[2].trim()));
                }
                catch (Exception e) {
                    throw new Exception("Invalid start date: " + args[2]);
                }
                
                try {
                    endDate = new Date(Long.parseLong(args[3].trim()));
                }
                catch (Exception e) {
                    throw new Exception("Invalid end date: " + args[3]);
                }
                
                StarTeamGetUsers worker = new StarTeamGetUsers(args[0].trim(), args[1].trim(),
                    startDate, endDate);
                worker.getChangelog();
            }
            catch (Throwable t) {
                t.printStackTrace(System.err);
                exitCode = 1;
            }
        }
        
        System.exit(exitCode);
    }
    
    /**
     * The starting date that we are interested in getting audit information for.
     */
    private Date startDate = null;


    /**
     * The ending date that we are interested in getting audit information for.
     */
    private Date endDate = null;


    /**
     * The directory path that we are interested in getting audit information for.
     */
    private String path = null;


    /**
     * The connect string for connecting to the Starteam server.
     */
    private String connectionString = null;


    /**
     * A string array consisting of the specific properties to be cached when the
     * populate is performed for the audit type.
     */
    private String[] auditCachePropertyArray = null;


    /**
     * The Starteam type associated with the Audit objects.
     */
    private Type auditType = null;


    /**
     * The created time property.
     */
    private Property createdTimeProperty = null;


    /**
     * The audit user id.
     */
    private Property auditUserIdProperty = null;


    /**
     * The Server associated with this command.
     */
    private Server server = null;
    
    
    /**
     * A flag used to display the decorative marker (the REVISION_DELIMITER) 
     * for the first revision record processed output.
     */
    private boolean isFirstRevision = true;
    


    /**
     * The constructor for the StarTeamGetUsers class that takes a server
     * connect string, a directory path, a start date and an end date.
     * @param connectionString the connection string.
     * @param path the directory path.
     * @param startDate the starting date
     * @param endDate the ending date 
     */
    public StarTeamGetUsers(String connectionString, String path, Date startDate, Date endDate) {
        
        // Nothing is checked here. The dates must be non-null, because processFolder compares
        // audits against both.
        this.startDate = startDate;
        this.endDate = endDate;
        this.path = path;
        this.connectionString = connectionString;
    }
    

    /**
     * Connects to the view and prints the date and user of each audit of the
     * path between the start and end dates.
     * @throws Exception
     */
    public void getChangelog() throws Exception {
        
        View view = null;
        
        try {
            view = StarTeamFinder.openView(connectionString);
            
            if (view == null) {
                throw new IllegalStateException("Could not connect to server or find view using the given connect string");
            }
            
            server = view.getServer();
            Type[] typeArray = server.getTypes();
            
            // Find the Audit type class, not the objects.
            for (int i = 0; i < typeArray.length; i++) {
                // Only the audit type is needed here. It must be found, since the check below
                // dereferences it.
                if (typeArray[i].getName().equals(server.getTypeNames().AUDIT)) {
                    auditType = typeArray[i];
                }
            }
            
            // If audits not enabled on the server, we're done.
            if (!server.isTypeSupported(auditType.getName())) {
                throw new IllegalStateException("Audits are not enabled on the server!");
            }
            
            // Create the populate argument string array for the audit type.
            PropertyNames propertyNames = server.getPropertyNames();
            // Only the two properties read per audit are cached. Another property read in
            // processFolder must be added here.
            auditCachePropertyArray = new String[] {propertyNames.CREATED_TIME,
                                                    propertyNames.AUDIT_USER_ID
                                                   };
            
            // Get the Audit properties.
            Property[] propertyArray = auditType.getProperties();
            
            // A property that is not found stays null.
            for (int i = 0; i < propertyArray.length; i++) {
                if (propertyArray[i].getName().equals(propertyNames.CREATED_TIME)) {
                    createdTimeProperty = propertyArray[i];
                }
                else if (propertyArray[i].getName().equals(propertyNames.AUDIT_USER_ID)) {
                    auditUserIdProperty = propertyArray[i];
                }
            }
            
            // Find the folder.
            Folder folder = StarTeamFinder.findFolder(view.getRootFolder(), path);
            
            // A missing folder only prints a warning. Nothing is written and the exit code stays
            // 0.
            if (folder != null) {
                processFolder(folder, false);
            }
            else {
                System.err.println("Warning: could not find " + path + " in " +
                    view.getRootFolder().getFolderHierarchy());
            }
        }
        catch (Throwable t) {
            t.printStackTrace(System.err);
            throw new Exception(t);
        }
    }
    
    
    /**
     * Process the specified folder and its subfolders.
     * 
     * @param thisFolder the folder to process
     * @param populated whether the items of the folder are already populated
     * @throws Exception exception thrown if error detected.
     */
    private void processFolder(Folder thisFolder, boolean populated) throws Exception {
        // Only the top-level call populates. Depth -1 covers all subfolders, so recursive calls
        // pass true.
        if (!populated) {
            // This populate will retrieve and cache the specified properties for the audit type
            // for subsequent calls to getItems as well as the folder:populate. Getting all the
            // properties is not necessary.
            thisFolder.populateNow(auditType.getName(), auditCachePropertyArray, -1);
        }
        
        // All the audit information is now populated and cached in the view.
        // Now start retrieving the audit items based on type.
        Item[] auditArray = thisFolder.getItems(auditType.getName());
        
        if ((auditArray != null) && (auditArray.length > 0)) {
            for (int i = 0; i < auditArray.length; i++) {
                Audit audit = (Audit)auditArray[i];
                
                // Get the Audit information based on the types 
                // associated with the folder.
                OLEDate auditDate = (OLEDate)audit.getByProperty(createdTimeProperty);
                Date date = auditDate.createDate();
                
                // The audits are taken to be listed newest first, so processing of
                // this folder stops at the first audit older than the start date.
                if (date.before(startDate)) {
                    // This ends only this folder's loop. Its subfolders are still processed below.
                    break;
                }
                
                // The end bound is inclusive. Newer audits are skipped without stopping the loop.
                if (!date.after(endDate)) {
                    int userId = ((Integer)audit.getByProperty(auditUserIdProperty)).intValue();
                    String user = server.getUser(userId).getName();
                    
                    // The delimiter precedes the first record and ends each record. This is the
                    // layout StarTeamUsersSummaryFormatter parses.
                    if (isFirstRevision) {
                        System.out.println(REVISION_DELIMITER);
                    }

                    // Each record is three lines: date in epoch milliseconds, user name,
                    // delimiter.
                    System.out.println(DATE_TOKEN + date.getTime());
                    System.out.println(USER_TOKEN + user);
                    System.out.println(REVISION_DELIMITER);

                    isFirstRevision = false;
                }
            }
        }
        
        // Process the subfolders associated with this folder.
        Folder[] subfolderArray = null;
        
        try {
            // If this fails, the subfolders are skipped with a warning, but this folder is still
            // discarded below.
            subfolderArray = thisFolder.getSubFolders();
        }
        catch (DisembodiedItemException die) {
            // May occur if the subfolder is deleted from the repository.
            System.err.println("Warning: could not get subfolders for folder: " + thisFolder.getFolderHierarchy());
        }
        
        if (subfolderArray != null) {
            for (int i = 0; i < subfolderArray.length; i++) {
                processFolder(subfolderArray[i], true);
            }
        }
        
        // Discard the audit cached items.
        thisFolder.discardItems(auditType.getName(), -1);
    }
   
}
