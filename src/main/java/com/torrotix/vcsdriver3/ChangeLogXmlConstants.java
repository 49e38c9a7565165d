package com.torrotix.vcsdriver3;

/**
 * Tag and attribute names of the change-log XML, matched exactly and case-sensitively. The handler
 * expects log-info and change-set elements inside change-log, and file elements and property name
 * and value elements inside a change-set.
 */
public interface ChangeLogXmlConstants {
    //**********************************************************************************************
    // CONSTANTS
    //**********************************************************************************************

    /**
     * Common date format pattern.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss ZZZZZ";
    
    /**
     * The root tag.
     */
    public static final String TAG_CHANGE_LOG = "change-log";
    
    /**
     * The tag for the change log info object.
     */
    public static final String TAG_LOG_INFO     = "log-info";  
    
    /**
     * The tag for the repository type in the change log info object.
     */
    public static final String TAG_LOG_INFO_REPO_TYPE  = "repository-type";
    
    /**
     * The tag for repository ID in the change log info object.
     */
    public static final String TAG_LOG_INFO_REPO_ID  = "repository-id";
    
    /**
     * The tag for start date in the change log info object.
     */
    public static final String TAG_LOG_INFO_START_DATE = "start-date";
    
    /**
     * The tag for end date in the change log info object.
     */
    public static final String TAG_LOG_INFO_END_DATE = "end-date";
    
    /**
     * The tag used to denote a change set.
     */
    public static final String TAG_CHANGE_SET   = "change-set";  
    
    /**
     * The tag used to denote an ID in a change set.
     */
    public static final String TAG_CHANGE_SET_ID   = "id";  
    
    /**
     * The tag used to denote a user in a change set.
     */
    public static final String TAG_CHANGE_SET_USER   = "user";  
    
    /**
     * The tag used to denote a module in a change set.
     */
    public static final String TAG_CHANGE_SET_MODULE = "module";  
    
    /**
     * The tag used to denote a branch in a change set.
     */
    public static final String TAG_CHANGE_SET_BRANCH = "branch";
   
    /**
     * The tag used to denote a date in a change set.
     */
    public static final String TAG_CHANGE_SET_DATE = "date";
    
    /**
     * The tag used to denote a comment in a change set.
     */
    public static final String TAG_CHANGE_SET_COMMENT  = "comment";  
    
    /**
     * The tag used to denote a file set in a change set.
     */
    public static final String TAG_FILE_SET        = "file-set";  
    
    /**
     * The tag used to denote a file in a file set.
     */
    public static final String TAG_FILE            = "file";  
    
    /**
     * The tag used to denote a Properties for a ChangeSet.
     */
    public static final String TAG_PROPERTIES       = "properties";
   
    /**
     * The tag used to denote a Property for a ChangeSet.
     */
    public static final String TAG_PROPERTY       = "property";

    /**
     * The tag used to denote a property name for a ChangeSet.
     */
    public static final String TAG_PROPERTY_NAME       = "name";
   
    /**
     * The tag used to denote a property value for a ChangeSet.
     */
    public static final String TAG_PROPERTY_VALUE       = "value";
    

    
    /**
     * The change type attribute.
     */
    public static final String ATTRIB_CHANGE_TYPE     = "change-type";
    
    /**
     * The change date attribute.
     */
    public static final String ATTRIB_CHANGE_DATE       = "change-date";
    
    /**
     * The revision number attribute.
     */
    public static final String ATTRIB_REVISION_NUM         = "revision-number";

}
