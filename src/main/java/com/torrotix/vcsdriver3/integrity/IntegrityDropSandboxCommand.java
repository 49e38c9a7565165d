/*
 * Parameters for the drop-sandbox script. It adds the project file name and a delete method, which
 * is checked against a fixed set of three values when it is set.
 */
package com.torrotix.vcsdriver3.integrity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class IntegrityDropSandboxCommand extends IntegrityCommand {
 
    private static final long serialVersionUID = -7195562646920290245L;
    public static final String MEMBERS = "members";
    public static final String NONE = "none";
    public static final String ALL = "all";
    /**
     * The accepted delete methods. Matching is exact and case sensitive, so "All" is rejected.
     */
    private static final String[] VALID_DEL_METHOD_ARGS = {MEMBERS, NONE,ALL};
    private static final List<String> VALID_ARGS = Arrays.asList(VALID_DEL_METHOD_ARGS);
    private String projectFileName;
    private String deleteMethod;

    public IntegrityDropSandboxCommand(Set<String> secureValues) {
        super(secureValues, DROP_SANDBOX_META_DATA);
    }

    public String getProjectFileName() {
        return projectFileName;
    }

    public void setProjectFileName(String projectFileName) {
        this.projectFileName = projectFileName;
    }

	public String getDeleteMethod() {
		return deleteMethod;
	}

	public void setDeleteMethod(String deleteMethod) {
			// A null argument also fails this check, since the list holds no null. On rejection
			// the field keeps its previous value.
			if(!(VALID_ARGS.contains(deleteMethod))){
				throw new IllegalArgumentException("Directory Structure Argument "+deleteMethod+" is not recognized");
			}
			
	    this.deleteMethod = deleteMethod;
	}
}
