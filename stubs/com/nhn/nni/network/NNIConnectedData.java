// Stand-in for the NNI push client library (not available here): whether the client has found its push server through
// the lookup server yet.
package com.nhn.nni.network;

public class NNIConnectedData {
    private static final NNIConnectedData instance = new NNIConnectedData();
    private volatile boolean lookup;

    public static NNIConnectedData getInstance() {
        return instance;
    }

    public boolean isLookup() {
        return lookup;
    }

    void setLookup(boolean found) {
        lookup = found;
    }
}
