/*
 * Carries the settings for a Harvest label-version request: package name and group, a visibility
 * flag, a date with its time zone, the label text, and two flags for including the view path and
 * the baseline. Each setter stores its argument as given, with no checks, copies or defaults, so
 * strings and dates stay null and booleans false until set. The label and the two include flags
 * make up the WithLabel contract, so code that knows only that interface can fill them in. The
 * secure values and the label-version metadata go to HarvestCommand when the object is built.
 */
package com.torrotix.vcsdriver3.harvest;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

/**
 * LabelVersionCommand
 */
public class HarvestLabelVersionCommand
extends HarvestCommand
implements WithLabel {

    // Class Member Variables ===================================================

    private static final long serialVersionUID = 9081349494007891449L;

    // Attributes ===============================================================

    private String packageName;
    /**
     * Stored and returned as given; nothing here checks that the group matches the package name.
     */
    private String packageGroup;
    private boolean isVisible;
    /**
     * The date and time zone are held as two separate values; no conversion between them happens
     * in this class.
     */
    private Date date;
    private TimeZone timeZone;
    private String label;
    private boolean includeViewPath;
    private boolean includeBaseline;

    // Constructors =============================================================
    
    /**
     * Constructor
     */
    public HarvestLabelVersionCommand(Set<String> secureValues) {
        // The metadata constant is what sets this subclass apart from its siblings; the get-users,
        // populate-workspace and promote-package commands pass their own constants to the same
        // superclass constructor.
        super(secureValues, LABEL_VERSION_META_DATA);
    }

    // Accessors ================================================================

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }
    
    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * {@link WithLabel#getLabel()}.
     */
    public String getLabel() {
        return label;
    }

    /**
     * {@link WithLabel#setLabel(String)}.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return {@link #packageGroup}.
     */
    public String getPackageGroup() {
        return packageGroup;
    }

    /**
     * @param packageGroup {@link #packageGroup}.
     */
    public void setPackageGroup(String packageGroup) {
        this.packageGroup = packageGroup;
    }

    /**
     * @return {@link #isVisible}.
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * @param visible {@link #isVisible}.
     */
    public void setVisible(boolean visible) {
        // The field is named isVisible while the accessor pair is isVisible/setVisible, so a
        // bean-style property called visible maps onto it.
        isVisible = visible;
    }

    /**
     * @return {@link #date}.
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date {@link #date}.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * @return {@link #timeZone}.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * @param timeZone {@link #timeZone}.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * {@link WithLabel#isIncludeViewPath()}.
     */
    public boolean isIncludeViewPath() {
        return includeViewPath;
    }

    /**
     * {@link WithLabel#setIncludeViewPath(boolean)}.
     */
    public void setIncludeViewPath(boolean includeViewPath) {
        this.includeViewPath = includeViewPath;
    }

    /**
     * {@link WithLabel#isIncludeBaseline()}.
     */
    public boolean isIncludeBaseline() {
        return includeBaseline;
    }

    /**
     * {@link WithLabel#setIncludeBaseline(boolean)}.
     */
    public void setIncludeBaseline(boolean includeBaseline) {
        this.includeBaseline = includeBaseline;
    }

}
