package com.linecorp.air.sdk;

public final class R {

    private R() {}
}
