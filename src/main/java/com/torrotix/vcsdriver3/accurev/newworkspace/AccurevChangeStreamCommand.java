/*
 * Carries the values for the change-stream script: the stream to change, its backing stream name,
 * and a label and a date exposed through WithLabel and Dated. The constructor hands
 * CHANGE_STREAM_META_DATA to the superclass to pick the script. Every field starts null and is set
 * only through its setter.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import com.torrotix.vcsdriver3.Dated;
import com.torrotix.vcsdriver3.WithLabel;

import java.util.Date;
import java.util.Set;

public class AccurevChangeStreamCommand extends AccurevCommand implements WithLabel, Dated {
    private static final long serialVersionUID = -7209582949224014799L;
    private String label;
    private String streamName;
    private String backingStreamName;
    /**
     * Only stored and returned through the Dated methods; nothing in this class reads it.
     */
    private Date date;

    public AccurevChangeStreamCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.CHANGE_STREAM_META_DATA);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String name) {
        this.streamName = name;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    public String getBackingStreamName() {
        return backingStreamName;
    }

    public void setBackingStreamName(String backingStreamName) {
        this.backingStreamName = backingStreamName;
    }
}
