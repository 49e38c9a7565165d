package com.torrotix.drivers.builders.msbuild;

import java.io.Serializable;

/**
 * A MS Build verbosity enumeration
 *
 */
public final class MSBuildVerbosity
        implements Serializable {

    // constants --------------------------------------------------------------

    /** Quiet verbosity level */
    public static final MSBuildVerbosity QUIET =
        new MSBuildVerbosity("Quiet", "q");

    /** Minimal verbosity level */
    public static final MSBuildVerbosity MINIMAL =
        new MSBuildVerbosity("Minimal", "m");

    /** Normal verbosity level */
    public static final MSBuildVerbosity NORMAL =
        new MSBuildVerbosity("Normal", "n");

    /** Detailed verbosity level */
    public static final MSBuildVerbosity DETAILED =
        new MSBuildVerbosity("Detailed", "d");

    /** Diagnostic verbosity level */
    public static final MSBuildVerbosity DIAGNOSTIC =
        new MSBuildVerbosity("Diagnostic", "diag");

    /**
     * All five levels, from QUIET through DIAGNOSTIC. getAll returns this same array.
     */
    public static final MSBuildVerbosity[] ALL = new MSBuildVerbosity[] {
        QUIET, MINIMAL, NORMAL, DETAILED, DIAGNOSTIC
    };

    // public static methods --------------------------------------------------

    /**
     * Looks up an MSBuildVerbosity by its value, defaulting to NORMAL
     * @param val the lookup value
     * @return the MSBuildVerbosity
     */
    public static MSBuildVerbosity forValue(String val) {
        // Matching is on the short value only and is case-sensitive. "diag" gives DIAGNOSTIC,
        // while "Diagnostic", "n", an unknown string or null all give NORMAL.
        MSBuildVerbosity verbosity = NORMAL;

        // equals is called on the constant's value, so a null argument yields false instead of
        // throwing.
        if (QUIET.value.equals(val)) {
            verbosity = QUIET;
        }
        else if (MINIMAL.value.equals(val)) {
            verbosity = MINIMAL;
        }
        else if (DETAILED.value.equals(val)) {
            verbosity = DETAILED;
        }
        else if (DIAGNOSTIC.value.equals(val)) {
            verbosity = DIAGNOSTIC;
        }

        return verbosity;
    }

    /**
     * Gets all the members
     * @return the members
     */
    public static MSBuildVerbosity[] getAll() {
        return ALL;
    }

    // attributes -------------------------------------------------------------

    private String name;
    private String value;

    // setup ------------------------------------------------------------------

    /**
     * Constructor
     */
    private MSBuildVerbosity(String name, String value) {
        // The constructor is private, so no code outside this class can create a level.
        this.name = name;
        this.value = value;
    }

    // accessors --------------------------------------------------------------

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }
}
