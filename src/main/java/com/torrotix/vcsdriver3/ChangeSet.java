package com.torrotix.vcsdriver3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ChangeSet is one commit of a ChangeLog: its id, user, date, comment lines, properties and the
 * list of changed files.
 */
public class ChangeSet {

    private String id;
    private String user;
    private String module;
    private String branch;
    private Date date;
    private List<String> commentLineStringList = new ArrayList<String>();
    private List<Change> changeList = new ArrayList<Change>();
    private Map<String, String> properties = new LinkedHashMap<String, String>();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if ((obj != null) && (obj.getClass() == this.getClass())) {
            ChangeSet rhs = (ChangeSet) obj;

            result = equal(this.id, rhs.id)
                    && equal(this.user, rhs.user)
                    && equal(this.module, rhs.module)
                    && equal(this.branch, rhs.branch)
                    && equal(this.date, rhs.date)
                    && this.commentLineStringList.equals(rhs.commentLineStringList)
                    && this.changeList.equals(rhs.changeList)
                    && this.properties.equals(rhs.properties);
        }

        return result;
    }// equals()


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = 5281;

        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + (this.user != null ? this.user.hashCode() : 0);
        result = 31 * result + (this.date != null ? this.date.hashCode() : 0);
        result = 31 * result + this.changeList.hashCode();

        return result;
    }// hashCode()


    /**
     * Get the change set id (revision, change number, task id...).
     * @return The id or null if the repository has none.
     */
    public String getId() {
        return this.id;
    }// getId()


    /**
     * Set the change set id.
     * @param id The id.
     */
    public void setId(String id) {
        this.id = id;
    }// setId()


    /**
     * Get the user who made the change set.
     * @return The user.
     */
    public String getUser() {
        return this.user;
    }// getUser()


    /**
     * Set the user who made the change set.
     * @param user The user.
     */
    public void setUser(String user) {
        this.user = user;
    }// setUser()


    /**
     * Get the module of the change set.
     * @return The module or null.
     */
    public String getModule() {
        return this.module;
    }// getModule()


    /**
     * Set the module of the change set.
     * @param module The module.
     */
    public void setModule(String module) {
        this.module = module;
    }// setModule()


    /**
     * Get the branch of the change set.
     * @return The branch or null.
     */
    public String getBranch() {
        return this.branch;
    }// getBranch()


    /**
     * Set the branch of the change set.
     * @param branch The branch.
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }// setBranch()


    /**
     * Get the date of the change set.
     * @return The date.
     */
    public Date getDate() {
        return this.date;
    }// getDate()


    /**
     * Set the date of the change set.
     * @param date The date.
     */
    public void setDate(Date date) {
        this.date = date;
    }// setDate()


    /**
     * Get the lines of the comment.
     * @return An unmodifiable list of the comment lines.
     */
    public List<String> getCommentLineStringList() {
        return Collections.unmodifiableList(this.commentLineStringList);
    }// getCommentLineStringList()


    /**
     * Add a line to the comment.
     * @param line A comment line.
     */
    public void addCommentLine(String line) {
        this.commentLineStringList.add(line);
    }// addCommentLine()


    /**
     * Add lines to the comment.
     * @param lines The comment lines.
     */
    public void addAllCommentLines(List<String> lines) {
        this.commentLineStringList.addAll(lines);
    }// addAllCommentLines()


    /**
     * Get the changed files.
     * @return An unmodifiable list of the changes.
     */
    public List<Change> getChangeList() {
        return Collections.unmodifiableList(this.changeList);
    }// getChangeList()


    /**
     * Add a changed file.
     * @param change A change.
     */
    public void addChange(Change change) {
        this.changeList.add(change);
    }// addChange()


    /**
     * Get the properties of the change set (for example the defects it fixes), in the order
     * they were set.
     * @return An unmodifiable map of property names to values.
     */
    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(this.properties);
    }// getProperties()


    /**
     * Set a property of the change set.
     * @param name The property name.
     * @param value The property value.
     */
    public void setProperty(String name, String value) {
        this.properties.put(name, value);
    }// setProperty()


    private static boolean equal(Object lhs, Object rhs) {
        return (lhs != null) ? lhs.equals(rhs) : (rhs == null);
    }// equal()

}
