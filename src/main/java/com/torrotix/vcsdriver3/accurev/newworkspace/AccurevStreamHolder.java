/*
 * Serializable, mutable list of AccurevStream objects; addStream appends in call order, and
 * getStreams returns the same public list rather than a copy.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccurevStreamHolder implements Serializable {
    
    public ArrayList streams = new ArrayList();
    
    public void addStream(AccurevStream stream) {
        streams.add(stream);
    }

    public List getStreams() {
        return streams;
    }

}
