/*
 * Holds the stream name and the backing stream name for the make-stream script, which the
 * constructor selects through MAKE_STREAM_META_DATA; both fields start null and are set only
 * through setters.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevMakeStreamCommand extends AccurevCommand {
    private static final long serialVersionUID = -675873602306854446L;
    private String streamName;
    private String backingStreamName;

    public AccurevMakeStreamCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.MAKE_STREAM_META_DATA);
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getBackingStreamName() {
        return backingStreamName;
    }

    public void setBackingStreamName(String backingStreamName) {
        this.backingStreamName = backingStreamName;
    }

}
