/*
 * Holds an optional array of lock object names for an unlock command and returns each entry after
 * passing it through the shared VarService resolver on every read.
 */
package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.devilfish.services.var.VarService;

import java.util.Set;

public class ClearCaseUnlockCommand extends ClearCaseCommand {
    private static final long serialVersionUID = -8452659689354449953L;

    ///////////////////////////
    // Instance Data
    private String[] lockObjectArray = null;
    
    public ClearCaseUnlockCommand(Set<String> secureValues) {
        super(secureValues, ClearCaseCommand.UNLOCK_META_DATA);
    }
    
    public String[] getLockObjectArray() {
        // Array may only contain a var, resolve all the entries
        String[] result = new String[0];
        // A null or empty array yields a new zero-length array, so callers never get null.
        if (lockObjectArray != null && lockObjectArray.length > 0) {
            result = new String[lockObjectArray.length];
            for (int i = 0; i < lockObjectArray.length; i++) {
                // Values are resolved each time the getter is called, while the setter stores the
                // raw array.
                result[i] = VarService.getInstance().resolve(lockObjectArray[i]);
            }
        }
        
        return result;
    }
    
    public void setLockObjectArray(String[] objectArray) {
        lockObjectArray = objectArray;
    }
}
