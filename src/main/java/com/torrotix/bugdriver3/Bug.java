package com.torrotix.bugdriver3;

import java.io.Serializable;

/**
 * An issue read from a bug tracker: a defect, story or task.
 */
public class Bug implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String objectId;

    private String name;

    private String type;

    private String status;

    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the tracker's own key of the issue, where it has one beside the id
     */
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return type + " " + id + " [" + status + "] " + name;
    }
}
