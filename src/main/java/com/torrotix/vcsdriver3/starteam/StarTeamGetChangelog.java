package com.torrotix.vcsdriver3.starteam;

import com.starbase.starteam.Audit;
import com.starbase.starteam.DisembodiedItemException;
import com.starbase.starteam.File;
import com.starbase.starteam.Folder;
import com.starbase.starteam.Item;
import com.starbase.starteam.Property;
import com.starbase.starteam.PropertyEnums;
import com.starbase.starteam.PropertyNames;
import com.starbase.starteam.Server;
import com.starbase.starteam.StarTeamFinder;
import com.starbase.starteam.Type;
import com.starbase.starteam.View;
import com.starbase.util.OLEDate;

import java.util.Date;

/**
 * Class for getting the starteam audit information based on
 * the connect string and path of a folder, and the starting
 * and ending dates for retrieval of the audit information.
 * The audit and file types are populated once for the top level
 * folder with only the specific properties that are needed, since
 * the populated items are cached with the view and reused for the
 * subfolders.
 */


public class StarTeamGetChangelog {


    /**
     * Delimiter for each change entry in the stream of output. 
     */ 
    private static final String REVISION_DELIMITER = "--------------------"; 
 
    
    /**
     * Output token for file path.
     */
    private static final String FILE_PATH_TOKEN = "File Path:";
    
    
    /**
     * Output token for date.
     */
    private static final String DATE_TOKEN = "Date:";
    
    
    /**
     * Output token for event type.
     */
    private static final String EVENT_TOKEN = "Event:";
    
    
    /**
     * Output token for user name.
     */
    private static final String USER_TOKEN = "User:";
    
    
    /**
     * Output token for revision.
     */
    private static final String REVISION_TOKEN = "Revision:";
    
    
    /**
     * Output token for comment.
     */
    private static final String COMMENT_TOKEN = "Comment:";
    
    
    /**
     * Expects exactly four arguments: connect string, folder path, start and end date. Both dates
     * are epoch milliseconds, e.g. "1000" is one second after the epoch. Any failure ends the
     * process with exit code 1, success with 0.
     */
    public static void main(String[] args) {
        int exitCode = 0;
        
        if (args.length != 4) {
            System.err.println("Invalid number of parameters!");
            System.err.println("Usage: \njava com.torrotix.vcsdriver3.starteam.StarTeamGetChangelog " +
                "<connect string> <path> <start date> <end date>\n");
            exitCode = 1;
        }
        else {
            try {
                Date startDate = null;
                Date endDate = null;
                
                try {
                    // The argument is trimmed before parsing. Any parse failure is replaced by a
                    // message carrying the untrimmed argument.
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
                
                StarTeamGetChangelog worker = new StarTeamGetChangelog(args[0].trim(), args[1].trim(), 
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
     * A string array consisting of the specific properties to be cached when the
     * populate is performed for the file type.
     */
    private String[] fileCachePropertyArray = null;


    /**
     * The integer id that represents the added (created) audit event.
     */
    private int addedEventId;
    
    
    /**
     * The integer id that represents the moved to audit event.
     */
    private int movedToEventId;


    /**
     * The integer id that represents the modified audit event.
     */
    private int modifiedEventId;
    
    
    /**
     * The integer id that represents the branched audit event.
     */
    private int branchedEventId;


    /**
     * The integer id that represents the deleted audit event.
     */
    private int deletedEventId;


    /**
     * The Starteam type associated with the Audit objects.
     */
    private Type auditType = null;


    /**
     * The Starteam type associated with File objects.
     */
    private Type fileType = null;


    /**
     * The audit descriptor property.
     */
    private Property auditDescriptorProperty = null;


    /**
     * The created time property.
     */
    private Property createdTimeProperty = null;


    /**
     * The audit user id.
     */
    private Property auditUserIdProperty = null;


    /**
     * The audit event id property.
     */
    private Property auditEventIdProperty = null;


    /**
     * The file dot notation info.
     */
    private Property dotNotationProperty = null;


    /**
     * The file comment property.
     */
    private Property commentProperty = null;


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
     * The constructor for the StarTeamGetChangelog class that takes a server
     * connect string, a directory path, a start date and an end date.
     * @param connectionString the connection string.
     * @param path the directory path.
     * @param startDate the starting date
     * @param endDate the ending date 
     */
    public StarTeamGetChangelog(String connectionString, String path, Date startDate, Date endDate) {
        
        // Nothing is checked here. The dates must be non-null, because processFolder compares
        // every audit against both.
        this.startDate = startDate;
        this.endDate = endDate;
        this.path = path;
        this.connectionString = connectionString;
    }
    

    /**
     * Connects to the view and prints the audit records of the path between
     * the start and end dates.
     * @throws Exception
     */
    public void getChangelog() throws Exception {
        
        View view = null;
        
        try {
            view = StarTeamFinder.openView(connectionString);
            
            if (view == null) {
                throw new IllegalStateException("Could not connect to server or find view using");
            }
            
            // Kept in a field because processFolder resolves each audit's user id through it.
            server = view.getServer();
            Type[] typeArray = server.getTypes();
            
            // Find the Audit and File type classes, not the objects.
            for (int i = 0; i < typeArray.length; i++) {
                // Types are matched by name. Both must be found here, since the code below and
                // processFolder dereference auditType and fileType without a null check.
                if (typeArray[i].getName().equals(server.getTypeNames().AUDIT)) {
                    auditType = typeArray[i];
                }
                else if (typeArray[i].getName().equals(server.getTypeNames().FILE)) {
                    fileType = typeArray[i];
                }
            }
            
            // If audits not enabled on the server, we're done.
            if (!server.isTypeSupported(auditType.getName())) {
                throw new IllegalStateException("Audits are not enabled on the server!");
            }
            
            // These ids are read from the server and compared with each audit's event id. Any
            // event not in these five produces no record.
            PropertyEnums propertyEnums = server.getPropertyEnums();
            addedEventId = propertyEnums.AUDIT_EVENT_ID_CREATED;
            modifiedEventId = propertyEnums.AUDIT_EVENT_ID_MODIFIED;
            branchedEventId = propertyEnums.AUDIT_EVENT_ID_BRANCHED;
            deletedEventId = propertyEnums.AUDIT_EVENT_ID_DELETED;
            movedToEventId = propertyEnums.AUDIT_EVENT_ID_MOVED_TO;
            
            // Create the populate argument string array for the audit type.
            PropertyNames propertyNames = server.getPropertyNames();
            // Only these properties are cached by the populate. A property read from an audit in
            // processFolder must also be listed here.
            auditCachePropertyArray = new String[] {propertyNames.AUDIT_DESCRIPTOR,
                                                    propertyNames.CREATED_TIME,
                                                    propertyNames.AUDIT_USER_ID,
                                                    propertyNames.AUDIT_EVENT_ID
                                                   };
            
            // Create the populate argument string array for the file type (used
            // to populate the cache associated with the view).
            fileCachePropertyArray = new String[] {propertyNames.FILE_NAME,
                                                   propertyNames.DOTNOTATION,
                                                   propertyNames.COMMENT
                                                  };
            
            // Get the Audit properties.
            Property[] propertyArray = auditType.getProperties();
            
            // Property objects are matched by name. One that is not found stays null.
            for (int i = 0; i < propertyArray.length; i++) {
                if (propertyArray[i].getName().equals(propertyNames.AUDIT_DESCRIPTOR)) {
                    auditDescriptorProperty = propertyArray[i];
                }
                else if (propertyArray[i].getName().equals(propertyNames.CREATED_TIME)) {
                    createdTimeProperty = propertyArray[i];
                }
                else if (propertyArray[i].getName().equals(propertyNames.AUDIT_USER_ID)) {
                    auditUserIdProperty = propertyArray[i];
                }
                else if (propertyArray[i].getName().equals(propertyNames.AUDIT_EVENT_ID)) {
                    auditEventIdProperty = propertyArray[i];
                }
            }
            
            // Get the File properties.
            propertyArray = fileType.getProperties();
            
            for (int i = 0; i < propertyArray.length; i++) {
                if (propertyArray[i].getName().equals(propertyNames.DOTNOTATION)) {
                    dotNotationProperty = propertyArray[i];
                }
                else if (propertyArray[i].getName().equals(propertyNames.COMMENT)) {
                    commentProperty = propertyArray[i];
                }
            }
    
            // Find the folder.
            Folder folder = StarTeamFinder.findFolder(view.getRootFolder(), path);
            
            // A missing folder only prints a warning. No records are written and the exit code
            // stays 0.
            if (folder != null) {
                processFolder(folder, false);
            }
            else {
                System.err.println("Warning: could not find " + path + " in " +
                    view.getRootFolder().getFolderHierarchy());
            }
        }
        catch (Throwable t) {
            // Every failure, including the IllegalStateExceptions above, leaves this method
            // wrapped in a plain Exception.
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
        // pass true and reuse that cache.
        if (!populated) {
            // This populate will retrieve and cache the specified properties for the audit type
            // for subsequent calls to getItems as well as the folder:populate. Getting all the
            // properties is not necessary.
            thisFolder.populateNow(auditType.getName(), auditCachePropertyArray, -1);
            
            // This populate will retrieve and cache the specified properties for the file type
            // for subsequent calls to getItems in support of retrieving the dot notation
            // and comments.
            thisFolder.populateNow(fileType.getName(), fileCachePropertyArray, -1);
        }
        
        // All the audit information is now populated and cached in the view.
        // Now start retrieving the audit items based on type.
        Item[] auditArray = thisFolder.getItems(auditType.getName());
        
        // A folder with no audits writes nothing but its subfolders are still processed.
        if ((auditArray != null) && (auditArray.length > 0)) {
            for (int i = 0; i < auditArray.length; i++) {
                Audit audit = (Audit)auditArray[i];
                
                // Get the Audit information based on the types 
                // associated with the folder and the file within the folder.
                OLEDate auditDate = (OLEDate)audit.getByProperty(createdTimeProperty);
                Date date = auditDate.createDate();
                
                // Every audit is checked, and records are created only for dates
                // between the start and end (inclusive) date parameters.
                if (!date.after(endDate) && !date.before(startDate)) {
                    String fileName = (String)audit.getByProperty(auditDescriptorProperty);
                    int userId = ((Integer)audit.getByProperty(auditUserIdProperty)).intValue();
                    int eventId = ((Integer)audit.getByProperty(auditEventIdProperty)).intValue();
                    // The hierarchy and the descriptor are joined with no separator added.
                    String filePath = thisFolder.getFolderHierarchy() + fileName;
                    // One server user lookup is made for each audit inside the date range.
                    String user = server.getUser(userId).getName();
                    String event = audit.getDisplayValue(auditEventIdProperty);
                    
                    // Deleted, added and moved events have no revision or comment.
                    if ((eventId == deletedEventId) || (eventId == addedEventId) || (eventId == movedToEventId)) {
                        // A delimiter precedes only the first record and ends every record. Two
                        // records give: delimiter, six lines, delimiter, six lines, delimiter.
                        if (isFirstRevision) {
                            System.out.println(REVISION_DELIMITER);
                        }
                        
                        System.out.println(FILE_PATH_TOKEN + filePath);
                        System.out.println(DATE_TOKEN + date.getTime());
                        System.out.println(USER_TOKEN + user);
                        System.out.println(EVENT_TOKEN + event);
                        System.out.println(REVISION_TOKEN);
                        System.out.println(COMMENT_TOKEN);
                        System.out.println(REVISION_DELIMITER);

                        isFirstRevision = false;
                    }
                    else if (eventId == modifiedEventId || eventId == branchedEventId) {
                        // If the file is not found in this folder, or it has no history item at
                        // the audit time, the audit produces no record.
                        File file = StarTeamFinder.findFile(thisFolder, fileName, false);
                        
                        if (file != null) {
                            // The revision and comment come from the history item at the audit's
                            // own timestamp.
                            Item historyFile = file.getFromHistoryByDate(auditDate);
                            
                            if (historyFile != null) {
                                String revision = (String)historyFile.getByProperty(dotNotationProperty);
                                String comment = (String)historyFile.getByProperty(commentProperty);
                                
                                if (isFirstRevision) {
                                    System.out.println(REVISION_DELIMITER);
                                }
                                
                                System.out.println(FILE_PATH_TOKEN + filePath);
                                System.out.println(DATE_TOKEN + date.getTime());
                                System.out.println(USER_TOKEN + user);
                                System.out.println(EVENT_TOKEN + event);
                                System.out.println(REVISION_TOKEN + revision);
                                System.out.println(COMMENT_TOKEN + comment);
                                System.out.println(REVISION_DELIMITER);
                                
                                isFirstRevision = false;
                            }
                        }
                    }
                }
            }
        }
        
        // Process the subfolders associated with this folder.
        Folder[] subfolderArray = null;
        
        try {
            // If this fails, the subfolders are skipped with a warning. This folder's cached items
            // are still discarded below.
            subfolderArray = thisFolder.getSubFolders();
        }
        catch (DisembodiedItemException die) {
            // May occur if the subfolder is deleted from the repository.
            System.err.println("Warning: could not get subfolders for folder: " + thisFolder.getFolderHierarchy());
        }
        
        if (subfolderArray != null) {
            for (int i = 0; i < subfolderArray.length; i++) {
                // Recursion depth equals the folder depth below the starting folder.
                processFolder(subfolderArray[i], true);
            }
        }
        
        // Discard the audit and file cached items.
        thisFolder.discardItems(auditType.getName(), -1);
        thisFolder.discardItems(fileType.getName(), -1);
    }
}
