/*
 * Command that passes POP_META_DATA and the secure values to the AccurevCommand superclass and
 * carries the stream name it works on.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevPopCommand 
extends AccurevCommand {
    private static final long serialVersionUID = 2784673329989193542L;
    /**
     * Null until setStreamName is called; nothing here checks its value.
     */
    private String streamName;
    
    public AccurevPopCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.POP_META_DATA);
    }

    /**
     * @return the streamName
     */
    public String getStreamName() {
        return streamName;
    }

    /**
     * @param streamName the streamName to set
     */
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

}
