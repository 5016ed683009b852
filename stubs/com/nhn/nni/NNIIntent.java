// Stand-in for the NNI push client library (not available here): the actions its service and the app exchange.
package com.nhn.nni;

public class NNIIntent {
    public static final String ACTION_REGISTER = "com.nhn.nni.intent.REGISTER";
    public static final String ACTION_FROM_NNI_REGISTRATION = "com.nhn.nni.intent.REGISTRATION";
    public static final String ACTION_FROM_NNI_MESSAGE = "com.nhn.nni.intent.RECEIVE";
    public static final String ACTION_FROM_NNI_EVENT = "com.nhn.nni.intent.EVENT";
}
