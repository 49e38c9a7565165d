/*
 * Stand-in for jacob's ActiveXComponent (net.sf.jacob-project:jacob), for
 * running the agent off Windows. It creates the COM objects the stand-in
 * models: Quality Center's TDApiOle80.TDConnection.1 (QualityCenter) and
 * QuickTest Pro's QuickTest.Application and QuickTest.RunResultsOptions
 * (QuickTest).
 */
package com.jacob.activeX;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

    private final Dispatch object;

    public ActiveXComponent(String programId) {
        if (programId.equals("TDApiOle80.TDConnection.1")) {
            object = new QualityCenter();
        }
        else if (programId.equals("QuickTest.Application")) {
            object = new QuickTest();
        }
        else if (programId.equals("QuickTest.RunResultsOptions")) {
            object = new QuickTest.Bag();
        }
        else {
            throw new ComFailException("Can't get object clsid from progid " + programId);
        }
    }

    public Dispatch getObject() {
        return object;
    }

    public Variant invoke(String name) {
        return Dispatch.call(object, name);
    }
}
