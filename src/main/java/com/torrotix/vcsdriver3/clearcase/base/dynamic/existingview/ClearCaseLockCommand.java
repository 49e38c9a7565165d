package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.devilfish.services.var.VarService;

import java.util.Set;

/**
 * Command for locking ClearCase objects.
 */
public class ClearCaseLockCommand extends ClearCaseCommand {

    /** Serial Version ID. */
    private static final long serialVersionUID = -8452659689354449953L;

    private String[] lockObjectArray = null;

    /**
     * Constructor for the lock command.
     *
     * @param secureValues Set of values that need to be made secure
     */
    public ClearCaseLockCommand(Set<String> secureValues) {
        super(secureValues, LOCK_META_DATA);
    }

    /**
     * Getter for the lockObjectArray attribute of the ClearCaseLockCommand object
     *
     * @return The lockObjectArray values with variables resolved
     */
    public String[] getLockObjectArray() {
        // Never returns null: the result is an empty array when nothing is set. Each element is
        // resolved through VarService on every call, so callers get a new array that reflects the
        // variables as they stand at that moment.
        String[] result = new String[0];

        if (lockObjectArray != null && lockObjectArray.length > 0) {
          result = new String[lockObjectArray.length];
          for (int i = 0; i < lockObjectArray.length; i++) {
            result[i] = VarService.getInstance().resolve(lockObjectArray[i]);
          }
        }

        return result;
    }


    /**
     * Setter for the lockObjectArray attribute of the ClearCaseLockCommand object
     *
     * @param lockObjectArray The new lockObjectArray value
     */
    public void setLockObjectArray(String[] lockObjectArray) {
        this.lockObjectArray = lockObjectArray;
    }
}
