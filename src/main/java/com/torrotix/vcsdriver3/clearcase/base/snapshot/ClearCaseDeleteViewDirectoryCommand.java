/*
 * Command bound to the del-view-dir script; it adds no fields and uses only the inherited command
 * path and working directory.
 */
package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import java.util.Set;

public class ClearCaseDeleteViewDirectoryCommand
    extends ClearCaseCommand {

    private static final long serialVersionUID = -7328142190927975316L;

    public ClearCaseDeleteViewDirectoryCommand(
        Set<String>secureValues) {

        super(secureValues, DEL_VIEW_DIR_META_DATA);
    }
}
