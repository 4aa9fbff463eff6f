/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.zenvenor.thirteen;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenvenor.thirteen.permission.JPUSH_MESSAGE";
    }
}
