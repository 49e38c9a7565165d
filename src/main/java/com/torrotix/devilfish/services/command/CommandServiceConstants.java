/*
 * Names shared between client and server. SERVICE_NAME equals the string that CommandService and
 * CommandServiceClient return from getServiceName, and the other constants name individual
 * operations.
 */
package com.torrotix.devilfish.services.command;

public interface CommandServiceConstants {
    public static final String SERVICE_NAME = "Command"; //$NON-NLS-1$
    
    public static final String EXECUTE_AND_WAIT_COMMAND_NAME = 
            "EXECUTE_AND_WAIT_COMMAND_NAME"; //$NON-NLS-1$
    public static final String RECOVER_JOB_CONNECTION_COMMAND_NAME = 
            "RECOVER_JOB_CONNECTION_COMMAND_NAME"; //$NON-NLS-1$
    public static final String EXECUTE_COMMAND_NAME = "EXECUTE"; //$NON-NLS-1$
    public static final String ABORT_COMMAND_NAME = "ABORT"; //$NON-NLS-1$
    public static final String ILOGFILE_GET_LINE_COUNT = "ILOGFILE_GET_LINE_COUNT"; //$NON-NLS-1$
    public static final String ILOGFILE_GET_LINES = "ILOGFILE_GET_LINES"; //$NON-NLS-1$
}
