/*
 * Holds the settings for the agitate script: a base checkpoint, a solving level, a timeout and two
 * flags. The constructor binds the command to AGITATE_COMMAND_SCRIPT_META_DATA, so execute runs
 * that script with this object visible as "command" and the script reads these values through the
 * getters. Only setSolvingLevel checks its input; every other setter stores what it is given.
 */
package com.torrotix.command.test.agitar;

import com.torrotix.command.var.VString;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AgitateCommand extends AgitarCommand {

    private static final long serialVersionUID = 5704278319173147542L;

    public final static Integer SOLVING_LEVEL_NORMAL = 1;

    public final static Integer SOLVING_LEVEL_EXTENDED = 2;

    public final static Integer SOLVING_LEVEL_AGGRESSIVE = 3;

    /**
     * The only values setSolvingLevel accepts besides null.
     */
    private static final Integer[] SOLVING_LEVEL_VALUES = { SOLVING_LEVEL_NORMAL,
            SOLVING_LEVEL_EXTENDED, SOLVING_LEVEL_AGGRESSIVE };

    /**
     * contains compares with Integer.equals, so any Integer equal to 1, 2 or 3 passes, not only
     * these constants.
     */
    private static final List<Integer> VALID_SOLVING_LEVELS = Collections
            .unmodifiableList(Arrays.asList(SOLVING_LEVEL_VALUES));

    private VString baseCheckpoint = null;

    /**
     * The default 0 is outside the valid list, so a new command holds a level that setSolvingLevel
     * itself would reject.
     */
    private Integer solvingLevel = 0;

    /**
     * No range check applies; zero and negative values are stored as given.
     */
    private int timeout = 0;

    private boolean reachTimeLimit = false;

    private boolean mergeCovInfo = false;

    public AgitateCommand(Set<String> secureValues) {
        super(secureValues, AGITATE_COMMAND_SCRIPT_META_DATA);
    }

    /**
     * @return the baseCheckpoint
     */
    public VString getBaseCheckpoint() {
        return baseCheckpoint;
    }

    /**
     * Returns null when no checkpoint was set; otherwise the VString's resolved text.
     */
    public String getResolvedBaseCheckpoint() {
        String result = null;
        if (baseCheckpoint != null) {
            result = baseCheckpoint.getResolvedStr();
        }
        return result;
    }

    /**
     * @param baseCheckpoint the baseCheckpoint to set
     */
    public void setBaseCheckpoint(VString baseCheckpoint) {
        this.baseCheckpoint = baseCheckpoint;
    }

    /**
     * @param baseCheckpoint the baseCheckpoint to set
     */
    public void setBaseCheckpoint(String baseCheckpoint) {
        setBaseCheckpoint(new VString(baseCheckpoint));
    }

    /**
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * @return the reachTimeLimit
     */
    public boolean isReachTimeLimit() {
        return reachTimeLimit;
    }

    /**
     * @param reachTimeLimit the reachTimeLimit to set
     */
    public void setReachTimeLimit(boolean reachTimeLimit) {
        this.reachTimeLimit = reachTimeLimit;
    }

    /**
     * @return the mergeCovInfo
     */
    public boolean isMergeCovInfo() {
        return mergeCovInfo;
    }

    /**
     * @param mergeCovInfo the mergeCovInfo to set
     */
    public void setMergeCovInfo(boolean mergeCovInfo) {
        this.mergeCovInfo = mergeCovInfo;
    }

    /**
     * @return the solvingLevel
     */
    public Integer getSolvingLevel() {
        return solvingLevel;
    }

    /**
     * @param solvingLevel the solvingLevel to set
     */
    public void setSolvingLevel(Integer solvingLevel) {
        // For example, setSolvingLevel(4) throws "Solving Level 4 is not recognized", while
        // setSolvingLevel(null) passes and clears the level.
        if (solvingLevel != null && !VALID_SOLVING_LEVELS.contains(solvingLevel)) {
            throw new IllegalArgumentException("Solving Level " + solvingLevel
                    + " is not recognized");
        }
        this.solvingLevel = solvingLevel;
    }

}
