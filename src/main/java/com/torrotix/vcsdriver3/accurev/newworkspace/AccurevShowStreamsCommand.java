/*
 * Command that passes SHOW_STREAMS_META_DATA to the AccurevCommand superclass and holds the stream
 * list that AccurevShowStreamsXmlFormatter builds.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevShowStreamsCommand 
extends AccurevCommand {
     
    private static final long serialVersionUID = 6602154685621194883L;
    /**
     * Null until the formatter's doFormat attaches a fresh holder, which it does on each
     * successful document load.
     */
    private AccurevStreamHolder holder;
    
    public AccurevShowStreamsCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.SHOW_STREAMS_META_DATA);
    }

    public AccurevStreamHolder getHolder() {
        return holder;
    }

    public void setHolder(AccurevStreamHolder holder) {
        this.holder = holder;
    }


}
