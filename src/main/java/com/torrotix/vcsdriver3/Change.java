package com.torrotix.vcsdriver3;

import java.util.Date;

/**
 * Change is one file changed in a ChangeSet: its path, change type, revision and date.
 */
public class Change {

    private String path;
    private String type;
    private String revNum;
    private Date date;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if ((obj != null) && (obj.getClass() == this.getClass())) {
            Change rhs = (Change) obj;

            result = equal(this.path, rhs.path)
                    && equal(this.type, rhs.type)
                    && equal(this.revNum, rhs.revNum)
                    && equal(this.date, rhs.date);
        }

        return result;
    }// equals()


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = 7319;

        result = 31 * result + (this.path != null ? this.path.hashCode() : 0);
        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        result = 31 * result + (this.revNum != null ? this.revNum.hashCode() : 0);

        return result;
    }// hashCode()


    /**
     * Get the file path.
     * @return The file path.
     */
    public String getPath() {
        return this.path;
    }// getPath()


    /**
     * Set the file path.
     * @param path The file path.
     */
    public void setPath(String path) {
        this.path = path;
    }// setPath()


    /**
     * Get the change type, as the repository names it (for example "M", "added").
     * @return The change type.
     */
    public String getType() {
        return this.type;
    }// getType()


    /**
     * Set the change type.
     * @param type The change type.
     */
    public void setType(String type) {
        this.type = type;
    }// setType()


    /**
     * Get the revision number of the file.
     * @return The revision number or null if unknown.
     */
    public String getRevNum() {
        return this.revNum;
    }// getRevNum()


    /**
     * Set the revision number of the file.
     * @param revNum The revision number or null if unknown.
     */
    public void setRevNum(String revNum) {
        this.revNum = revNum;
    }// setRevNum()


    /**
     * Get the date of the change.
     * @return The date or null if unknown.
     */
    public Date getDate() {
        return this.date;
    }// getDate()


    /**
     * Set the date of the change.
     * @param date The date or null if unknown.
     */
    public void setDate(Date date) {
        this.date = date;
    }// setDate()


    private static boolean equal(Object lhs, Object rhs) {
        return (lhs != null) ? lhs.equals(rhs) : (rhs == null);
    }// equal()

}
