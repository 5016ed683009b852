package com.linecorp.common.android.growthy.type;

/**
 * Who sent a present: another user, or the game's administrator.
 */
public enum PresentType {
    /**
     * The name() of each constant is what events send as present_type.
     */
    USER,
    ADMIN
}
